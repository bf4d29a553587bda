/*
 * Presenter-driven base activity on RxAppCompatActivity that can draw under a translucent status
 * bar. onCreate inflates and injects the layout, applies the window style only on SDK 17 and
 * above, then finds the toolbar and title, attaches the presenter and runs initView, initToolbar
 * and initData. setTopViewMargins shifts a title bar down by the status bar height under the same
 * SDK check, so on older versions neither the window nor the margin changes.
 */
package com.eldero.android.util.baseactivity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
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
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.xutils.x;

public abstract class BaseTranBarActivity<T extends BasePresenter> extends RxAppCompatActivity implements BaseView {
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
        // The window style reads the inflated content, so it has to come after setContentView and
        // injection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setWindowStyle();
        }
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

    // Translucent status bar: drops a status-bar-sized placeholder view and disables fitsSystemWindows
    protected void setWindowStyle() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup mContentParent = (ViewGroup) mContentView.getParent();
        // Only a first sibling whose height matches the status bar height exactly is removed as a
        // placeholder.
        View statusBarView = mContentParent.getChildAt(0);
        if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == DensityUtils.getStatusBarHeight(this)) {
            mContentParent.removeView(statusBarView);
        }
        // Read again after a possible removal, since the first child may now be another view.
        if(mContentParent.getChildAt(0) != null){
            ViewCompat.setFitsSystemWindows(mContentParent.getChildAt(0), false);
        }
        // With fitsSystemWindows off on the inflated root, content is laid out under the
        // translucent bar rather than padded below it.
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
        // Every call resets the shared Resources configuration, not just the first, so the default
        // font scale is reapplied even after a later configuration change.
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    /**
     * 标题栏上边距设为状态栏高度
     * @param top_bar 标题栏
     * @param activity activity
     */
    public static void setTopViewMargins(RelativeLayout top_bar, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && top_bar != null && activity != null) {
            // Requires a RelativeLayout parent for the cast; margins become (0, h, 0, 0), so h =
            // 63 px gives a top margin of 63 and zeroes any left, right or bottom margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_bar.getLayoutParams();
            params.setMargins(0, DensityUtils.getStatusBarHeight(activity), 0, 0);
            top_bar.setLayoutParams(params);
        }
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
