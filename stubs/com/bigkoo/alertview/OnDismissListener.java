package com.bigkoo.alertview;

/** Stand-in for the bigkoo AlertView library (not served by any registry): the view was closed. */
public interface OnDismissListener {
    void onDismiss(Object o);
}
