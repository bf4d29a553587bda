/*
 * Shows a pull-to-refresh, load-more list of info entries for one column, taken from the
 * "columnid" and "title" extras. On start it asks the presenter for the stored list and then for a
 * refresh. Presenter callbacks either replace the adapter contents or append to them, and they
 * finish the list's refresh or load-more state. Load-more uses the last adapter entry's ids and
 * time as its cursor. The empty-state layout ll_msg_load_bad is shown only when a refresh leaves
 * the adapter empty.
 */
package com.eldero.android.base.infolist.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.NetworkUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.R;
import com.eldero.android.base.ListIntentMethod;
import com.eldero.android.base.infolist.adapter.InfoListAdapter;
import com.eldero.android.base.infolist.mvp.InfoListConstract;
import com.eldero.android.base.infolist.mvp.InfoListEntity;
import com.eldero.android.base.infolist.mvp.InfoListPresenter;
import com.eldero.android.config.BaseConfig;
import com.eldero.android.platform.widget.SingleLayoutListView;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;
import com.eldero.android.util.other.OtherUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class InfoListActivity extends BaseSwipeBackActivity<InfoListConstract.Presenter> implements InfoListConstract.View {

    @ViewInject(R.id.infolist)
    private SingleLayoutListView infoLv;
    private InfoListAdapter adapter;
    private String columnid;
    @ViewInject(R.id.ll_msg_load_bad)
    private LinearLayout ll_msg_load_bad;
    @ViewInject(R.id.rl_left_back)
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    public void setPresenter() {
        presenter = new InfoListPresenter();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.infolist_activity;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // columnid may be null if the activity is started without intentActivity; it is passed to
        // every presenter request unchanged.
        columnid = intent.getStringExtra("columnid");
        String title = intent.getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        rl_left_back.setOnClickListener(v -> finish());

        infoLv.setCanRefresh(true);
        infoLv.setCanLoadMore(true);
        infoLv.setAutoLoadMore(true);
        adapter = new InfoListAdapter(this);
        infoLv.setAdapter(adapter);
        infoLv.setOnRefreshListener(() -> presenter.requestRefresh(columnid, BaseConfig.LIST_COUNT));
        infoLv.setOnLoadListener(() -> {
            // With an empty adapter the cursor comes from a newly constructed entity, so its
            // default values are sent. Otherwise the last shown entry is used. For example, with
            // 20 items that is index 19.
            InfoListEntity.InfoEntity infoEntity = new InfoListEntity.InfoEntity();
            if (adapter.getList().size() > 0) {
                infoEntity = adapter.getList().get(adapter.getCount() - 1);
            }
            String orderId = String.valueOf(infoEntity.getOrderId());
            String topId = String.valueOf(infoEntity.getTopId());
            String time = infoEntity.getTime();
            presenter.requestMore(columnid, topId, orderId, time,2, BaseConfig.LIST_COUNT);
        });
        // The listener's position is one higher than the adapter index: position 1 opens entry 0.
        infoLv.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // isFastDoubleClick keeps a quick second tap from opening the page twice.
            if (!OtherUtils.isFastDoubleClick()) {
                ListIntentMethod.intentActivity(InfoListActivity.this,adapter.getList().get(position-1),"infolist");
            }
        });

    }

    @Override
    protected void initData() {
        // The stored list is requested before the refresh, so cached entries can appear while the
        // network result is still pending.
        presenter.queryInfoList(columnid,BaseConfig.LIST_COUNT);
        presenter.requestRefresh(columnid,BaseConfig.LIST_COUNT);

    }


    public static void intentActivity(Activity activity, String columnid, String title){
        Intent intent = new Intent(activity,InfoListActivity.class);
        intent.putExtra("columnid",columnid);
        intent.putExtra("title",title);
        activity.startActivity(intent);
    }

    @Override
    public void showLocalList(List<InfoListEntity.InfoEntity> list) {
        showInfo();
        adapter.notifyRefresh(list);
    }

    @Override
    public void showRefreshList(List<InfoListEntity.InfoEntity> list) {
        // Clears the failed flag and ends both refresh and load-more, since a refresh can finish
        // while a load-more is still running.
        infoLv.setLoadFailed(false);
        infoLv.onRefreshComplete();
        infoLv.onLoadMoreComplete();
        adapter.notifyRefresh(list);
        ll_msg_load_bad.setVisibility(View.GONE);
        if (adapter.getList() != null && adapter.getList().size() > 0) {
            showInfo();
        }else{
            showNodata();
        }
    }

    @Override
    public void showMoreInfoList(List<InfoListEntity.InfoEntity> list) {
        // An empty or null page counts as the end: the user sees "没有更多内容" and the list is marked
        // load-failed, which may stop further auto-loading.
        if(list != null&&list.size()>0){
            infoLv.setLoadFailed(false);
        }else{
            ToastUtils.showShort("没有更多内容");
            infoLv.setLoadFailed(true);
        }
        infoLv.onLoadMoreComplete();
        if (list != null) {
            adapter.notifyMore(list);
        }
    }


    @Override
    public void showRefreshError() {
        // A failed refresh keeps whatever the adapter already holds and shows the empty state only
        // when nothing is there.
        if (adapter.getList() != null && adapter.getList().size() > 0) {
            showInfo();
        }else{
            showNodata();
        }
        infoLv.setLoadFailed(false);
        infoLv.onRefreshComplete();
    }
    @Override
    public void showMoreError() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.net_error);
        }
        infoLv.setLoadFailed(false);
        infoLv.onLoadMoreComplete();
    }

    /**
     * Adds nothing to the layout; it only warns with a toast when there is no network connection.
     */
    private void showInfo(){
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.net_error);
        }
    }

    private void showNodata() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.net_error);
        }
        ll_msg_load_bad.setVisibility(View.VISIBLE);
    }

}
