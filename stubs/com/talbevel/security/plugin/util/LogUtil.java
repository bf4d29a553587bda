/*
 * Stand-in for the mToken security plugin's logger (com.talbevel.security.plugin, not served
 * anywhere): only the debug switch the app calls.
 */
package com.talbevel.security.plugin.util;

public class LogUtil {

    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
