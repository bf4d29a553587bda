package cn.com.talvevo.fido.tlv;

import org.bouncycastle.util.encoders.Base64;

public class Tag {
    //The tag ID
    public int id;
    //The tag length
    public int length;
    //The tag value
    public byte[] value;
    //The tag status ID
    public int statusId = 0;

    /**
     * The name comes from TagsEnum.get(id), and the value is printed as Base64 only when it is
     * non-null.
     */
    public String toString() {
        String ret = "Tag id:" + this.id;
        ret += " Tag name: " + TagsEnum.get(this.id);
        if (value != null) {
            ret += " Tag value:" + new String(Base64.encode(value));
        }
        return ret;
    }
}
