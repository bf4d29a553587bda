package cn.com.talvevo.ida.util.pki.cipher.softsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;

import java.math.BigInteger;
import java.util.List;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** The SM2 format conversions of softsm.Util. */
public class UtilTest {

    @Test
    public void fixedWidthIntegers() {
        BigInteger top = new BigInteger("80" + "00".repeat(31), 16);
        assertEquals(33, top.toByteArray().length);
        assertArrayEquals(Hex.decode("80" + "00".repeat(31)), Util.byteconvert32(top));
        assertArrayEquals(Hex.decode("00".repeat(31) + "05"), Util.byteconvert32(BigInteger.valueOf(5)));
        assertEquals(48, Util.byteconvert48(top).length);
        assertEquals(BigInteger.valueOf(255), Util.byteconvertInteger(new byte[] {(byte) 0xff}));
        assertEquals(BigInteger.valueOf(255), Util.ConvertBigInt(BigInteger.valueOf(-1)));
    }

    @Test
    public void keysSignaturesAndCiphertextsRoundTrip() throws Exception {
        SM2 sm2 = SM2.Instance();
        BigInteger d = new BigInteger("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8", 16);
        ECPoint q = sm2.ecc_point_g.multiply(d);
        JKeyPair kp = Util.getSM2Key(new ECPublicKeyParameters(q, sm2.ecc_bc_spec),
                new ECPrivateKeyParameters(d, sm2.ecc_bc_spec));
        assertArrayEquals(q.getEncoded(), Util.hardKey2SoftPubKey(kp.getPublicKey()));
        assertEquals(d, Util.hardKey2SoftPrivKey(kp.getPrivateKey()));
        assertEquals(d, Util.getPrivKeyD(kp.getPrivateKey()));
        JKey fromD = Util.getPrvKey(Util.byteconvert32(d));
        assertArrayEquals(kp.getPrivateKey().getKey(), fromD.getKey());

        BigInteger r = new BigInteger("F5A03B0648D2C4630EEAC513E1BB81A15944DA3827D5B74143AC7EACEEE720B3", 16);
        SM2Result back = Util.Hard2softSignData(Util.soft2HardSignData(r, BigInteger.TEN));
        assertEquals(r, back.r);
        assertEquals(BigInteger.TEN, back.s);

        byte[] c3 = new byte[32];
        c3[0] = 3;
        byte[] enc = Util.encedDataEncode(q, c3, new byte[] {1, 2});
        List<BigInteger> xy = Util.getXY(enc);
        assertEquals(q.getX().toBigInteger(), xy.get(0));
        assertEquals(q.getY().toBigInteger(), xy.get(1));
        assertArrayEquals(c3, Util.getHash(enc));
        assertArrayEquals(new byte[] {1, 2}, Util.getEnc(enc));
    }
}
