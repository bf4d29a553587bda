package cn.com.talvevo.ida.util.pki.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.lib.JCaviumLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

import java.io.File;
import java.io.FileWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sessions are opened under the library and config they were initialised with. */
public class JCryptoTest {

    static File ini;

    @BeforeClass
    public static void config() throws Exception {
        ini = File.createTempFile("pkitool", ".ini");
        try (FileWriter w = new FileWriter(ini)) {
            w.write("[PKITOOL]\nSoftUseJni=false\n[CAVIUM]\nJniUse=JNI8 ; the Cavium card\n[SJY05]\nJniUse=\n");
        }
        System.setProperty("PKIToolConfig", ini.getPath());
    }

    @AfterClass
    public static void cleanUp() {
        System.clearProperty("PKIToolConfig");
        ini.delete();
    }

    static String code(String lib, String cfg, boolean init) {
        try {
            if (init) {
                JCrypto.getInstance().initialize(lib, cfg);
            } else {
                JCrypto.getInstance().openSession(lib, cfg);
            }
            return null;
        } catch (PKIException e) {
            return e.getErrCode();
        }
    }

    @Test
    public void softSessionOpensUnderItsConfigUntilFinalized() throws Exception {
        JCrypto jc = JCrypto.getInstance();
        assertEquals("8102", code("JSOFT_LIB", "APP", false));
        assertTrue(jc.initialize("JSOFT_LIB", "APP"));
        Session s = jc.openSession("JSOFT_LIB", "APP");
        assertTrue(s instanceof JSoftLib);
        assertTrue(s.getCfgTag().isVerifyP10Signature());
        assertTrue(jc.finalize("JSOFT_LIB", "APP"));
        assertEquals("8102", code("JSOFT_LIB", "APP", false));
    }

    @Test
    public void cardLibrariesOpenOnlyWithTheirDevice() throws Exception {
        // JniUse=JNI8 picks the Cavium library, kept under the same key openSession reads
        JCrypto.getInstance().initialize("JSJY05B_LIB", "CAVIUM");
        Session cavium = JCrypto.getInstance().openSession("JSJY05B_LIB", "CAVIUM");
        assertTrue(cavium instanceof JCaviumLib);
        try {
            cavium.generateRandom(new Mechanism("Random"), 8);
            fail();
        } catch (PKIException e) {
            assertEquals("8100", e.getErrCode());
        }
        // the SJY05 card is not present
        assertEquals("8100", code("JSJY05B_LIB", "SJY05", true));
        assertEquals("8102", code("JSJY05B_LIB", "SJY05", false));
    }
}
