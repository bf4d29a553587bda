/*
 * Shows a styled top snackbar message through one shared instance that is created lazily on first
 * use.
 */
package com.almerix.next;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.trycatch.mysnackbar.TSnackbar;

public class SnackBar_almerix {
    static SnackBar_almerix snackBar = null;

    public static SnackBar_almerix getintence() {
        if (snackBar == null) {
            snackBar = new SnackBar_almerix();
        }
        return snackBar;
    }

    /**
     * findViewById searches only the given view and its descendants, so the view passed in must
     * contain the Android content frame; the snackbar is attached to that frame's root view.
     */
    public void tishi(View view, String s) {
        ViewGroup viewGroup = (ViewGroup) view.findViewById(android.R.id.content).getRootView();
        final com.trycatch.mysnackbar.TSnackbar snackbar = com.trycatch.mysnackbar.TSnackbar.make(viewGroup, s, 3000, 0).setBackgroundColor(Color.parseColor("#44ade8")).setTextColor(Color.parseColor("#ffcceeff")).setMessageTextSize(16).
                setMinHeight(45, 35);
        View view1 = snackbar.getView();
        TextView t = (TextView) view1.findViewById(R.id.snackbar_text);
        // Lets long messages wrap over up to ten lines.
        t.setMaxLines(10);
        // The action only dismisses the bar, which is why the snackbar reference is final and
        // captured by the listener.
        snackbar.setAction("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        }).show();
    }
}
