package com.eldero.android.util.other;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal "please wait" dialog: a spinner and a line of text.
 */
public class WaitDialog extends Dialog {
    private final TextView content;

    public WaitDialog(Context context) {
        super(context);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        content = new TextView(context);
        content.setPadding(pad, 0, 0, 0);
        layout.addView(content);
        setContentView(layout);
    }

    public void setContent(String text) {
        content.setText(text);
    }
}
