// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): files.
package com.fenghj.android.utilslibrary;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
