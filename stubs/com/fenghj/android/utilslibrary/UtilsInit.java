// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary), not served anywhere:
// holds the application context for the other utils.
package com.fenghj.android.utilslibrary;

import android.app.Application;
import android.content.Context;

public final class UtilsInit {
    private static Context context;

    private UtilsInit() {
    }

    public static void init(Application application) {
        context = application.getApplicationContext();
        DoubleClickUtils.reset();
    }

    public static Context getContext() {
        return context;
    }
}
