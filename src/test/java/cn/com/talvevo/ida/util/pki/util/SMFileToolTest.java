package cn.com.talvevo.ida.util.pki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PkiFixture;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

public class SMFileToolTest {

    @Test
    public void makesAnSm2FileThatItsPasswordOpens() throws Exception {
        byte[] file = SMFileTool.genSM2FileFromJIT("pass1234", PkiFixture.SM2_USER_CERT,
                PkiFixture.SM2_USER.getPrivateKey());

        SMFileTool.parseSMFile(Base64.encode(file), "pass1234");

        assertArrayEquals(PkiFixture.SM2_USER_CERT.getEncoded(), SMFileTool.getCert().getEncoded());
        Mechanism sm2 = new Mechanism("SM3withSM2Encryption");
        byte[] data = "signed with the key from the file".getBytes();
        byte[] sig = PkiFixture.SESSION.sign(sm2, SMFileTool.getPrvKey(), data);
        assertTrue(PkiFixture.SESSION.verifySign(sm2, PkiFixture.SM2_USER.getPublicKey(), data, sig));
        try {
            SMFileTool.parseSMFile(file, "wrong");
            fail();
        } catch (PKIException e) {
            assertEquals("8242", e.getErrCode());
        }
    }
}
