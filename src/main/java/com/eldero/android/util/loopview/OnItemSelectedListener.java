package com.eldero.android.util.loopview;

/**
 * Told when a LoopView settles on an item.
 */
public interface OnItemSelectedListener {
    void onItemSelected(LoopView loopView);
}
