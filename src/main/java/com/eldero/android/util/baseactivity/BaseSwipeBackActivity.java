/*
 * Same presenter-driven startup as the plain base activity, but built on SwipeBackActivity: it
 * logs the concrete class name, inflates the layout, injects views, finds the toolbar and title,
 * attaches the presenter, then runs initView, initToolbar and initData. It also hands out
 * Resources forced back to a default configuration, and the toolbar's navigation button and the
 * back key finish the activity.
 */
package com.eldero.android.util.baseactivity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.JLog;
import com.eldero.android.R;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;
import com.eldero.android.util.swipeback.SwipeBackActivity;
import com.eldero.android.util.systemBar.SystemBarUtil;

import org.xutils.x;

public abstract class BaseSwipeBackActivity<T extends BasePresenter> extends SwipeBackActivity implements BaseView {
    protected T presenter;

    public TextView topTitleTv;

    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBarUtil.setWindowBar(this, R.color.white_top_bar);
        super.onCreate(savedInstanceState);
        JLog.v(getClass().getSimpleName());
        if (getContentViewId() != 0) {
            setContentView(getContentViewId());
        }
        x.view().inject(this);

        mToolbar = $(R.id.general_toolbar);
        topTitleTv = $(R.id.top_title_tv);
        setPresenter();
        if(presenter != null){
            presenter.attachView(this);
        }
        initView();
        initToolbar();
        initData();
    }

    // Resets the configuration to defaults, so system font scaling is ignored
    @Override
    public Resources getResources() {
        // This runs on every call and rewrites the configuration of the shared Resources object,
        // so any configuration applied to it elsewhere is replaced the next time resources are
        // read.
        Resources res =  super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    public final <V> V $(int id) {
        try {
            // The cast is unchecked, so a wrong type surfaces as a ClassCastException where the
            // caller uses the result, and an id not in the layout yields null.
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
            mToolbar.setNavigationOnClickListener(view -> navigationOnClick());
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
