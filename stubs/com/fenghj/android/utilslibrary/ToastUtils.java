// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): one short toast at a
// time.
package com.fenghj.android.utilslibrary;

import android.widget.Toast;

public final class ToastUtils {
    private static Toast toast;

    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        cancel();
        toast = Toast.makeText(UtilsInit.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShort(int resId) {
        showShort(UtilsInit.getContext().getText(resId));
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
