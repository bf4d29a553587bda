package cn.com.talvevo.ida.util.pki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

/** Short SM2 integers are widened to 32 bytes, values and the rest of the data kept. */
public class SM2ResultUtilTest {

    static final BigInteger SHORT = new BigInteger("7f" + "11".repeat(29), 16); // 30 bytes
    static final BigInteger FULL = new BigInteger("7f" + "22".repeat(31), 16); // 32 bytes

    static byte[] der(Object... items) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (Object o : items) {
            v.add(o instanceof BigInteger ? new DERInteger((BigInteger) o) : new DEROctetString((byte[]) o));
        }
        return new DERSequence(v).getEncoded();
    }

    static ASN1Sequence parse(byte[] b) throws Exception {
        return (ASN1Sequence) new ASN1InputStream(b).readObject();
    }

    @Test
    public void signatureIntegersArePaddedTo32Bytes() throws Exception {
        ASN1Sequence s = parse(SM2ResultUtil.formatSignData(der(SHORT, FULL)));
        assertEquals(32, ((DERInteger) s.getObjectAt(0)).getDEREncoded().length - 2);
        assertEquals(SHORT, ((DERInteger) s.getObjectAt(0)).getValue());
        assertEquals(FULL, ((DERInteger) s.getObjectAt(1)).getValue());
    }

    @Test
    public void ciphertextPointIsPaddedWithLongLengths() throws Exception {
        byte[] c3 = new byte[32];
        byte[] c2 = new byte[100];
        c2[99] = 9;
        ASN1Sequence s = parse(SM2ResultUtil.formatEncData(der(FULL, SHORT, c3, c2)));
        assertEquals(32, ((DERInteger) s.getObjectAt(1)).getDEREncoded().length - 2);
        assertEquals(FULL, ((DERInteger) s.getObjectAt(0)).getValue());
        assertEquals(SHORT, ((DERInteger) s.getObjectAt(1)).getValue());
        assertArrayEquals(c3, ((DEROctetString) s.getObjectAt(2)).getOctets());
        assertArrayEquals(c2, ((DEROctetString) s.getObjectAt(3)).getOctets());
    }
}
