package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERObject;

/**
 * An extension the toolkit has no type for: its value and the name of its ASN.1 type
 * ("Boolean", "Integer", "UTF-8 String", "Printable String", "IA5 String" or "User Defined" for
 * the raw octets), with its critical flag.
 */
public class SelfDefExtension extends ASN1Encodable {

    private final DERObject value;
    private final String typeName;

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public SelfDefExtension(DERObject value, String typeName) {
        this.value = value;
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public DERObject toASN1Object() {
        return value;
    }
}
