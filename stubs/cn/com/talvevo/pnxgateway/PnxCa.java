/*
 * Stand-in for the CA/RA and the certificate service (MCS) behind the PNX security gateway, part
 * of the PnxGateway stand-in server: servers this project's certificate client talks to and that
 * cannot be had. It is a small CA of its own (an RSA and an SM2 root made at start, with the
 * project's PKI toolkit) that does the work each request asks for.
 */
package cn.com.talvevo.pnxgateway;

import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.ida.util.pki.util.SMFileTool;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Element;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The CA and certificate service of the stand-in gateway. Requests and replies are the XML
 * messages of the client's MessageAssembly and GwReponseParse (the project's own format).
 * <ul>
 * <li>CERTMAKEBYIDENTIFIER: a credential the RA handed out (credential(dual), one use each)
 * and a P10 (its signature checked); the certificate for the P10's key and subject, in a P7b
 * with the CA certificate. For a credential enrolled as double, also an encryption key pair made
 * here with its certificate, the key wrapped for the signing key (RSA: 3DES session key under
 * RSA PKCS#1, key under 3DES; SM2: the soft library's SM2/SM4 key envelope).</li>
 * <li>ACHIEVEIDENTIFIER: a download identifier for the phone, unique sign and key type, sent by
 * SMS (kept in the outbox, see sms(phone)).</li>
 * <li>CERTDOWNLOADBYIDENTIFIER: a key pair and certificate the service makes for the
 * identifier (once), sent as a PFX (RSA) or SM2 file with a fresh password; the identifier is
 * then bound. UNBINDINGBYIDENTIFIER ends the binding.</li>
 * <li>GETRANDOM: a random for a certificate this CA issued; CERTUPDATE: the random signed (an
 * attached PKCS#7 by that certificate) and a P10: "update" certifies the new key and revokes the
 * old certificate, "delay" certifies the same key again for a new period.</li>
 * </ul>
 */
final class PnxCa {

    static final String RSA_CA_DN = "CN=PNX Stand-in RSA CA,O=Eldero,C=CN";
    static final String SM2_CA_DN = "CN=PNX Stand-in SM2 CA,O=Eldero,C=CN";
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Session session;
    private final JKeyPair rsaCa;
    private final JKeyPair sm2Ca;
    private final X509Cert rsaCaCert;
    private final X509Cert sm2CaCert;
    private final Map<BigInteger, X509Cert> issued = new HashMap<>();
    private final Set<BigInteger> revoked = new HashSet<>();
    private final Map<String, Boolean> credentials = new HashMap<>();
    private final Map<String, BigInteger> randoms = new HashMap<>();
    private final Map<String, String[]> identifiers = new HashMap<>();
    private final Map<String, String[]> downloads = new HashMap<>();
    private final Set<String> bound = new HashSet<>();
    private final Map<String, String> outbox = new LinkedHashMap<>();

    PnxCa() throws PKIException {
        JCrypto.getInstance().initialize(JCrypto.JSOFT_LIB, null);
        session = JCrypto.getInstance().openSession(JCrypto.JSOFT_LIB);
        rsaCa = session.generateKeyPair(new Mechanism("RSA"), 2048);
        sm2Ca = session.generateKeyPair(new Mechanism("SM2"), 256);
        rsaCaCert = certify(rsaCa.getPublicKey(), RSA_CA_DN, 10 * YEAR);
        sm2CaCert = certify(sm2Ca.getPublicKey(), SM2_CA_DN, 10 * YEAR);
    }

    Session session() {
        return session;
    }

    /** A new one-use credential (authorization code), for a double certificate when dual. */
    synchronized String credential(boolean dual) {
        String credential = (dual ? "D" : "S") + digits(9);
        credentials.put(credential, dual);
        return credential;
    }

    /** The last SMS sent to the phone, or null. */
    synchronized String sms(String phone) {
        return outbox.get(phone);
    }

    /** The certificate if this CA issued it, it is in its period and not revoked; else null. */
    synchronized X509Cert check(X509Cert cert) throws PKIException {
        X509Cert known = issued.get(cert.getSerialNumber());
        if (known == null || revoked.contains(cert.getSerialNumber())
                || !Arrays.equals(known.getEncoded(), cert.getEncoded()) || !cert.checkValidity(new Date())) {
            return null;
        }
        X509Cert ca = isSm2(cert.getPublicKey()) ? sm2CaCert : rsaCaCert;
        return cert.verify(ca.getPublicKey(), session) ? cert : null;
    }

    synchronized String make(Element request) throws Exception {
        String credential = PnxGateway.field(request, "credential");
        Boolean dual = credential == null ? null : credentials.get(credential);
        if (dual == null) {
            return fail("2001", "unknown or used credential");
        }
        PKCS10 p10 = new PKCS10(session);
        try {
            p10.load(PnxGateway.field(request, "p10").getBytes("UTF-8"));
        } catch (Exception e) {
            return fail("2002", "bad certificate request: " + e.getMessage());
        }
        credentials.remove(credential);
        X509Cert cert = issue(p10.getPubKey(), p10.getSubject());
        if (!dual) {
            return PnxGateway.reply("CertResponse", "errorcode", "0", "p7b", p7b(cert));
        }
        boolean sm2 = isSm2(cert.getPublicKey());
        JKeyPair encKeys = session.generateKeyPair(new Mechanism(sm2 ? "SM2" : "RSA"), sm2 ? 256 : 1024);
        X509Cert encCert = issue(encKeys.getPublicKey(), p10.getSubject());
        if (sm2) {
            byte[] wrapped = session.WrapPriKey(cert.getPublicKey(), null, new Mechanism("SM2_RAW"),
                    new Mechanism("SM4_ECB"), encKeys.getPrivateKey());
            return PnxGateway.reply("CertResponse", "errorcode", "0", "p7b", p7b(cert), "doubleP7b", p7b(encCert),
                    "doubleEncryptedPrivateKey", b64(wrapped));
        }
        JKey sessionKey = session.generateKey(new Mechanism("DESede"), 192);
        byte[] encSession = session.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), cert.getPublicKey(),
                sessionKey.getKey());
        byte[] encKey = session.encrypt(new Mechanism("DESede/ECB/PKCS7Padding"), sessionKey,
                encKeys.getPrivateKey().getKey());
        return PnxGateway.reply("CertResponse", "errorcode", "0", "p7b", p7b(cert), "doubleP7b", p7b(encCert),
                "doubleEncryptedSessionKey", b64(encSession), "sessionKeyAlg", "3DES",
                "doubleEncryptedPrivateKey", b64(encKey));
    }

    synchronized String identifier(Element request) {
        String phone = PnxGateway.field(request, "phoneNo");
        String uniqueSign = PnxGateway.field(request, "uniqueSign");
        String certType = PnxGateway.field(request, "certType");
        if (phone == null || !phone.matches("\\+?[0-9]{5,15}") || uniqueSign == null) {
            return PnxGateway.reply("IdentifyCodeResponse", "errorcode", "2101", "errormsg", "bad phone number");
        }
        String identifier = digits(8);
        identifiers.put(identifier, new String[] { uniqueSign, "SM2".equals(certType) ? "SM2" : "RSA" });
        outbox.put(phone, identifier);
        System.out.println("-- PnxGateway SMS to " + phone + ": certificate identifier " + identifier);
        return PnxGateway.reply("IdentifyCodeResponse", "errorcode", "0");
    }

    synchronized String download(Element request) throws Exception {
        String id = PnxGateway.field(request, "credential");
        String[] holder = id == null ? null : identifiers.get(id);
        if (holder == null) {
            return fail("2201", "unknown identifier");
        }
        String[] made = downloads.get(id);
        if (made == null) {
            boolean sm2 = "SM2".equals(holder[1]);
            JKeyPair keys = session.generateKeyPair(new Mechanism(sm2 ? "SM2" : "RSA"), sm2 ? 256 : 1024);
            X509Cert cert = issue(keys.getPublicKey(), "CN=" + holder[0] + ",C=CN");
            String pwd = digits(8);
            byte[] file = sm2 ? SMFileTool.genSM2FileFromJIT(pwd, cert, keys.getPrivateKey())
                    : new PKCS12().generatePfxData(keys.getPrivateKey(), cert, pwd.toCharArray());
            made = new String[] { holder[1], b64(file), pwd };
            downloads.put(id, made);
        }
        bound.add(id);
        return PnxGateway.reply("CertResponse", "errorcode", "0", "algo", made[0], "p7b", made[1], "certPasswd",
                made[2]);
    }

    synchronized String unbind(Element request) {
        String id = PnxGateway.field(request, "credential");
        if (id == null || !bound.remove(id)) {
            return fail("2301", "identifier not bound");
        }
        return PnxGateway.reply("CertResponse", "errorcode", "0");
    }

    synchronized String random(Element request) {
        String serial = PnxGateway.field(request, "serialNumber");
        BigInteger sn;
        try {
            sn = new BigInteger(serial, 16);
        } catch (RuntimeException e) {
            sn = null;
        }
        if (sn == null || !issued.containsKey(sn) || revoked.contains(sn)) {
            return PnxGateway.reply("RandomResponse", "errorcode", "2401", "errormsg", "unknown certificate");
        }
        String r = hex(16);
        randoms.put(r, sn);
        return PnxGateway.reply("RandomResponse", "errorcode", "0", "random", r);
    }

    synchronized String update(Element request) throws Exception {
        PKCS7 p7 = new PKCS7(session);
        X509Cert signer;
        String signed;
        try {
            p7.load(PnxGateway.field(request, "signData").getBytes("UTF-8"));
            signer = check(p7.GetP7Cnt().GetSignCerts()[0]);
            signed = new String(p7.GetP7Cnt().GetSource(), "UTF-8");
            if (signer == null || !p7.verifyP7Sign(null, null)) {
                return fail("2501", "signature not verified");
            }
        } catch (Exception e) {
            return fail("2501", "signature not verified: " + e.getMessage());
        }
        BigInteger sn = randoms.get(signed);
        if (sn == null || !sn.equals(signer.getSerialNumber())) {
            return fail("2502", "random not issued for this certificate");
        }
        PKCS10 p10 = new PKCS10(session);
        try {
            p10.load(PnxGateway.field(request, "p10").getBytes("UTF-8"));
        } catch (Exception e) {
            return fail("2002", "bad certificate request: " + e.getMessage());
        }
        boolean sameKey = Arrays.equals(p10.getPubKey().getKey(), signer.getPublicKey().getKey());
        String type = PnxGateway.field(request, "updateType");
        if ("delay".equals(type) != sameKey || !("delay".equals(type) || "update".equals(type))) {
            return fail("2503", "delay keeps the key, update changes it");
        }
        randoms.remove(signed);
        X509Cert cert = issue(p10.getPubKey(), signer.getSubject());
        if ("update".equals(type)) {
            revoked.add(signer.getSerialNumber());
        }
        return PnxGateway.reply("CertResponse", "errorcode", "0", "p7b", p7b(cert));
    }

    private X509Cert issue(JKey pubKey, String subject) throws PKIException {
        X509Cert cert = certify(pubKey, subject, YEAR);
        issued.put(cert.getSerialNumber(), cert);
        return cert;
    }

    private X509Cert certify(JKey pubKey, String subject, long period) throws PKIException {
        boolean sm2 = isSm2(pubKey);
        X509CertGenerator gen = new X509CertGenerator();
        gen.setIssuer(sm2 ? SM2_CA_DN : RSA_CA_DN);
        gen.setSubject(subject);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        gen.setNotAfter(new Date(System.currentTimeMillis() + period));
        gen.setPublicKey(pubKey);
        gen.setSignatureAlg(sm2 ? "SM3withSM2Encryption" : "SHA256withRSAEncryption");
        gen.setSerialNumber(new BigInteger(63, random).add(BigInteger.ONE));
        return new X509Cert(gen.generateX509Cert((sm2 ? sm2Ca : rsaCa).getPrivateKey(), session));
    }

    /** Base64 P7b (a SignedData with no signers) of the certificate and its CA certificate. */
    private String p7b(X509Cert cert) throws PKIException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(cert.getCertStructure());
        v.add((isSm2(cert.getPublicKey()) ? sm2CaCert : rsaCaCert).getCertStructure());
        SignedData sd = new SignedData(new DERInteger(1), new DERSet(),
                new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(v), null, new DERSet());
        return b64(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getDEREncoded());
    }

    private static boolean isSm2(JKey key) {
        return key.getKeyType().startsWith("SM2");
    }

    private static String fail(String code, String msg) {
        return PnxGateway.reply("CertResponse", "errorcode", code, "errormsg", msg);
    }

    private static String b64(byte[] data) {
        return new String(Base64.encode(data));
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return new BigInteger(1, b).toString(16).toUpperCase();
    }
}
