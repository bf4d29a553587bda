/*
 * Shows a confirm screen for authorising a login tied to a scanned QR code. The caller passes the
 * code as an intent extra, initData reads it together with the stored uuid, and the confirm button
 * hands both to the presenter. The back bar and the cancel button only close the screen.
 */
package com.eldero.android.base.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserAccreditLoginPresenter;
import com.eldero.android.base.user.mvp.UserConstract;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;

public class AccreditLoginActivity extends BaseSwipeBackActivity<UserConstract.UserAccreditLoginPresenter> implements UserConstract.UserAccreditLoginView,View.OnClickListener {

    private RelativeLayout top_rl;
    private TextView login_yes;
    private TextView login_no;

    /**
     * Both fields default to empty. initData passes uuid's empty value as the fallback when
     * nothing is stored, and it overwrites qrcode with the intent extra, which is null if the
     * caller set none.
     */
    private String uuid = "";
    private String qrcode = "";

    @Override
    protected int getContentViewId() {
        return R.layout.accredit_login;
    }

    @Override
    protected void initView() {
        top_rl=(RelativeLayout) findViewById(R.id.top_rl);
        login_yes=(TextView) findViewById(R.id.login_yes);
        login_no=(TextView) findViewById(R.id.login_no);

        //点击事件
        top_rl.setOnClickListener(this);
        login_yes.setOnClickListener(this);
        login_no.setOnClickListener(this);
    }

    @Override
    public void initData() {
        qrcode = getIntent().getStringExtra("qrcode");
        // Reads the stored "uuid" entry, falling back to the field's current empty value.
        uuid = SPUtils.init().getString("uuid", uuid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.top_rl:
                finish();
                break;
            //确认授权
            case R.id.login_yes:
                // Passes the stored uuid and the scanned code unchanged, without checking them
                // here.
                presenter.accreditLogin(uuid,qrcode);
                break;
            //取消授权
            case R.id.login_no:
                finish();
                break;
        }
    }
    
    /**
     * Static entry point. The code travels in the "qrcode" extra that initData reads back, so the
     * two key names must stay in step.
     */
    public static void intentAcivity(Activity activity,String qrcode) {
        Intent intent = new Intent(activity, AccreditLoginActivity.class);
        intent.putExtra("qrcode",qrcode);
        activity.startActivity(intent);
    };




    @Override
    public void setPresenter() {
        presenter = new UserAccreditLoginPresenter();
    }

    @Override
    public void accreditLoginSuccess() {
        ToastUtils.showShort("授权成功");
        finish();
    }

    /**
     * Error messages also close the screen, so a failed attempt ends the screen just as a
     * successful one does.
     */
    @Override
    public void toastMsg(String msg) {
        ToastUtils.showShort(msg);
        finish();
    }
}
