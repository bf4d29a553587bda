package cn.com.talvevo.pnxclient.cert;

import static cn.com.talvevo.pnxclient.SdkFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.PkiFixture;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.mctk.process.Enevlope;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.pojo.CertExportEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertSupportTest {

    private PNXClientContext pnx;
    private CertSupport certs;

    @Before
    public void setUp() throws Exception {
        pnx = SdkFixture.softStore();
        certs = pnx.createCertSupport();
    }

    @Test
    public void rsaRequestIsIssuedImportedListedAndDeleted() throws Exception {
        String p10 = certs.requestP10WitchCredential("CN=Rsa Holder,C=CN", PWD, 1024, "RSA");
        String p7b = p7b(issue(p10, "CN=Rsa Holder,C=CN", 11));
        try {
            certs.importCertWithP7b("222222", "RSA", p7b, "", "", "", "");
            fail("imported with another password");
        } catch (PNXClientException e) {
            assertEquals("C0000202", e.getErrorCode());
        }
        assertTrue(certs.importCertWithP7b(PWD, "RSA", p7b, "", "", "", ""));
        List<CertEntry> list = certs.getCertList();
        assertEquals(1, list.size());
        assertEquals("RSA", list.get(0).getKeyType());
        assertTrue(certs.verifyPwd(list.get(0).getAilas(), PWD));
        assertFalse(certs.verifyPwd(list.get(0).getAilas(), "222222"));
        assertTrue(certs.deleteCert(list.get(0).getAilas(), PWD));
        assertEquals(0, certs.getCertList().size());
        try {
            certs.requestP10WitchCredential("CN=Dsa Holder,C=CN", PWD, 1024, "DSA");
            fail("DSA request made");
        } catch (PNXClientException e) {
            assertEquals("C0000114", e.getErrorCode());
        }
    }

    @Test
    public void aRequestMadeWithALongPasswordIsImported() throws Exception {
        String pwd = "a passphrase longer than 24 bytes";
        String p10 = certs.requestP10WitchCredential("CN=Long Pwd,C=CN", pwd, 1024, "RSA");
        assertTrue(certs.importCertWithP7b(pwd, "RSA", p7b(issue(p10, "CN=Long Pwd,C=CN", 13)), "", "", "", ""));
        assertTrue(certs.verifyPwd(certs.getCertList().get(0).getAilas(), pwd));
    }

    @Test
    public void sm2RequestIsIssuedImportedAndListed() throws Exception {
        String alias = enrol(certs, "SM2", "CN=Sm2 Holder,C=CN", 12);
        List<CertEntry> list = certs.getCertList();
        assertEquals(1, list.size());
        assertEquals("SM2", list.get(0).getKeyType());
        assertTrue(certs.verifyPwd(alias, PWD));
        assertFalse(certs.verifyPwd(alias, "222222"));
    }

    @Test
    public void doubleCertificatesImportAndOpenEnvelopesWithTheEncryptionKey() throws Exception {
        String subject = "CN=Double Holder,C=CN";
        String p10 = certs.requestP10WitchCredential(subject, PWD, 1024, "RSA");
        X509Cert sign = issue(p10, subject, 21);
        JKeyPair encKeys = PkiFixture.SESSION.generateKeyPair(new Mechanism("RSA"), 1024);
        X509Cert enc = issueFor(encKeys.getPublicKey(), subject, 22);
        String[] wrapped = wrapRsa(sign, encKeys);
        assertTrue(certs.importCertWithP7b(PWD, "RSA", p7b(sign), p7b(enc), wrapped[1], "3DES", wrapped[0]));

        p10 = certs.requestP10WitchCredential(subject, PWD, 0, "SM2");
        X509Cert sm2Sign = issue(p10, subject, 23);
        JKeyPair sm2EncKeys = PkiFixture.SESSION.generateKeyPair(new Mechanism("SM2"), 256);
        X509Cert sm2Enc = issueFor(sm2EncKeys.getPublicKey(), subject, 24);
        assertTrue(certs.importCertWithP7b(PWD, "SM2", p7b(sm2Sign), p7b(sm2Enc), wrapSm2(sm2Sign, sm2EncKeys),
                null, null));

        List<CertEntry> list = certs.getCertList();
        assertEquals(2, list.size());
        File dir = new File(PNXConfigConstant.CACHEDIR);
        for (CertEntry entry : list) {
            boolean rsa = "RSA".equals(entry.getKeyType());
            CertExportEntry data = rsa ? certs.exportRsaCertData(entry.getAilas(), PWD)
                    : certs.exportsm2CertData(entry.getAilas(), PWD);
            assertEquals(rsa ? "doublepfx" : "doublesm2", data.getSuffix());
            assertTrue(certs.deleteCert(entry.getAilas(), PWD));
            File file = new File(dir, "pair." + data.getSuffix());
            Files.write(file.toPath(), data.getData());
            certs.importCertWithSuffix(file.getPath(), PWD);
        }
        assertEquals(2, certs.getCertList().size());

        Enevlope envelope = pnx.createEnevlope();
        String data = new String(Base64.encode("envelope data".getBytes()));
        for (CertEntry entry : list) {
            boolean rsa = "RSA".equals(entry.getKeyType());
            assertEquals(rsa ? "doublepfx" : "doublesm2", rsa ? certs.exportRsaCertData(entry.getAilas(), PWD)
                    .getSuffix() : certs.exportsm2CertData(entry.getAilas(), PWD).getSuffix());
            String mark = rsa ? "des3" : "sm4";
            byte[] env = envelope.encrypt(data, new String[] {entry.getAilas()}, mark);
            byte[] plain = envelope.decrypt(env, entry.getAilas(), PWD);
            assertEquals("envelope data", new String(plain));
        }
    }

    @Test
    public void passwordsAreVerifiedAndChangedAndAWrongOneIsRefused() throws Exception {
        String rsa = enrol(certs, "RSA", "CN=Rsa Pwd,C=CN", 31);
        String sm2 = enrol(certs, "SM2", "CN=Sm2 Pwd,C=CN", 32);
        for (String alias : new String[] {rsa, sm2}) {
            try {
                certs.changeCertPwd(alias, "000000", "222222");
                fail("wrong password accepted");
            } catch (PNXClientException e) {
                assertEquals(alias == rsa ? "C0000202" : "C0000110", e.getErrorCode());
            }
            assertTrue(certs.changeCertPwd(alias, PWD, "222222"));
            assertFalse(certs.verifyPwd(alias, PWD));
            assertTrue(certs.verifyPwd(alias, "222222"));
        }
    }

    @Test
    public void exportedCertificatesImportBackBySuffix() throws Exception {
        String rsa = enrol(certs, "RSA", "CN=Rsa Export,C=CN", 41);
        String sm2 = enrol(certs, "SM2", "CN=Sm2 Export,C=CN", 42);
        String pfxPath = certs.getCertFilePath(rsa, PWD);
        assertTrue(pfxPath.endsWith("Rsa Export_" + certs.getCertList().get(0).getStringSerialNumber() + ".pfx"));
        assertTrue(new File(certs.getCertFilePath(sm2, PWD)).exists());
        CertExportEntry rsaData = certs.exportRsaCertData(rsa, PWD);
        CertExportEntry sm2Data = certs.exportsm2CertData(sm2, PWD);
        assertEquals("pfx", rsaData.getSuffix());
        assertEquals("sm2", sm2Data.getSuffix());
        assertTrue(certs.deleteCert(rsa, PWD));
        assertTrue(certs.deleteCert(sm2, PWD));
        assertEquals(0, certs.getCertList().size());

        File dir = new File(PNXConfigConstant.CACHEDIR);
        for (CertExportEntry data : new CertExportEntry[] {rsaData, sm2Data}) {
            File file = new File(dir, "export." + data.getSuffix());
            Files.write(file.toPath(), data.getData());
            certs.importCertWithSuffix(file.getPath(), PWD);
        }
        List<CertEntry> list = certs.getCertList();
        assertEquals(2, list.size());
        assertEquals(rsa, list.get(0).getAilas());
        assertEquals(sm2, list.get(1).getAilas());
        assertTrue(certs.verifyPwd(sm2, PWD));
        try {
            certs.importCertWithSuffix(new File(dir, "export.txt").getPath(), PWD);
            fail("unknown suffix imported");
        } catch (PNXClientException e) {
            assertEquals("C0000121", e.getErrorCode());
        }
    }
}
