package cn.com.talvevo.ida.util.pki.tsp;

import static cn.com.talvevo.ida.util.pki.PkiFixture.SESSION;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

import java.math.BigInteger;

public class TspRequestTest {

    static final byte[] DATA = "document to time-stamp".getBytes();

    @Test
    public void requestFromDataCarriesItsHashAndFieldsAndParsesBackFromDerOrBase64() throws Exception {
        TspRequest r = new TspRequest(SESSION, DATA, true, new Mechanism("SHA256"));
        r.setPolicy("1.2.156.112562.1");
        r.setNonce(BigInteger.valueOf(4711));
        r.setCertReq(false);
        byte[] der = r.genReq();
        for (byte[] form : new byte[][] {der, Base64.encode(der)}) {
            TspRequest p = new TspRequest(form);
            assertFalse(p.isSource());
            assertArrayEquals(SESSION.digest(new Mechanism("SHA256"), DATA), p.getData());
            assertEquals("SHA256", p.getDigMech().getMechanismType());
            assertEquals("1.2.156.112562.1", p.getPolicy());
            assertEquals(BigInteger.valueOf(4711), p.getNonce());
            assertFalse(p.isHaveCertReq()); // certReq false is DER's default, left out
        }
    }

    @Test
    public void requestFromDigestKeepsItUnhashedAndLeavesUnsetFieldsOut() throws Exception {
        // SHA-512 requests parsed but could not be made (no SHA-512 OID)
        for (String mech : new String[] {"SM3", "SHA512"}) {
            byte[] digest = SESSION.digest(new Mechanism(mech), DATA);
            TspRequest p = new TspRequest(new TspRequest(null, digest, false, new Mechanism(mech)).genReq());
            assertArrayEquals(digest, p.getData());
            assertEquals(mech, p.getDigMech().getMechanismType());
            assertNull(p.getPolicy());
            assertNull(p.getNonce());
            assertTrue(p.isHaveCertReq() && p.isCertReq());
        }
    }

    @Test(expected = cn.com.talvevo.ida.util.pki.PKIException.class)
    public void sourceDataWithoutSessionIsRefused() throws Exception {
        new TspRequest(null, DATA, true, new Mechanism("SHA1")).genReq();
    }
}
