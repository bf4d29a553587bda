/*
 * Shows all light apps as a two-column grid, with section headers and a horizontally scrolling top
 * row that span the full width. initData asks the presenter for the site index using the stored
 * site id, and the view methods below receive the results: showScrollList collects entries for the
 * top row, and showLocalList hands the main list together with those entries to the adapter. The
 * scroll list is shared with the adapter by reference, so entries added after showLocalList only
 * appear once the adapter next refreshes.
 */
package com.eldero.android.base.light.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.SPUtils;
import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.light.adapter.LightRecyclerAdapter;
import com.eldero.android.base.light.mvp.LightConstract;
import com.eldero.android.base.light.mvp.LightPresenter;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 轻应用分类
 */

public class LightActivity extends BaseSwipeBackActivity<LightConstract.Presenter> implements LightConstract.View {
    /**
     * Passed by reference to the adapter on each showLocalList, so this list and the adapter's
     * top-row data are the same object.
     */
    private List<ColumnEntity.ResourceEntity> scrollList = new ArrayList<>();
    private String parid = "";
    private LightRecyclerAdapter adapter;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerview;
    @ViewInject(R.id.rl_left_back)
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    public void setPresenter() {
        this.presenter = new LightPresenter();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.light_activity;
    }

    @Override
    protected void initView() {
        tv_title.setText("全部应用");
        rl_left_back.setOnClickListener(this::onBackClick);
        initScroll();


        adapter = new LightRecyclerAdapter(this);
        recyclerview.setAdapter(adapter);
        final GridLayoutManager layoutManage = new GridLayoutManager(this, 2);
        // Spans are looked up per position through the adapter's own type rule, so they follow the
        // adapter's current list.
        layoutManage.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //滚动区域和分类标题都占两格
                if (adapter.getItemViewType(position) == LightRecyclerAdapter.TYPE_SECTION_HEADER || adapter.getItemViewType(position) == LightRecyclerAdapter.TYPE_SECTION_TOP) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerview.setLayoutManager(layoutManage);
    }

    final void onBackClick(View v) {
        this.finish();
    }

    private void initScroll() {
    }

    @Override
    protected void initData() {
        // Falls back to "河北省" when no site id is stored, so the request is skipped only if an
        // empty string was saved.
        parid = (String) SPUtils.init().get("siteid", "河北省");
        if (!TextUtils.isEmpty(parid)) {
            presenter.getSiteIndex(parid);
        }
    }

    public static void intentActivity(Activity activity) {
        Intent intent = new Intent(activity, LightActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示本地列表
     *
     * @param list
     */
    @Override
    public void showLocalList(List<ColumnEntity.ResourceEntity> list) {
        adapter.dataChange(list, scrollList);
    }

    /**
     * 显示滚动资讯
     *
     * @param list
     */
    @Override
    public void showScrollList(List<ColumnEntity.ResourceEntity> list) {
        if (list != null && list.size() > 0) {
            scrollList.addAll(list);
        }
    }

    @Override
    public void showError() {

    }
}
