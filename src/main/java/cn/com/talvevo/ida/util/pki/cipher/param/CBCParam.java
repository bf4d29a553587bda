package cn.com.talvevo.ida.util.pki.cipher.param;

/** The IV of a CBC mechanism. */
public class CBCParam {
    private byte[] iv;

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
