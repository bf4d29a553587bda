package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

/** The encrypted content of a parsed PKCS#7 envelope and its cipher mechanism. */
public class p7encInfo {
    private byte[] encData;
    private Mechanism encMech;

    public byte[] getEncData() {
        return encData;
    }

    public void setEncData(byte[] encData) {
        this.encData = encData;
    }

    public Mechanism getEncMech() {
        return encMech;
    }

    public void setEncMech(Mechanism encMech) {
        this.encMech = encMech;
    }
}
