package cn.com.talvevo.ida.util.pki.cipher.param;

import org.bouncycastle.asn1.DERObject;

/**
 * One signer of a parsed PKCS#7 signedData: signature, signature mechanism name, issuer, serial
 * (lower-case hex) and its authenticated and unauthenticated attributes.
 */
public class p7signInfo {
    private byte[] signature;
    private String signMech;
    private String issuer;
    private String sn;
    private DERObject[] auths;
    private DERObject[] unauths;

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getSignMech() {
        return signMech;
    }

    public void setSignMech(String signMech) {
        this.signMech = signMech;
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

    public DERObject[] getAuths() {
        return auths;
    }

    public void setAuths(DERObject[] auths) {
        this.auths = auths;
    }

    public void setUnauths(DERObject[] unauths) {
        this.unauths = unauths;
    }
}
