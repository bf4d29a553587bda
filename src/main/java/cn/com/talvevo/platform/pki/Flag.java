/*
 * Packs signing options into one int for the native toolkit: constructors size a boolean array
 * (bit 3 exists only in fido mode), the setters fill slots 0–2, and toFlag ORs each true slot's
 * bit with fidoType shifted left by 4.
 */
package cn.com.talvevo.platform.pki;

// 标记类负责对参数进行打标记，并转换成int型数值
public class Flag {

    // 存放标记
    private boolean[] flags;
    // 0x0000代表P7，0x0010代表fido
    private int fidoType = 0;

    public Flag(boolean fido) {
        if (fido) {
            // 兼容fido
            this.flags = new boolean[4];
            this.flags[3] = fido;
        } else {
            this.flags = new boolean[3];
        }
    }
    
    /**
     * 
     * @param fido true使用fido规则签名
     * @param forceNotCompatibility true不兼容fido
     */
    public Flag(boolean fido,boolean forceNotCompatibility) {
        // forceNotCompatibility wins over fido, leaving only three slots so bit 3 stays clear.
        if (fido&&!forceNotCompatibility) {
            // 兼容fido
            this.flags = new boolean[4];
            this.flags[3] = fido;
        } else {
            this.flags = new boolean[3];
        }
    }
    
    // 把boolean转成数值
    public int toFlag() {
        int flag = 0;

        for (int i = 0; i < this.flags.length; i++) {
            if (this.flags[i]) {
                // Slot i adds 2^i, so detach and SM2 give 1|4 = 5.
                flag |= (int) Math.pow(2, i);
            }
        }

        // fidoType 1 adds 0x10, turning 5 into 21.
        return flag | (this.fidoType << 4);
    }

    // 是否为分离式
    public void setDetach(boolean nullSigned) {
        this.flags[0] = nullSigned;
    }

    // 数据是否需要base64编码
    public void setBase64(boolean base64) {
        this.flags[1] = base64;
    }

    // 是否使用sm2签名
    public void setSM2(boolean sm2) {
        this.flags[2] = sm2;
    }

    // 是否使用fido
    public void setFidoType(int fidoType) {
        this.fidoType = fidoType;
    }
}
