package cn.com.talvevo.android.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.AuthenticatedSafe;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedData;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.MacData;
import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PKCS#12 (PFX) file: load it (DER, or Base64 text), decrypt it with its password (the MAC is
 * checked first), then read the private key and the certificates; or make one from a private key
 * and its certificate. RSA keys travel as PKCS#8; SM2 keys as the toolkit's EC private key
 * structure (SEQUENCE { 1, d OCTET STRING, ... }), as the card and soft libraries hold them.
 * The certificate goes in a bag encrypted with pbeWithSHAAnd40BitRC2-CBC, the key in a shrouded
 * bag encrypted with pbeWithSHAAnd3-KeyTripleDES-CBC, and the MAC is HMAC-SHA1.
 */
public class PKCS12 {

    private static final int ITERATIONS = 2048;

    private Pfx pfx;
    private JKey privateKey;
    private byte[] keyId;
    private final List<X509Cert> certs = new ArrayList<X509Cert>();
    private final List<byte[]> certIds = new ArrayList<byte[]>();

    public PKCS12() {
    }

    public void load(byte[] data) throws PKIException {
        reset();
        try {
            if (Parser.isBase64Encode(data)) {
                data = Base64.decode(Parser.convertBase64(data));
            }
            pfx = new Pfx((ASN1Sequence) new ASN1InputStream(data).readObject());
        } catch (Exception e) {
            throw new PKIException("8232", "解析PFX失败", e);
        }
    }

