/*
 * Stand-in for android.test.AndroidTestCase of Android's legacy test library (android.test.base),
 * which the Android classes this build compiles against lack: the base of the token card's
 * on-device test (mctk/test/PKCS1KeySignerTest). The test runner hands it the context; the checks
 * that test makes (JUnit's, which the real class inherits) fail with an AssertionError.
 */
package android.test;

import android.content.Context;

public class AndroidTestCase {

    private Context context;

    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static void assertNotNull(Object object) {
        if (object == null) {
            throw new AssertionError("expected a value, got null");
        }
    }

    public static void assertEquals(boolean expected, boolean actual) {
        if (expected != actual) {
            throw new AssertionError("expected " + expected + ", got " + actual);
        }
    }
}
