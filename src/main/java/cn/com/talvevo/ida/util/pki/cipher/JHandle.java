package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.cipher.softsm.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;

import java.security.MessageDigest;
import java.security.Signature;

/**
 * The state of one streamed (Init/Update/Final) operation of a session: a JCE cipher, signature
 * or digest, or the soft SM3/SM4 state, with the mechanism and key it was started with.
 */
public class JHandle {
    private javax.crypto.Cipher cipher;
    private Mechanism mech;
    private JKey key;
    private SM4 sm4;
    private Sm4_Context ctx;
    private SM3Digest sm3;
    private Signature signature;
    private MessageDigest dig;

    public JHandle() {
    }

    public JHandle(long handle, javax.crypto.Cipher cipher) {
        this.cipher = cipher;
    }

    public javax.crypto.Cipher getSoftLibHandle() {
        return cipher;
    }

    public Mechanism getMech() {
        return mech;
    }

    public void setMech(Mechanism mech) {
        this.mech = mech;
    }

    public JKey getKey() {
        return key;
    }

    public void setKey(JKey key) {
        this.key = key;
    }

    public SM4 getSm4() {
        return sm4;
    }

    public void setSm4(SM4 sm4) {
        this.sm4 = sm4;
    }

    public Sm4_Context getCtx() {
        return ctx;
    }

    public void setCtx(Sm4_Context ctx) {
        this.ctx = ctx;
    }

    public SM3Digest getSm3() {
        return sm3;
    }

    public void setSm3(SM3Digest sm3) {
        this.sm3 = sm3;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public MessageDigest getDig() {
        return dig;
    }

    public void setDig(MessageDigest dig) {
        this.dig = dig;
    }
}