    public void load(InputStream in) throws PKIException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            load(bos.toByteArray());
        } catch (IOException e) {
            throw new PKIException("8232", "解析PFX失败", e);
        }
    }

    /** Checks the MAC with the password, then opens the bags. A wrong password throws. */
    public void decrypt(char[] password) throws PKIException {
        if (pfx == null) {
            throw new PKIException("8232", "解析PFX失败, no pfx loaded");
        }
        privateKey = null;
        keyId = null;
        certs.clear();
        certIds.clear();
        try {
            byte[] authSafe = ((ASN1OctetString) pfx.getAuthSafe().getContent()).getOctets();
            MacData mac = pfx.getMacData();
            if (mac != null) {
                byte[] expected = mac(password, mac.getSalt(), mac.getIterationCount().intValue(), authSafe);
                if (!Arrays.equals(expected, mac.getMac().getDigest())) {
                    throw new PKIException("8232", "解析PFX失败, PFX口令错误");
                }
            }
            ContentInfo[] infos = new AuthenticatedSafe((ASN1Sequence) read(authSafe)).getContentInfo();
            for (ContentInfo info : infos) {
                byte[] safeContents;
                if (info.getContentType().equals(PKCSObjectIdentifiers.data)) {
                    safeContents = ((ASN1OctetString) info.getContent()).getOctets();
                } else if (info.getContentType().equals(PKCSObjectIdentifiers.encryptedData)) {
                    EncryptedData enc = EncryptedData.getInstance(info.getContent());
                    safeContents = pbe(false, enc.getEncryptionAlgorithm(), password, enc.getContent().getOctets());
                } else {
                    continue;
                }
                ASN1Sequence bags = (ASN1Sequence) read(safeContents);
                for (int i = 0; i < bags.size(); i++) {
                    openBag(new SafeBag((ASN1Sequence) bags.getObjectAt(i)), password);
                }
            }
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8232", "解析PFX失败", e);
        }
    }

    private void openBag(SafeBag bag, char[] password) throws Exception {
        DERObjectIdentifier id = bag.getBagId();
        byte[] localKeyId = localKeyId(bag.getBagAttributes());
        if (id.equals(PKCSObjectIdentifiers.certBag)) {
            CertBag cert = new CertBag((ASN1Sequence) bag.getBagValue());
            if (cert.getCertId().equals(PKCSObjectIdentifiers.x509Certificate)) {
                certs.add(new X509Cert(((ASN1OctetString) cert.getCertValue()).getOctets()));
                certIds.add(localKeyId);
            }
        } else if (id.equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag)) {
            EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(bag.getBagValue());
            privateKey = toJKey(pbe(false, info.getEncryptionAlgorithm(), password, info.getEncryptedData()));
            keyId = localKeyId;
        } else if (id.equals(PKCSObjectIdentifiers.keyBag)) {
            privateKey = toJKey(bag.getBagValue().getDEREncoded());
            keyId = localKeyId;
        }
    }

    /** The key of a key bag: an SM2 key structure as it is; PKCS#8 typed by its algorithm. */
    private static JKey toJKey(byte[] encoded) throws Exception {
        ASN1Sequence seq = (ASN1Sequence) read(encoded);
        if (seq.getObjectAt(1) instanceof ASN1OctetString) {
            return new JKey("SM2_Private", encoded);
        }
        PrivateKeyInfo info = new PrivateKeyInfo(seq);
        DERObjectIdentifier alg = info.getAlgorithmId().getObjectId();
        if (alg.equals(PKCSObjectIdentifiers.rsaEncryption)) {
            return new JKey("RSA_Private", encoded);
        }
        if (alg.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
            if (cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers.SM2.equals(info.getAlgorithmId().getParameters())) {
                return new JKey("SM2_Private", info.getPrivateKey().getDEREncoded());
            }
            return new JKey("ECDSA_Private", encoded);
        }
        throw new PKIException("8232", "解析PFX失败, 不支持的私钥算法 " + alg.getId());
    }

    private static byte[] localKeyId(ASN1Set attributes) {
        for (int i = 0; attributes != null && i < attributes.size(); i++) {
            Attribute attr = Attribute.getInstance(attributes.getObjectAt(i));
            if (attr.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId)) {
                return ((ASN1OctetString) attr.getAttrValues().getObjectAt(0)).getOctets();
            }
        }
        return null;
    }

    public JKey getPrivateKey() {
        return privateKey;
    }

    public X509Cert[] getCerts() {
        return certs.toArray(new X509Cert[certs.size()]);
    }

    /** The certificate of the private key (same local key id), else the first one. */
    public X509Cert getCertificate() {
        for (int i = 0; keyId != null && i < certs.size(); i++) {
            if (Arrays.equals(keyId, certIds.get(i))) {
                return certs.get(i);
            }
        }
        return certs.isEmpty() ? null : certs.get(0);
    }

    public void reset() {
        pfx = null;
        privateKey = null;
        keyId = null;
        certs.clear();
        certIds.clear();
    }

    public byte[] generatePfxData(JKey prvKey, X509Cert cert, char[] password) throws PKIException {
        if (prvKey == null || cert == null || password == null) {
            throw new PKIException("8231", "产生PFX失败 参数不完整");
        }
        try {
            SecureRandom random = new SecureRandom();
            byte[] certDer = cert.getEncoded();
            byte[] id = MessageDigest.getInstance("SHA-1").digest(certDer);
            DERSet attrs = new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,
                    new DERSet(new DEROctetString(id))));

            // certificate bag, in an encryptedData
            SafeBag certBag = new SafeBag(PKCSObjectIdentifiers.certBag,
                    new CertBag(PKCSObjectIdentifiers.x509Certificate, new DEROctetString(certDer)).getDERObject(), attrs);
            AlgorithmIdentifier certAlg = pbeAlg(PKCSObjectIdentifiers.pbewithSHAAnd40BitRC2_CBC, random);
            byte[] certSafe = pbe(true, certAlg, password, new DERSequence(certBag).getDEREncoded());
            ContentInfo certInfo = new ContentInfo(PKCSObjectIdentifiers.encryptedData,
                    new EncryptedData(PKCSObjectIdentifiers.data, certAlg, new DEROctetString(certSafe)));

            // shrouded key bag, in a data
            AlgorithmIdentifier keyAlg = pbeAlg(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC, random);
            byte[] encKey = pbe(true, keyAlg, password, prvKey.getKey());
            SafeBag keyBag = new SafeBag(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag,
                    new EncryptedPrivateKeyInfo(keyAlg, encKey).getDERObject(), attrs);
            ContentInfo keyInfo = new ContentInfo(PKCSObjectIdentifiers.data,
                    new DEROctetString(new DERSequence(keyBag).getDEREncoded()));

            byte[] authSafe = new AuthenticatedSafe(new ContentInfo[] {certInfo, keyInfo}).getDEREncoded();
            byte[] macSalt = new byte[8];
            random.nextBytes(macSalt);
            DigestInfo macValue = new DigestInfo(new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1, new DERNull()),
                    mac(password, macSalt, ITERATIONS, authSafe));
            Pfx result = new Pfx(new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(authSafe)),
                    new MacData(macValue, macSalt, ITERATIONS));
            return result.getDEREncoded();
        } catch (Exception e) {
            throw new PKIException("8231", "产生PFX失败", e);
        }
    }

    public void generatePfxFile(JKey prvKey, X509Cert cert, char[] password, String fileName) throws PKIException {
        byte[] data = generatePfxData(prvKey, cert, password);
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new PKIException("8231", "产生PFX失败", e);
        }
    }

    private static DERObject read(byte[] data) throws IOException {
        return new ASN1InputStream(data).readObject();
    }

    private static AlgorithmIdentifier pbeAlg(DERObjectIdentifier oid, SecureRandom random) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        return new AlgorithmIdentifier(oid, new PKCS12PBEParams(salt, ITERATIONS));
    }

    private static PKCS12ParametersGenerator kdf(char[] password, byte[] salt, int iterations) {
        PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
        gen.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), salt, iterations);
        return gen;
    }

    private static byte[] mac(char[] password, byte[] salt, int iterations, byte[] data) {
        HMac hmac = new HMac(new SHA1Digest());
        hmac.init(kdf(password, salt, iterations).generateDerivedMacParameters(160));
        hmac.update(data, 0, data.length);
        byte[] out = new byte[hmac.getMacSize()];
        hmac.doFinal(out, 0);
        return out;
    }

    /** PKCS#12 password-based encryption (SHA-1 key derivation; 3DES, 2-key 3DES or RC2, CBC). */
    private static byte[] pbe(boolean encrypt, AlgorithmIdentifier alg, char[] password, byte[] data) throws Exception {
        DERObjectIdentifier oid = alg.getObjectId();
        BlockCipher engine;
        int keyBits;
        if (oid.equals(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)) {
            engine = new DESedeEngine();
            keyBits = 192;
        } else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHAAnd2_KeyTripleDES_CBC)) {
            engine = new DESedeEngine();
            keyBits = 128;
        } else if (oid.equals(PKCSObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC)) {
            engine = new RC2Engine();
            keyBits = 128;
        } else if (oid.equals(PKCSObjectIdentifiers.pbewithSHAAnd40BitRC2_CBC)) {
            engine = new RC2Engine();
            keyBits = 40;
        } else {
            throw new PKIException("8232", "解析PFX失败, 不支持的加密算法 " + oid.getId());
        }
        PKCS12PBEParams params = PKCS12PBEParams.getInstance(alg.getParameters());
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
        cipher.init(encrypt, kdf(password, params.getIV(), params.getIterations().intValue())
                .generateDerivedParameters(keyBits, 64));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }
}
