package cn.com.talvevo.ida.util.pki.cipher.param;

/** The digest of a parsed PKCS#7 digestedData and its digest mechanism name. */
public class p7digInfo {
    private final byte[] digest;
    private final String digMech;

    public p7digInfo(byte[] digest, String digMech) {
        this.digest = digest;
        this.digMech = digMech;
    }

    public byte[] getDigest() {
        return digest;
    }

    public String getDigMech() {
        return digMech;
    }
}
