/*
 * A form screen for applying for a certificate. It collects name, ID card, phone, password and an
 * address picked from an area dialog, and it exposes each field's text through the view getters.
 * The province is fixed and only city and county come from the picker, so submitting calls
 * requestCaAuth only once both are set. showDialog, applySuccess and dialogDismiss drive a waiting
 * dialog around the request, and applySuccess also closes the screen. On start, initData asks the
 * presenter for the certificate list.
 */
package com.eldero.android.base.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.demo.SelectCertItem;

import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserCaAuthPresenter;
import com.eldero.android.base.user.mvp.UserConstract;
import com.eldero.android.util.alert.ChooseAddressAlert;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;
import com.eldero.android.util.other.ContainsEmojiEditText;
import com.eldero.android.util.other.WaitDialog;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class ApplyCaAuthActivity extends BaseSwipeBackActivity<UserConstract.CAAuthLoginPresenter> implements UserConstract.CAAuthLoginView {

    @ViewInject(R.id.rl_left_back)
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.btn_user_login)
    private Button btn_user_login;
    @ViewInject(R.id.edt_realname)
    private ContainsEmojiEditText edt_realname;
    @ViewInject(R.id.edt_card)
    private ContainsEmojiEditText edt_card;
    @ViewInject(R.id.edt_phone)
    private ContainsEmojiEditText edt_phone;
    @ViewInject(R.id.edt_pwd)
    private ContainsEmojiEditText edt_pwd;
    @ViewInject(R.id.edt_address)
    private ContainsEmojiEditText edt_address;
    /**
     * The province is fixed. city and county stay empty until the picker returns a value that
     * splits into at least two parts.
     */
    private String province = "河北省";
    private String city = "";
    private String county = "";
    private WaitDialog waitDialog;

    /**
     * Started with request code 10, so the calling activity gets a result callback when this
     * screen closes.
     */
    public  static  final void intentActivity(Activity activity){
        Intent intent = new Intent(activity,ApplyCaAuthActivity.class);
        activity.startActivityForResult(intent,10);
    }
    @Override
    public void setPresenter() {
        presenter = new UserCaAuthPresenter(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.apply_ca_auth_activity;
    }

    @Override
    protected void initView() {
        tv_title.setText("证书申请");
        rl_left_back.setOnClickListener((View v) ->{
            finish();
        });
        edt_address.setOnClickListener(v->{
            ChooseAddressAlert alert = new ChooseAddressAlert(this, area -> {
                // The picker's value is split on ":". For example, "A:B" sets city A and county B,
                // and the field shows province+"A"+"B". A value with no colon gives one part and
                // keeps the previous choice, and any parts after the second are ignored.
                String[] arr = area.split(":");
                if(arr.length>1){
                    city = arr[0];
                    county = arr[1];
                    edt_address.setText(province+city+county);
                }
            });
            alert.show();
        });
        btn_user_login.setOnClickListener(v->{
            // Relies on the empty-string defaults. Only the area is checked here, and the text
            // fields go unvalidated before the request.
            if("".equals(city)||"".equals(county)){
                ToastUtils.showShort("请选择地区");
                return;
            }
            presenter.requestCaAuth(province,city,county);
        });
    }

    @Override
    protected void initData() {
        presenter.getCaAuthList();
    }

    @Override
    public void showCaAuth(List<SelectCertItem> certItemList) {

    }

    @Override
    public String getRealName() {
        return edt_realname.getText().toString();
    }

    @Override
    public String getCard() {
        return edt_card.getText().toString();
    }

    @Override
    public String getPhone() {
        return edt_phone.getText().toString();
    }
    @Override
    public String getPwd() {
        return edt_pwd.getText().toString();
    }

    @Override
    public String getAddress() {
        return edt_address.getText().toString();
    }

    @Override
    public void showDialog() {
        // Each call creates a new dialog and the field keeps only the latest one, so applySuccess
        // and dialogDismiss can close only that one.
        waitDialog = new WaitDialog(this);
        waitDialog.setContent("申请中...");
        waitDialog.show();
    }

    @Override
    public void applySuccess() {
        // The null check covers a result arriving before showDialog has ever run.
        if(waitDialog!=null){
            waitDialog.dismiss();
        }
        finish();
    }

    @Override
    public void dialogDismiss() {
        if(waitDialog!=null){
            waitDialog.dismiss();
        }
    }

    @Override
    public void authSuccess(String uuid) {

    }
}
