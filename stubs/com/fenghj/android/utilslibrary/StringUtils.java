// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): string checks.
package com.fenghj.android.utilslibrary;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
