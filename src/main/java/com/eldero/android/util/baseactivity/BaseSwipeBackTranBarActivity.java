/*
 * Swipe-back base activity that draws under a translucent status bar. onCreate inflates the
 * subclass layout and injects views first, because setWindowStyle then edits the views around the
 * content frame; after that it finds the toolbar and title, attaches the presenter and runs
 * initView, initToolbar and initData. setTopViewMargins lets a subclass push its title bar below
 * the status bar, and getResources returns Resources reset to a default configuration.
 */
package com.eldero.android.util.baseactivity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.JLog;
import com.eldero.android.R;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;
import com.eldero.android.util.other.DensityUtils;
import com.eldero.android.util.swipeback.SwipeBackActivity;

import org.xutils.x;

public abstract class BaseSwipeBackTranBarActivity<T extends BasePresenter> extends SwipeBackActivity implements BaseView {
    protected T presenter;

    public TextView topTitleTv;

    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLog.v(getClass().getSimpleName());
        if (getContentViewId() != 0) {
            setContentView(getContentViewId());
        }
        x.view().inject(this);
        // Must follow setContentView: before inflation the content frame has no child, so the
        // inflated root could not have fitsSystemWindows cleared.
        setWindowStyle();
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

    /**
     * 标题栏上边距设为状态栏高度
     * @param top_bar 标题栏
     * @param activity activity
     */
    public static void setTopViewMargins(RelativeLayout top_bar, Activity activity) {
        if (top_bar != null && activity != null) {
            // The cast assumes top_bar sits inside a RelativeLayout; other parents give a
            // ClassCastException. Left, right and bottom margins are overwritten with 0, so a
            // status bar of 63 px gives margins (0, 63, 0, 0).
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_bar.getLayoutParams();
            params.setMargins(0, DensityUtils.getStatusBarHeight(activity), 0, 0);
            top_bar.setLayoutParams(params);
        }
    }

    // Translucent status bar: drops a status-bar-sized placeholder view and disables fitsSystemWindows
    protected void setWindowStyle() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup mContentParent = (ViewGroup) mContentView.getParent();
        // The first child of the content frame's parent counts as a status-bar placeholder only
        // when its height equals the status bar height exactly; any other first child is kept.
        View statusBarView = mContentParent.getChildAt(0);
        if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == DensityUtils.getStatusBarHeight(this)) {
            mContentParent.removeView(statusBarView);
        }
        // After a removal the first child may be a different view, so it is read again.
        if(mContentParent.getChildAt(0) != null){
            ViewCompat.setFitsSystemWindows(mContentParent.getChildAt(0), false);
        }
        // Clearing fitsSystemWindows on the inflated root lets the layout extend under the
        // translucent bar instead of being padded down.
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
    }

    // Resets the configuration to defaults, so system font scaling is ignored
    @Override
    public Resources getResources() {
        Resources res =  super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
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
