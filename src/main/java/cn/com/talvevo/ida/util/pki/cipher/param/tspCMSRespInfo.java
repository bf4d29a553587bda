package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.bouncycastle.asn1.DERObject;

import java.util.Date;

/**
 * What a parsed time-stamp token holds: the encapsulated content (the TSTInfo), the stamped
 * digest and its mechanism, the generation time, the signers with their certificates, the first
 * signer's signed attributes and its signing time.
 */
public class tspCMSRespInfo {
    private byte[] cmsData;
    private byte[] digest;
    private Date gTime;
    private p7signInfo[] singersInfo;
    private p7CertInfo[] certInfo;
    private DERObject[] auths;
    private Date date;
    private Mechanism digestMech;

    public byte[] getCmsData() {
        return cmsData;
    }

    public void setCmsData(byte[] cmsData) {
        this.cmsData = cmsData;
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public Date getGTime() {
        return gTime;
    }

    public void setGTime(Date gTime) {
        this.gTime = gTime;
    }

    public p7signInfo[] getSingersInfo() {
        return singersInfo;
    }

    public void setSingersInfo(p7signInfo[] singersInfo) {
        this.singersInfo = singersInfo;
    }

    public p7CertInfo[] getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(p7CertInfo[] certInfo) {
        this.certInfo = certInfo;
    }

    public DERObject[] getAuths() {
        return auths;
    }

    public void setAuths(DERObject[] auths) {
        this.auths = auths;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Mechanism getDigestMech() {
        return digestMech;
    }

    public void setDigestMech(Mechanism digestMech) {
        this.digestMech = digestMech;
    }
}
