package com.eldero.android.platform.base;

/**
 * Holds the attached view for the presenters.
 */
public class BasePresenterImp<V> implements BasePresenter<V> {
    protected V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }
}
