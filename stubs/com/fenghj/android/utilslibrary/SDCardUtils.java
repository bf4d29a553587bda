// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): the app's cache
// folders on the SD card (or internal storage when there is none).
package com.fenghj.android.utilslibrary;

import java.io.File;

public final class SDCardUtils {
    private SDCardUtils() {
    }

    /** The cache folder named type (for example "Pictures"), created if missing. */
    public static String getCachePath(String type) {
        File base = UtilsInit.getContext().getExternalCacheDir();
        if (base == null) {
            base = UtilsInit.getContext().getCacheDir();
        }
        File dir = new File(base, type);
        dir.mkdirs();
        return dir.getPath();
    }
}
