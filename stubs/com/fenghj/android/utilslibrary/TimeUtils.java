// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): date formatting.
package com.fenghj.android.utilslibrary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** Formats epoch milliseconds as yyyy-MM-dd. */
    public static String formatDate2(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
