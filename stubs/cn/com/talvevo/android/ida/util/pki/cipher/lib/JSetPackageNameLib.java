/*
 * Stand-in for the native package check of the Android token library (KeyPermissionInvoke.auth
 * calls it by reflection with the app's package name and the key library's name), which this
 * machine lacks: like a licence check with no licence server, it always refuses (-1).
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib;

public class JSetPackageNameLib {

    public static final int REFUSED = -1;

    public static int setPackageName(byte[] packageName, byte[] keySo, int keyId) {
        return REFUSED;
    }
}
