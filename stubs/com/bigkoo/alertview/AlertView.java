package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the bigkoo AlertView library (not served by any registry): a dialog with a title,
 * a message, room for an extra view and one button per item (destructive ones first, then the
 * others) plus a cancel button. A tap reports the item's index (-1 for cancel) and closes it.
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    private static final int CANCELPOSITION = -1;

    private final Dialog dialog;
    private final LinearLayout extContainer;
    private OnDismissListener onDismissListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (title != null && !title.isEmpty()) {
            root.addView(text(context, title, 18));
        }
        if (msg != null && !msg.isEmpty()) {
            root.addView(text(context, msg, 15));
        }
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(extContainer);
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        LinearLayout buttons = new LinearLayout(context);
        boolean row = style == Style.Alert && items.size() + (cancel != null && !cancel.isEmpty() ? 1 : 0) <= 2;
        buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.addView(buttons);
        for (int i = 0; i < items.size(); i++) {
            buttons.addView(button(context, items.get(i), i, row, onItemClickListener));
        }
        if (cancel != null && !cancel.isEmpty()) {
            buttons.addView(button(context, cancel, CANCELPOSITION, row, onItemClickListener), style == Style.Alert ? 0 : buttons.getChildCount());
        }
        dialog.setContentView(root);
        if (style == Style.ActionSheet && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            }
        });
    }

    private static TextView text(Context context, String s, int sp) {
        TextView v = new TextView(context);
        v.setText(s);
        v.setTextSize(sp);
        v.setGravity(Gravity.CENTER);
        return v;
    }

    private Button button(Context context, String label, int position, boolean row, OnItemClickListener listener) {
        Button b = new Button(context);
        b.setText(label);
        b.setLayoutParams(row ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        b.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(this, position);
            }
            dismiss();
        });
        return b;
    }

    public AlertView addExtView(ViewGroup extView) {
        extContainer.addView(extView);
        return this;
    }

    public AlertView setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
