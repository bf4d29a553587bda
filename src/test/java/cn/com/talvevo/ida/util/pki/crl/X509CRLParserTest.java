package cn.com.talvevo.ida.util.pki.crl;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V2TBSCertListGenerator;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

public class X509CRLParserTest {

    /**
     * A CRL of the CA revoking serials 1000..1019 (every other one with a reason code) and 2000,
     * whose entry is longer than 127 bytes (long-form length).
     */
    static byte[] crl(X509Cert ca, JKeyPair caKeys, String mech, DERObjectIdentifier sigOid) throws PKIException {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(sigOid, new DERNull());
        V2TBSCertListGenerator gen = new V2TBSCertListGenerator();
        gen.setSignature(alg);
        gen.setIssuer(ca.getX509NameSubject());
        gen.setThisUpdate(new Time(new Date(1700000000000L)));
        gen.setNextUpdate(new Time(new Date(1800000000000L)));
        for (int i = 0; i < 20; i++) {
            gen.addCRLEntry(new DERInteger(1000 + i), new Time(new Date(1700000000000L)),
                    i % 2 == 0 ? CRLReason.keyCompromise : 0);
        }
        Hashtable<DERObjectIdentifier, X509Extension> ext = new Hashtable<DERObjectIdentifier, X509Extension>();
        ext.put(new DERObjectIdentifier("1.2.3.4"), new X509Extension(false, new DEROctetString(new byte[150])));
        gen.addCRLEntry(new DERInteger(2000), new Time(new Date(1700000000000L)), new X509Extensions(ext));
        TBSCertList tbs = gen.generateTBSCertList();
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(SESSION.sign(new Mechanism(mech), caKeys.getPrivateKey(), Parser.writeDERObj2Bytes(tbs))));
        return Parser.writeDERObj2Bytes(new DERSequence(v));
    }

    @Test
    public void rsaCrlIsParsedVerifiedAndAnswersRevocation() throws Exception {
        byte[] der = crl(RSA_CA_CERT, RSA_CA, "SHA1withRSAEncryption", PKCSObjectIdentifiers.sha1WithRSAEncryption);
        X509CRLParser p = new X509CRLParser(Base64.encode(der), RSA_CA.getPublicKey(), SESSION);
        assertEquals(21, p.getRevokedCerts().size());
        assertTrue(p.isRevoke("7d0"));
        assertTrue(p.isRevoke("3e8"));
        assertTrue(p.isRevoke(BigInteger.valueOf(1019)));
        assertFalse(p.isRevoke(BigInteger.valueOf(1020)));
        assertFalse(p.isRevoke(RSA_USER_CERT));
        assertEquals("CN=RSA CA,C=CN", p.getIssuer());
        assertEquals(new Date(1700000000000L), p.getThisUpdate());
        assertEquals(new Date(1800000000000L), p.getNextUpdate());
        assertEquals("SHA1withRSAEncryption", p.getSignatureAlgName());
    }

    @Test
    public void sm2CrlVerifiesWithItsIssuerAndATamperedOneIsRefused() throws Exception {
        byte[] der = crl(SM2_CA_CERT, SM2_CA, "SM3withSM2Encryption", PKCSObjectIdentifiers.sm2_with_sm3);
        assertTrue(new X509CRLParser(der, SM2_CA.getPublicKey(), SESSION).isRevoke("3f2"));
        try {
            new X509CRLParser(der, SM2_USER.getPublicKey(), SESSION);
            fail("CRL verified with a key that did not sign it");
        } catch (PKIException e) {
            assertEquals("6", e.getErrCode());
        }
        // serial 1000 becomes 1001 (0x03e8 -> 0x03e9): the signature no longer matches
        byte[] tampered = der.clone();
        for (int i = 0; i + 3 < tampered.length; i++) {
            if (tampered[i] == 2 && tampered[i + 1] == 2 && tampered[i + 2] == 0x03 && tampered[i + 3] == (byte) 0xe8) {
                tampered[i + 3] = (byte) 0xe9;
                break;
            }
        }
        try {
            new X509CRLParser(tampered, SM2_CA.getPublicKey(), SESSION);
            fail("tampered CRL accepted");
        } catch (PKIException e) {
            assertEquals("6", e.getErrCode());
        }
    }

    @Test
    public void crlFromAStreamThatArrivesInPartsIsReadWhole() throws Exception {
        // available() and each read give only the part that has arrived, as on a network stream
        byte[] der = crl(RSA_CA_CERT, RSA_CA, "SHA1withRSAEncryption", PKCSObjectIdentifiers.sha1WithRSAEncryption);
        SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream(Arrays.copyOf(der, 100)),
                new ByteArrayInputStream(Arrays.copyOfRange(der, 100, der.length)));
        assertEquals(21, new X509CRLParser(in, RSA_CA.getPublicKey(), SESSION).getRevokedCerts().size());
    }
}
