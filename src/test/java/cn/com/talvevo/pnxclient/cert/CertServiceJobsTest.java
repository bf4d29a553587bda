package cn.com.talvevo.pnxclient.cert;

import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;

import android.content.Context;

import cn.com.talvevo.pnxclient.GatewayFixture;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.constant.CertAndroidAttrEnum;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxgateway.PnxGateway;

import java.util.EnumMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The certificate jobs that go to the CA and the certificate service (the PnxGateway stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CertServiceJobsTest {

    private PnxGateway gw;
    private CertSupport certs;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        gw = GatewayFixture.gateway();
        certs = SdkFixture.softStore().createCertSupport();
    }

    @Test
    public void appliesForRsaSm2AndDoubleCertificatesWithACredential() throws Exception {
        EnumMap<CertAndroidAttrEnum, String> attrs = new EnumMap<>(CertAndroidAttrEnum.class);
        attrs.put(CertAndroidAttrEnum.DEVICETYPE, "phone");
        String credential = gw.credential(false);
        String alias = certs.genRSACertWithAlias(credential, PWD, gw.host(), gw.port(), 1024, attrs);
        assertTrue(certs.genSM2Cert(gw.credential(false), PWD, gw.host(), gw.port()));
        assertTrue(certs.genRSACert(gw.credential(true), PWD, gw.host(), gw.port(), 1024));
        List<CertEntry> list = certs.getCertList();
        assertEquals(3, list.size());
        CertEntry rsa = find(list, alias);
        assertEquals("CN=" + credential + ",C=CN", rsa.getSubject());
        assertTrue(rsa.getIssuer().contains("PNX Stand-in RSA CA"));
        assertEquals(1, list.stream().filter(e -> "SM2".equals(e.getKeyType())).count());
        try {
            certs.genRSACert(credential, PWD, gw.host(), gw.port(), 1024);
            fail("a used credential made a certificate");
        } catch (PNXClientException e) {
            assertEquals("C0000103", e.getErrorCode());
            assertTrue(e.getErrorDesc().startsWith("2001"));
        }
        assertEquals(3, certs.getCertList().size());
    }

    @Test
    public void sendsTheIdentifierDownloadsAndDeletesAllAndUnbinds() throws Exception {
        certs.sendSmsWithIdentifyCode("13800000001", "Zhang San", "RSA", gw.host(), gw.port());
        String rsaId = gw.sms("13800000001");
        certs.sendSmsWithIdentifyCode("13800000002", "Li Si", "SM2", gw.host(), gw.port());
        String sm2Id = gw.sms("13800000002");
        assertTrue(certs.downloadRSACert(context, rsaId, gw.host(), gw.port(), 30));
        String password = context.getSharedPreferences("SP", 0).getString("certpassword", null);
        assertTrue(certs.downloadSM2Cert(context, sm2Id, gw.host(), gw.port(), 30));
        List<CertEntry> list = certs.getCertList();
        assertEquals(2, list.size());
        CertEntry rsa = "RSA".equals(list.get(0).getKeyType()) ? list.get(0) : list.get(1);
        assertEquals("CN=Zhang San,C=CN", rsa.getSubject());
        assertTrue(certs.verifyPwd(rsa.getAilas(), password));
        try {
            certs.downloadSM2Cert(context, rsaId, gw.host(), gw.port(), 30);
            fail("an RSA identifier downloaded as SM2");
        } catch (PNXClientException e) {
            assertEquals("C0000114", e.getErrorCode());
        }
        assertTrue(certs.deleteAllCert(context, rsaId, gw.host(), gw.port()));
        assertEquals(0, certs.getCertList().size());
        try {
            certs.deleteAllCert(context, rsaId, gw.host(), gw.port());
            fail("unbound twice");
        } catch (PNXClientException e) {
            assertEquals("C0000112", e.getErrorCode());
        }
        try {
            certs.sendSmsWithIdentifyCode("not a phone", "Li Si", "SM2", gw.host(), gw.port());
            fail("identifier sent to no phone");
        } catch (PNXClientException e) {
            assertEquals("C0000118", e.getErrorCode());
        }
    }

    @Test
    public void upgradesACertificateByDelayAndByUpdate() throws Exception {
        for (String type : new String[] {"RSA", "SM2"}) {
            certs = SdkFixture.softStore().createCertSupport();
            if (type.equals("RSA")) {
                certs.genRSACert(gw.credential(false), PWD, gw.host(), gw.port(), 1024);
            } else {
                certs.genSM2Cert(gw.credential(false), PWD, gw.host(), gw.port());
            }
            CertEntry old = certs.getCertList().get(0);
            assertTrue(certs.upgradeAllCert(old.getAilas(), PWD, gw.host(), gw.port(), "delay"));
            CertEntry delayed = certs.getCertList().get(0);
            assertEquals(type, 1, certs.getCertList().size());
            assertEquals(old.getAilas(), delayed.getAilas());
            assertNotEquals(old.getSerialNumber(), delayed.getSerialNumber());
            assertTrue(certs.upgradeAllCert(delayed.getAilas(), PWD, gw.host(), gw.port(), "update"));
            List<CertEntry> list = certs.getCertList();
            assertEquals(type, 1, list.size());
            assertNotEquals(old.getAilas(), list.get(0).getAilas());
            assertEquals(old.getSubject(), list.get(0).getSubject());
            assertTrue(certs.verifyPwd(list.get(0).getAilas(), PWD));
        }
    }

    private static CertEntry find(List<CertEntry> list, String alias) {
        for (CertEntry e : list) {
            if (e.getAilas().equals(alias)) {
                return e;
            }
        }
        throw new AssertionError("no certificate " + alias + " in " + list);
    }
}
