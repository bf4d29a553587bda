package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

/**
 * One recipient of a parsed PKCS#7 envelope: its encrypted key, key cipher, issuer and serial
 * (lower-case hex), and, once opened, the content key and plaintext.
 */
public class p7recInfo {
    private byte[] key;
    private Mechanism encMech;
    private String issuer;
    private String sn;
    private JKey outKey;
    private byte[] outSrc;

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public Mechanism getEncMech() {
        return encMech;
    }

    public void setEncMech(Mechanism encMech) {
        this.encMech = encMech;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public JKey getOutKey() {
        return outKey;
    }

    public void setOutKey(JKey outKey) {
        this.outKey = outKey;
    }

    public byte[] getOutSrc() {
        return outSrc;
    }

    public void setOutSrc(byte[] outSrc) {
        this.outSrc = outSrc;
    }
}
