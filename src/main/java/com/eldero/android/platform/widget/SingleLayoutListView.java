package com.eldero.android.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more. A header (list position 0, so item positions start at
 * 1) tells the pull state: pulled down from the top past a threshold and let go, it refreshes. A
 * footer loads more when tapped or, with auto load, when the list is scrolled to its end; after a
 * failed load (setLoadFailed(true)) only a tap loads again.
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int PULL_THRESHOLD_DP = 60;

    private TextView headerText;
    private TextView footerText;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadListener;
    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean autoLoadMore;
    private boolean loadFailed;
    private boolean refreshing;
    private boolean loading;
    private float startY = -1;
    private boolean pulledFar;

    public SingleLayoutListView(Context context) {
        super(context);
        init(context);
    }

    public SingleLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(0, 24, 0, 24);
        headerText.setVisibility(GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, 24, 0, 24);
        footerText.setOnClickListener(v -> loadMore());
        footerText.setVisibility(GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        showFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadMoreListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
        showFooter();
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    public void onLoadMoreComplete() {
        loading = false;
        showFooter();
    }

    private void showFooter() {
        footerText.setVisibility(canLoadMore ? VISIBLE : GONE);
        footerText.setText(loading ? "正在加载..." : loadFailed ? "没有更多了" : "加载更多");
    }

    private void loadMore() {
        if (!canLoadMore || loading || refreshing || onLoadListener == null) {
            return;
        }
        loading = true;
        showFooter();
        onLoadListener.onLoadMore();
    }

    private void refresh() {
        refreshing = true;
        headerText.setVisibility(VISIBLE);
        headerText.setText("正在刷新...");
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canRefresh && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = atTop() ? ev.getY() : -1;
                    pulledFar = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY < 0 && atTop()) {
                        startY = ev.getY();
                    }
                    if (startY >= 0 && ev.getY() > startY) {
                        pulledFar = (ev.getY() - startY) / 2 > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                        headerText.setVisibility(VISIBLE);
                        headerText.setText(pulledFar ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (startY >= 0 && pulledFar && ev.getAction() == MotionEvent.ACTION_UP) {
                        refresh();
                    } else {
                        headerText.setVisibility(GONE);
                    }
                    startY = -1;
                    pulledFar = false;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && !loadFailed
                && getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1
                && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
