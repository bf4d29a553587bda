package com.eldero.android.platform.base;

public interface BasePresenter<V> {
    void attachView(V view);
}
