package com.bigkoo.alertview;

/** Stand-in for the bigkoo AlertView library (not served by any registry): a tapped button. */
public interface OnItemClickListener {
    /** position: -1 for the cancel button, else the index among the destructive and other buttons. */
    void onItemClick(Object o, int position);
}
