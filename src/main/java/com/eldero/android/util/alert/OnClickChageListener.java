package com.eldero.android.util.alert;

/**
 * Called when the user agrees to switch to the located city.
 */
public interface OnClickChageListener {
    void changeCity();
}
