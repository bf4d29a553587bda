/*
 * Base for screens that use a presenter: onCreate inflates the subclass's layout, runs xUtils view
 * injection, looks up the shared toolbar and title views, lets the subclass set the presenter and
 * attaches this activity to it, then calls initView, initToolbar and initData in that order. The
 * toolbar's navigation button and the back key both finish the activity.
 */
package com.eldero.android.util.baseactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;
import com.eldero.android.util.systemBar.SystemBarUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.xutils.x;

public abstract class BaseActivity<T extends BasePresenter> extends RxAppCompatActivity implements BaseView {
    protected T presenter;

    public TextView topTitleTv;

    public Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarUtil.setWindowBar(this, R.color.white_top_bar);
        super.onCreate(savedInstanceState);

        // A subclass returning 0 skips inflation, so the lookups below find nothing and mToolbar
        // stays null, which makes initToolbar do nothing.
        if (getContentViewId() != 0) {
            setContentView(getContentViewId());
        }
        x.view().inject(this);

        mToolbar = $(R.id.general_toolbar);
        topTitleTv = $(R.id.top_title_tv);
        setPresenter();
        // presenter stays null unless setPresenter assigns it, and in that case attaching is
        // skipped.
        if(presenter != null){
            presenter.attachView(this);
        }
        initView();
        initToolbar();
        initData();
    }

    public final <V> V $(int id) {
        try {
            return (V) findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected abstract int getContentViewId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initToolbar() {
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(v -> navigationOnClick());
        }
    }

    public void navigationOnClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
