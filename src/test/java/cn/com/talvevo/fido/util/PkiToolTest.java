package cn.com.talvevo.fido.util;

import static cn.com.talvevo.fido.UafFixture.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PkiToolTest {

    @Test
    public void facetIdOfAnAppSignedTwiceNamesBothKeys() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        byte[] first = "first signing certificate".getBytes();
        byte[] second = "second signing certificate".getBytes();
        installRelyingParty(ctx, first, second);
        assertEquals(facetId(first) + "," + facetId(second), PkiTool.getFacetId(ctx, RP));
    }
}
