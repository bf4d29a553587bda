/*
 * Stand-in for a crypto DEVICE this machine lacks: the common part of the crypto-card sessions
 * JHARDLib (SJY05 PCI card) and JCaviumLib (Cavium HSM). There is no card, so every operation
 * reports that no device is present (PKIException 8100).
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.EnvkeyParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

abstract class NoDeviceSession implements Session {

    private PKIToolConfig cfgTag;

    PKIException noDevice() {
        return new PKIException("8100", "加密设备不存在 " + getClass().getSimpleName());
    }

    @Override
    public byte[] digest(Mechanism mechanism, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData, byte[] macData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey prvKey, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey pubKey, byte[] sourceData, byte[] signData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] encrypt(Mechanism mechanism, JKey enKey, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] decrypt(Mechanism mechanism, JKey deKey, byte[] encryptedData) throws PKIException {
        throw noDevice();
    }

    @Override
    public JKey generateKey(Mechanism mechanism, int keyLength) throws PKIException {
        throw noDevice();
    }

    @Override
    public JKeyPair generateKeyPair(Mechanism mechanism, int keyLength) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean DestroyKeyPair(Mechanism mechanism) throws PKIException {
        throw noDevice();
    }

    @Override
    public JKey generatePBEKey(Mechanism mechanism, char[] password) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] generateRandom(Mechanism mechanism, int length) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] digest(Mechanism mechanism, InputStream sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] mac(Mechanism mechanism, JKey key, InputStream sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean verifyMac(Mechanism mechanism, JKey key, InputStream sourceData, byte[] macData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey prvKey, InputStream sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey pubKey, InputStream sourceData, byte[] signData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData) throws PKIException {
        throw noDevice();
    }

    @Override
    public long encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData, OutputStream out) throws PKIException {
        throw noDevice();
    }

    @Override
    public long decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData, OutputStream out) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] decryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public JHandle decryptInit(Mechanism mechanism, JKey deKey) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] decryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] encryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public JHandle encryptInit(Mechanism mechanism, JKey enKey) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] encryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean updateKeyPair(Mechanism mechanism, JKey pubKey, JKey prvKey, int hardPos) throws PKIException {
        throw noDevice();
    }

    @Override
    public String getCfgTagName() throws PKIException {
        throw noDevice();
    }

    @Override
    public void setCfgTag(PKIToolConfig cfg) throws PKIException {
        this.cfgTag = cfg;
    }

    @Override
    public PKIToolConfig getCfgTag() throws PKIException {
        return cfgTag;
    }

    @Override
    public boolean createCertObject(byte[] dn, byte[] certData, byte[] keyId) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean destroyCertObject(byte[] dn, byte[] keyId) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] getCertObject(byte[] keyId) throws PKIException {
        throw noDevice();
    }

    @Override
    public List<byte[]> WrapKeyEnc(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, byte[] data) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] WrapPriKey(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, JKey priKey) throws PKIException {
        throw noDevice();
    }

    @Override
    public JHandle SignInit(Mechanism mechanism, JKey prvKey) throws PKIException {
        throw noDevice();
    }

    @Override
    public void SignUpdate(JHandle handle, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] SignFinal(JHandle handle) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] SignFinal(JHandle handle, int signDataLen) throws PKIException {
        throw noDevice();
    }

    @Override
    public JHandle VerifyInit(Mechanism mechanism, JKey key) throws PKIException {
        throw noDevice();
    }

    @Override
    public void VerifyUpdate(JHandle handle, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public boolean VerifyFinal(JHandle handle, byte[] signData) throws PKIException {
        throw noDevice();
    }

    @Override
    public JHandle DigestInit(Mechanism mechanism) throws PKIException {
        throw noDevice();
    }

    @Override
    public void DigestUpdate(JHandle handle, byte[] sourceData) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] DigestFinal(JHandle handle) throws PKIException {
        throw noDevice();
    }

    @Override
    public byte[] signHash(Mechanism mechanism, JKey prvKey, byte[] digest) throws PKIException {
        throw noDevice();
    }

    @Override
    public EnvkeyParam generateKeyPair_ex(JKey pubKey, Mechanism mechanism, int keyLength, String prvid, String pubid) throws PKIException {
        throw noDevice();
    }

    @Override
    public JKey decryptPrvEnv(JKey prvKey, byte[] envKeyData) throws PKIException {
        throw noDevice();
    }
}
