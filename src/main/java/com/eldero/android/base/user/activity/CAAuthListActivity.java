/*
 * Lists certificate items supplied by the presenter and lets the user log in with one of them.
 * Each onResume requests the list, and showCaAuth either swaps it into the adapter or shows an
 * empty-state image. Tapping a row opens a password prompt. Once a password is entered, a wait
 * dialog appears and the chosen item and password go to requestLoginByAuthCode. authSuccess
 * returns the resulting uuid to the caller with result code 200 and closes, and dialogDismiss
 * hides the wait dialog.
 */
package com.eldero.android.base.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.demo.SelectCertItem;

import com.eldero.android.R;
import com.eldero.android.base.user.adapter.CaAuthListAdapter;
import com.eldero.android.base.user.mvp.UserCaAuthPresenter;
import com.eldero.android.base.user.mvp.UserConstract;
import com.eldero.android.util.alert.InputpwdAlert;
import com.eldero.android.util.baseactivity.BaseActivity;
import com.eldero.android.util.other.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class CAAuthListActivity extends BaseActivity<UserConstract.CAAuthLoginPresenter> implements UserConstract.CAAuthLoginView {
    @ViewInject(R.id.rl_left_back)
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.view)
    private View view;
    @ViewInject(R.id.img_01)
    private ImageView img_01;
    @ViewInject(R.id.lv_ca_auth)
    private ListView lv_ca_auth;
    /**
     * showCaAuth replaces this list rather than filling it. The row click reads from it by
     * position, so it must hold the same items the adapter shows.
     */
    private List<SelectCertItem> certItemList = new ArrayList<>();
    private CaAuthListAdapter adapter;
    @ViewInject(R.id.txt_apply_auth)
    private TextView txt_apply_auth;
    private WaitDialog waitDialog;

    /**
     * Started with request code 100 so that the uuid set in authSuccess reaches the caller's
     * result callback.
     */
    public  static  final void intentActivity(Activity activity){
        Intent intent = new Intent(activity,CAAuthListActivity.class);
        activity.startActivityForResult(intent,100);
    }

    @Override
    public void setPresenter() {
        presenter = new UserCaAuthPresenter(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.ca_auth_list_activity;
    }

    @Override
    protected void initView() {
        tv_title.setText("证书列表");
        rl_left_back.setOnClickListener((View v) ->{
            finish();
        });
        txt_apply_auth.setOnClickListener(v->{
            // When the user comes back from the form, onResume reloads the list, so a newly
            // applied certificate can show up.
            ApplyCaAuthActivity.intentActivity(this);
        });
        adapter = new CaAuthListAdapter(certItemList, this);
        lv_ca_auth.setAdapter(adapter);
        lv_ca_auth.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long id) -> {
            InputpwdAlert alert = new InputpwdAlert(this,pwd->{
                // A new dialog is created for each password entry, and the field keeps the latest
                // one for dialogDismiss.
                waitDialog = new WaitDialog(this);
                waitDialog.setContent("验证中...");
                waitDialog.show();
               // The position indexes certItemList, which showCaAuth keeps matched to the
               // adapter's data.
               presenter.requestLoginByAuthCode(certItemList.get(position),pwd);
            });
            alert.show();
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showCaAuth(List<SelectCertItem> certItemList) {
        // Both null and empty lists hide the list and the extra view and show the image. In that
        // case the previous list stays in certItemList and in the hidden adapter.
        if(certItemList!=null&&certItemList.size()>0){
            this.certItemList = certItemList;
            adapter.dataChange(certItemList);
            view.setVisibility(View.VISIBLE);
            lv_ca_auth.setVisibility(View.VISIBLE);
            img_01.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.GONE);
            lv_ca_auth.setVisibility(View.GONE);
            img_01.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData refreshes the list each time the screen returns to
        // the foreground, including after ApplyCaAuthActivity closes.
        presenter.getCaAuthList();
    }

    @Override
    public String getRealName() {
        return null;
    }

    @Override
    public String getCard() {
        return null;
    }

    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public String getPwd() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void applySuccess() {

    }

    @Override
    public void dialogDismiss() {
        if(waitDialog!=null){
            waitDialog.dismiss();
        }
    }

    @Override
    public void authSuccess(String uuid) {
        Intent intent = new Intent();
        intent.putExtra("uuid",uuid);
        // The caller receives result code 200 with the uuid in the "uuid" extra for request code
        // 100.
        setResult(200,intent);
        finish();
    }
}
