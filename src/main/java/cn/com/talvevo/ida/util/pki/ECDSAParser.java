package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * Encodes EC (SM2) keys given as raw coordinates: X||Y into a SubjectPublicKeyInfo, and the
 * private scalar d into an ECPrivateKey structure (RFC 5915).
 */
public class ECDSAParser {

    private static byte[] point(byte[] xy) {
        byte[] p = new byte[xy.length + 1];
        p[0] = 0x04;
        System.arraycopy(xy, 0, p, 1, xy.length);
        return p;
    }

    /** SubjectPublicKeyInfo{ id-ecPublicKey + curve (the SM2 curve when null), 04||X||Y }. */
    public static byte[] customData2SoftPublicKey(byte[] xy, DERObjectIdentifier curve) throws PKIException {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                curve == null ? PKCSObjectIdentifiers.SM2 : curve);
        return Parser.writeDERObj2Bytes(new SubjectPublicKeyInfo(alg, point(xy)));
    }

    /** ECPrivateKey{ 1, d, [0] SM2 curve, [1] 04||X||Y }. */
    public static byte[] customData2SoftECPrivKey(byte[] xy, byte[] d) throws PKIException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(1));
        v.add(new DEROctetString(d));
        v.add(new DERTaggedObject(true, 0, PKCSObjectIdentifiers.SM2));
        v.add(new DERTaggedObject(true, 1, new DERBitString(point(xy))));
        return Parser.writeDERObj2Bytes(new DERSequence(v));
    }
}
