package cn.com.talvevo.finger.support;

import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;

import cn.com.talvevo.finger.FingerDevice;
import cn.com.talvevo.finger.PNXFingerContext;
import cn.com.talvevo.finger.demo.MainActivity;
import cn.com.talvevo.finger.util.FingerAuthRetInfo;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.pojo.CertExportEntry;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerCertSupportTest {

    private MainActivity activity;
    private CertSupport certs;
    private String alias;
    private FingerCertSupport finger;

    @Before
    public void setUp() throws Exception {
        certs = SdkFixture.softStore().createCertSupport();
        alias = SdkFixture.enrol(certs, "RSA", "CN=Finger Holder,C=CN", 31);
        activity = Robolectric.setupActivity(MainActivity.class);
        FingerDevice.ready(activity);
        finger = PNXFingerContext.getInstance(activity, "0").createCertSupport();
        finger.setCertSupport(certs);
        finger.setKeyType(alias);
    }

    private FingerAuthRetInfo bind(String certAlias) throws Exception {
        FingerDevice.Result result = new FingerDevice.Result();
        finger.convertPwdToFinger(certAlias, PWD, result);
        FingerDevice.touch(activity);
        return result.await();
    }

    private static String aliases(List<CertEntry> list) {
        StringBuilder s = new StringBuilder();
        for (CertEntry entry : list) {
            s.append(entry.getAilas()).append(';');
        }
        return s.toString();
    }

    @Test
    public void passwordBoundToTheFingerIsGivenBackForTheFinger() throws Exception {
        try {
            finger.convertPwdToFinger(alias, "000000", new FingerDevice.Result());
            fail("a wrong password was bound");
        } catch (PNXClientException e) {
            assertEquals("C0000202", e.getErrorCode());
        }
        assertFalse(finger.isFingerByKey(alias));

        assertEquals("0", bind(alias).getRetCode());
        assertTrue(finger.isFingerByKey(alias));
        assertTrue(PNXFingerContext.getInstance(activity, "0").isFingerByKey(alias));

        FingerDevice.Result result = new FingerDevice.Result();
        finger.getEnvPwd(alias, result);
        FingerDevice.touch(activity);
        FingerAuthRetInfo info = result.await();
        assertEquals("0", info.getRetCode());
        assertEquals(PWD, info.getRetMsg());
    }

    @Test
    public void boundAndUnboundListsFollowBindingAndUnbinding() throws Exception {
        String other = SdkFixture.enrol(certs, "SM2", "CN=Other Holder,C=CN", 32);
        assertEquals("0", bind(alias).getRetCode());
        assertEquals(alias + ";", aliases(finger.getFingeredCertList()));
        assertEquals(other + ";", aliases(finger.getNoFigeredCertList()));

        assertFalse(finger.unBindFinger(alias, "000000"));
        assertTrue(finger.isFingerByKey(alias));
        assertTrue(finger.unBindFinger(alias, PWD));
        assertEquals("", aliases(finger.getFingeredCertList()));
        assertEquals(2, finger.getNoFigeredCertList().size());

        assertEquals("0", bind(other).getRetCode());
        assertTrue(finger.unBindFinger(other));
        assertFalse(finger.isFingerByKey(other));
    }

    @Test
    public void boundCertificateIsExportedAndDeletedWithTheFinger() throws Exception {
        assertEquals("0", bind(alias).getRetCode());

        FingerDevice.Result result = new FingerDevice.Result();
        finger.exportRsaCertData(alias, result);
        FingerDevice.touch(activity);
        FingerAuthRetInfo info = result.await();
        assertEquals("0", info.getRetCode());
        assertTrue(((CertExportEntry) info.getResult()).getData().length > 0);

        result = new FingerDevice.Result();
        finger.deleteCert(alias, result);
        FingerDevice.touch(activity);
        assertEquals("0", result.await().getRetCode());
        assertTrue(certs.getCertList().isEmpty());
        assertFalse(finger.isFingerByKey(alias));
    }
}
