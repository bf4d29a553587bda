package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cipher.param.EnvkeyParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A crypto session opened through JCrypto: the operations every crypto library (the soft
 * library, crypto cards) offers on JKey keys, chosen by a Mechanism.
 */
public interface Session {
    byte[] digest(Mechanism mechanism, byte[] sourceData) throws PKIException;

    byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException;

    boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData, byte[] macData) throws PKIException;

    byte[] sign(Mechanism mechanism, JKey prvKey, byte[] sourceData) throws PKIException;

    boolean verifySign(Mechanism mechanism, JKey pubKey, byte[] sourceData, byte[] signData) throws PKIException;

    byte[] encrypt(Mechanism mechanism, JKey enKey, byte[] sourceData) throws PKIException;

    byte[] decrypt(Mechanism mechanism, JKey deKey, byte[] encryptedData) throws PKIException;

    JKey generateKey(Mechanism mechanism, int keyLength) throws PKIException;

    JKeyPair generateKeyPair(Mechanism mechanism, int keyLength) throws PKIException;

    boolean DestroyKeyPair(Mechanism mechanism) throws PKIException;

    JKey generatePBEKey(Mechanism mechanism, char[] password) throws PKIException;

    byte[] generateRandom(Mechanism mechanism, int length) throws PKIException;

    byte[] digest(Mechanism mechanism, InputStream sourceData) throws PKIException;

    byte[] mac(Mechanism mechanism, JKey key, InputStream sourceData) throws PKIException;

    boolean verifyMac(Mechanism mechanism, JKey key, InputStream sourceData, byte[] macData) throws PKIException;

    byte[] sign(Mechanism mechanism, JKey prvKey, InputStream sourceData) throws PKIException;

    boolean verifySign(Mechanism mechanism, JKey pubKey, InputStream sourceData, byte[] signData) throws PKIException;

    byte[] encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData) throws PKIException;

    byte[] decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData) throws PKIException;

    long encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData, OutputStream out) throws PKIException;

    long decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData, OutputStream out) throws PKIException;

    byte[] decryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException;

    JHandle decryptInit(Mechanism mechanism, JKey deKey) throws PKIException;

    byte[] decryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException;

    byte[] encryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException;

    JHandle encryptInit(Mechanism mechanism, JKey enKey) throws PKIException;

    byte[] encryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException;

    boolean updateKeyPair(Mechanism mechanism, JKey pubKey, JKey prvKey, int hardPos) throws PKIException;

    String getCfgTagName() throws PKIException;

    void setCfgTag(PKIToolConfig cfg) throws PKIException;

    PKIToolConfig getCfgTag() throws PKIException;

    boolean createCertObject(byte[] dn, byte[] certData, byte[] keyId) throws PKIException;

    boolean destroyCertObject(byte[] dn, byte[] keyId) throws PKIException;

    byte[] getCertObject(byte[] keyId) throws PKIException;

    List<byte[]> WrapKeyEnc(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, byte[] data) throws PKIException;

    byte[] WrapPriKey(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, JKey priKey) throws PKIException;

    JHandle SignInit(Mechanism mechanism, JKey prvKey) throws PKIException;

    void SignUpdate(JHandle handle, byte[] sourceData) throws PKIException;

    byte[] SignFinal(JHandle handle) throws PKIException;

    byte[] SignFinal(JHandle handle, int signDataLen) throws PKIException;

    JHandle VerifyInit(Mechanism mechanism, JKey key) throws PKIException;

    void VerifyUpdate(JHandle handle, byte[] sourceData) throws PKIException;

    boolean VerifyFinal(JHandle handle, byte[] signData) throws PKIException;

    JHandle DigestInit(Mechanism mechanism) throws PKIException;

    void DigestUpdate(JHandle handle, byte[] sourceData) throws PKIException;

    byte[] DigestFinal(JHandle handle) throws PKIException;

    byte[] signHash(Mechanism mechanism, JKey prvKey, byte[] digest) throws PKIException;

    EnvkeyParam generateKeyPair_ex(JKey pubKey, Mechanism mechanism, int keyLength, String prvid, String pubid) throws PKIException;

    JKey decryptPrvEnv(JKey prvKey, byte[] envKeyData) throws PKIException;
}
