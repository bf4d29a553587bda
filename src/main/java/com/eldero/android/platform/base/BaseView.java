package com.eldero.android.platform.base;

/**
 * A screen of the MVP pattern: the base activities and fragments call setPresenter before they
 * attach themselves to the presenter it creates.
 */
public interface BaseView {
    void setPresenter();
}
