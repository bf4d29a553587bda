package com.trycatch.mysnackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the TSnackbar library (com.trycatch.mysnackbar, not served by a registry): a bar
 * added to the given view group, at its top (appearDirection 0) or bottom, holding the message in
 * a TextView with the id snackbar_text and an optional action button. It removes itself after
 * duration milliseconds, or on dismiss().
 */
public class TSnackbar {
    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView message;
    private final int duration;
    private final int appearDirection;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration, int appearDirection) {
        this.parent = parent;
        this.duration = duration;
        this.appearDirection = appearDirection;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        message = new TextView(context);
        message.setId(context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName()));
        message.setText(text);
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static TSnackbar make(ViewGroup parent, CharSequence text, int duration, int appearDirection) {
        return new TSnackbar(parent, text, duration, appearDirection);
    }

    public TSnackbar setBackgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public TSnackbar setTextColor(int color) {
        message.setTextColor(color);
        return this;
    }

    public TSnackbar setMessageTextSize(int sp) {
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** The bar is at least barHeight dp high, its message at least textHeight dp. */
    public TSnackbar setMinHeight(int barHeight, int textHeight) {
        view.setMinimumHeight(dp(barHeight));
        message.setMinHeight(dp(textHeight));
        return this;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setAction(CharSequence text, View.OnClickListener listener) {
        Button action = new Button(view.getContext());
        action.setText(text);
        action.setOnClickListener(listener);
        view.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        int gravity = appearDirection == 0 ? Gravity.TOP : Gravity.BOTTOM;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        if (duration > 0) {
            handler.postDelayed(hide, duration);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(hide);
        parent.removeView(view);
    }

    private int dp(int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }
}
