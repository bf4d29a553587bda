package cn.com.talvevo.ida.util.pki.pkcs;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static cn.com.talvevo.ida.util.pki.pkcs.PKCS7SignTest.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class PKCS7StreamSignTest {

    private static final X509Cert[] CERTS = {RSA_USER_CERT, SM2_USER_CERT};

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    @Test
    public void streamedSignaturesOfTwoSignersBothVerify() throws Exception {
        // every signer signs the whole stream, not what the signer before it left over
        byte[] detached = new PKCS7(SESSION).genP7_SignDetach_os(new ByteArrayInputStream(DATA), rsaAndSm2());
        assertTrue(verifies(detached, DATA));

        List parts = new PKCS7(SESSION).genP7_SignAttach_os(new ByteArrayInputStream(DATA), DATA.length, rsaAndSm2());
        byte[] attached = concat((byte[]) parts.get(0), DATA, (byte[]) parts.get(1));
        assertTrue(verifies(attached, null));

        PKCS7 v = new PKCS7(SESSION);
        v.load(detached);
        assertTrue(v.verifyP7Sign_os(new ByteArrayInputStream(DATA), null));
        assertFalse(v.verifyP7Sign_os(new ByteArrayInputStream(tampered()), null));
    }

    @Test
    public void initUpdateFinalSignaturesVerifyStreamed() throws Exception {
        // detached
        PKCS7 p7 = new PKCS7(SESSION);
        p7.genP7_SignDetachInit(rsaAndSm2());
        p7.genP7_SignDetachUpdate(Arrays.copyOfRange(DATA, 0, 10));
        p7.genP7_SignDetachUpdate(Arrays.copyOfRange(DATA, 10, DATA.length));
        byte[] detached = p7.genP7_SignDetachFinal();
        assertTrue(verifies(detached, DATA));

        PKCS7 v = new PKCS7(SESSION);
        v.verifyP7SignDetachInit(detached, CERTS);
        v.verifyP7SignUpdate(Arrays.copyOfRange(DATA, 0, 7));
        v.verifyP7SignUpdate(Arrays.copyOfRange(DATA, 7, DATA.length));
        assertTrue(v.verifyP7SignFinal());
        v.verifyP7SignDetachInit(detached, CERTS);
        v.verifyP7SignUpdate(tampered());
        assertFalse(v.verifyP7SignFinal());

        // attached: header, the content as it goes, tail
        byte[] big = new byte[3000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        p7 = new PKCS7(SESSION);
        byte[] head = p7.genP7_SignAttachInit(rsaAndSm2(), big.length);
        byte[] body1 = p7.genP7_SignAttachUpdate(Arrays.copyOfRange(big, 0, 1000));
        byte[] body2 = p7.genP7_SignAttachUpdate(Arrays.copyOfRange(big, 1000, big.length));
        byte[] attached = concat(head, body1, body2, p7.genP7_SignAttachFinal());
        assertTrue(verifies(attached, null));

        // streamed reading of an attached signature (one signer): with its certificate, and for
        // RSA with none (the signature is decrypted and its DigestInfo compared)
        for (int k = 0; k < 3; k++) {
            P7Param one = k == 1 ? signer(SM2_USER, SM2_USER_CERT, "SM3withSM2Encryption")
                    : signer(RSA_USER, RSA_USER_CERT, "SHA256withRSAEncryption");
            p7 = new PKCS7(SESSION);
            head = p7.genP7_SignAttachInit(new P7Param[] {one}, big.length);
            attached = concat(head, p7.genP7_SignAttachUpdate(big), p7.genP7_SignAttachFinal());
            assertEquals(big.length, readStreamed(attached, k == 2 ? null : one.GetSignCerts()[0], false).length);
            assertNull(readStreamed(attached, k == 2 ? null : one.GetSignCerts()[0], true));
        }
    }

    /** The content read from an attached signature in chunks, or null when it does not verify. */
    private static byte[] readStreamed(byte[] p7, X509Cert cert, boolean tamper) throws Exception {
        PKCS7 v = new PKCS7(SESSION);
        if (cert == null) {
            v.verifyP7SignAttachInit();
        } else {
            v.verifyP7SignAttachInit(cert);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int off = 0; off < p7.length; off += 700) {
            byte[] chunk = Arrays.copyOfRange(p7, off, Math.min(off + 700, p7.length));
            if (tamper && off == 1400) {
                chunk[5] ^= 1;
            }
            byte[] got = v.verifyP7SignUpdate(chunk);
            if (got != null) {
                content.write(got);
            }
        }
        return v.verifyP7SignFinal() ? content.toByteArray() : null;
    }

    @Test
    public void streamSignatureEmbedsAndSignsTheWholeStream() throws Exception {
        byte[] big = new byte[3000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        PKCS7 p7 = new PKCS7(SESSION);
        p7.genP7_Sign_os(new ByteArrayInputStream(big), big.length, rsaAndSm2(), true, null);
        PKCS7 v = new PKCS7(SESSION);
        v.load(p7.getCntInfo().getDEREncoded());
        assertArrayEquals(big, v.GetP7Cnt().GetSource());
        assertTrue(v.verifyP7Sign(null, null));
    }

    @Test
    public void streamedDetachedVerifyWithTheSecondSignersCertificate() throws Exception {
        byte[] detached = new PKCS7(SESSION).genP7_Sign(DATA, rsaAndSm2(), false);
        for (X509Cert cert : CERTS) {
            PKCS7 v = new PKCS7(SESSION);
            v.verifyP7SignDetachInit(detached, cert);
            v.verifyP7SignUpdate(DATA);
            assertTrue(v.verifyP7SignFinal());
        }
    }

    @Test
    public void signedMessageIsLoadedFromAStreamThatArrivesInParts() throws Exception {
        byte[] big = new byte[3000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        byte[] p7 = new PKCS7(SESSION).genP7_Sign(big, rsaAndSm2(), true);
        Vector<InputStream> parts = new Vector<InputStream>();
        for (int off = 0; off < p7.length; off += 500) {
            parts.add(new ByteArrayInputStream(Arrays.copyOfRange(p7, off, Math.min(off + 500, p7.length))));
        }
        ByteArrayOutputStream src = new ByteArrayOutputStream();
        PKCS7 v = new PKCS7(SESSION);
        v.load(new SequenceInputStream(parts.elements()), src, new ByteArrayOutputStream());
        assertArrayEquals(big, src.toByteArray());
        assertTrue(v.verifyP7Sign(big, null));
    }
}
