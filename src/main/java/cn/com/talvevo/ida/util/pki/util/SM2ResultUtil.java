/*
 * Pads the first two INTEGERs of DER-encoded SM2 data with leading zero bytes up to 32 bytes each:
 * x and y of a ciphertext, or r and s of a signature. The affected length bytes are rewritten and
 * the bytes that follow are shifted. Both methods index the bytes directly instead of parsing
 * them, so they rely on a fixed layout: an outer SEQUENCE whose first two elements are INTEGERs
 * with one-byte lengths. Input with 32 or more bytes per value is returned as the same array.
 */
package cn.com.talvevo.ida.util.pki.util;

public class SM2ResultUtil {
    
    
    /**
     * 将sm2密文中长度不足32字节的x、y坐标补前导0至32字节
     * 
     * @param encdata DER编码的sm2密文
     * @return 补齐后的密文
     */
    public static byte[] formatEncData(byte[] encdata) {
        // A negative encdata[1] means the long length form. Its low seven bits give how many
        // length bytes follow, and offset shifts all later indices by that count. Example: 81 9B
        // gives offset 1 and length 155.
        int length = encdata[1];
        int offset = 0;
        if (length < 0) {
            offset = length & 0x7F;
            length = 0;            
            for (int i = 0; i < offset; i++) {
                length <<= 8;
                length += (encdata[i+2]&0xFF);
            }
        }
        int x = encdata[offset + 3];
        int y = encdata[offset + 5 + x];
        int addx = 0;
        int addy = 0;
        if (x < 32) {
            addx = 32 - x;
        }
        if (y < 32) {
            addy = 32 - y;
        }
        if (addx != 0 || addy != 0) {
            length = length + addx + addy;
            int size = 0;
            // size is the number of length bytes after the 0x8n prefix, or 0 for the short form.
            // For example, 156 gives size 1 and 300 gives size 2.
            if (length > 0x7F) {
                size++;
                int val = length;
                while ((val >>>= 8) != 0) {
                    size++;
                }
            }
            byte[] format = new byte[encdata.length + addx + addy - offset
                            + size];
            format[0] = encdata[0];
            if (length > 0x7F) {
                format[1] = (byte) (size | 0x80);
                int i = (size - 1) * 8;
                int j = 1;
                while (i >= 0) {
                    format[j + 1] = (byte) (length >> i);
                    i -= 8;
                    j++;
                }
            } else {
                format[1] = (byte) length;
            }

            format[size + 2] = encdata[offset + 2];
            format[size + 3] = (byte) (x + addx);
            // The new array starts zeroed, so skipping addx slots before x leaves the leading
            // zeros. The final copy moves y's contents and everything after them.
            System.arraycopy(encdata, offset + 4, format, size + 4 + addx, x);
            format[size + 4 + x + addx] = encdata[offset + 4 + x];
            format[size + 5 + x + addx] = (byte) (y + addy);
            System.arraycopy(encdata, offset + 6 + x, format, size + 6 + x
                            + addx + addy, encdata.length - (offset + 6 + x));
            encdata = format;
        }
        return encdata;
    }
    
    /**
     * 将sm2签名值中长度不足32字节的r、s补前导0至32字节
     * 
     * @param signdata DER编码的sm2签名值
     * @return 补齐后的签名值
     */
    public static byte[] formatSignData(byte[] signdata) {
        // The outer length at index 1 is read and written as a single byte, so only short-form
        // signatures are handled. Example: with 31-byte r and 32-byte s, outer 0x43 becomes 0x44
        // and r's length becomes 32.
        int r = signdata[3];
        int s = signdata[r + 5];
        int addr = 0;
        int adds = 0;
        if (r < 32) {
            addr = 32 - r;
        }
        if (s < 32) {
            adds = 32 - s;
        }
        if (addr != 0 || adds != 0) {
            byte[] format = new byte[signdata.length + addr + adds];
            format[0] = signdata[0];
            format[1] = (byte) (signdata[1] + addr + adds);
            format[2] = signdata[2];
            format[3] = (byte) (r + addr);
            System.arraycopy(signdata, 4, format, addr + 4, r);
            format[r + 4 + addr] = signdata[r + 4];
            format[r + 5 + addr] = (byte) (s + adds);
            System.arraycopy(signdata, r + 6, format, r + 6 + addr + adds, s);
            signdata = format;
        }
        return signdata;
    }

}
