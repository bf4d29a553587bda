package cn.com.talvevo.pnxclient;

import static org.junit.Assert.*;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PNXClientContextTest {

    @After
    public void tearDown() {
        System.clearProperty("PKIToolConfig");
    }

    @Test
    public void keyStoreModesChooseTheirStore() throws Exception {
        PNXClientContext pnx = SdkFixture.softStore();
        assertNotNull(pnx.createCertSupport().getCertList());
        // The token card is plugged in; the other hardware keys are absent and report their key
        // not initialised.
        assertNull(initError(pnx, "SDKEY"));
        for (String mode : new String[] {"SDKEY_JAVA_INTERFACE", "OLDHAIDUNSDKEY"}) {
            assertEquals(mode, "C0000704", initError(pnx, mode));
        }
        assertEquals("C0000000", initError(pnx, "USBKEY"));
    }

    @Test
    public void theConfigCopyWritesAStreamThatArrivesInPartsWhole() throws Exception {
        // copyFile (the pkitool.ini copy from the assets) reads to the end, past what available() counts
        byte[] data = "[JSOFT_LIB]\nProvider=BC\n".getBytes();
        File target = File.createTempFile("pkitool", ".ini");
        FileUtil.copyFile(new SequenceInputStream(new ByteArrayInputStream(data, 0, 4),
                new ByteArrayInputStream(data, 4, data.length - 4)), target);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    private static String initError(PNXClientContext pnx, String mode) {
        try {
            pnx.initKeyStore(mode, "");
            return null;
        } catch (PNXClientException e) {
            return e.getErrorCode();
        }
    }
}
