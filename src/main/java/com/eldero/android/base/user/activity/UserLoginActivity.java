/*
 * Login screen that collects a user name and password, switches between a personal and an
 * enterprise account type, and hands the actual login to UserLoginPresenter. The presenter reads
 * the credentials back through getLoginName and getLoginPwd, then reports through showDialog,
 * toastMsg and userLoginSuccess, which share the waiting dialog field. The chosen type lives in
 * userType and goes both to the presenter and to the password recovery page; registration and
 * recovery open in HBWebViewActivity. Callers start it through intentActivity, whose from argument
 * decides whether a result is expected and which result code userLoginSuccess sets. A uuid
 * returned in onActivityResult starts a second login route through the presenter.
 */
package com.eldero.android.base.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.DoubleClickUtils;
import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserConstract;
import com.eldero.android.base.user.mvp.UserLoginPresenter;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.util.baseactivity.BaseSwipeBackActivity;
import com.eldero.android.util.other.ContainsEmojiEditText;
import com.eldero.android.util.other.WaitDialog;

import org.xutils.view.annotation.ViewInject;

/**
 * description：登录
 * package name：com.eldero.android.base.user.activity
 */
public class UserLoginActivity extends BaseSwipeBackActivity<UserConstract.UsetLoginpresenter> implements UserConstract.UserLoginView, View.OnClickListener {
    @ViewInject(R.id.rl_left_back)//返回
    private RelativeLayout rl_left_back;
    @ViewInject(R.id.line_gr_login)//个人下划线
    private View line_gr_login;
    @ViewInject(R.id.line_fr_login)//企业下划线
    private View line_fr_login;
    @ViewInject(R.id.ll_gr_login)//个人登录
    private LinearLayout ll_gr_login;
    @ViewInject(R.id.ll_fr_login)//企业登录
    private LinearLayout ll_fr_login;
    @ViewInject(R.id.txt_gr_login)//个人登录
    private TextView txt_gr_login;
    @ViewInject(R.id.txt_fr_login)//企业登录
    private TextView txt_fr_login;
    @ViewInject(R.id.ed_login_name)//用户名/手机号
    private ContainsEmojiEditText ed_login_name;
    @ViewInject(R.id.ed_login_pwd)//密码
    private ContainsEmojiEditText ed_login_pwd;
    @ViewInject(R.id.img_pwd_kj)//密码可见按钮
    private ImageView img_pwd_kj;
    @ViewInject(R.id.btn_user_login)//登录
    private Button btn_user_login;
    @ViewInject(R.id.txt_register)//注册
    private TextView txt_register;
    @ViewInject(R.id.txt_forget_pwd)//忘记密码
    private TextView txt_forget_pwd;
    @ViewInject(R.id.ll_other_login)//其他登录方式
    private LinearLayout ll_other_login;
    @ViewInject(R.id.ll_ali_login)//支付宝
    private LinearLayout ll_ali_login;
    @ViewInject(R.id.ll_ca_login)//ca
    private LinearLayout ll_ca_login;
    /**
     * Holds the dialog most recently created by showDialog; userLoginSuccess and toastMsg dismiss
     * it when it is set.
     */
    private WaitDialog mProgressDialog;
    /**
     * 0 means the password is masked and 1 means it is shown; only the eye icon click changes it,
     * and that click swaps the icon image at the same time.
     */
    private int flag = 0;//密码可见情况
    /**
     * "1" for personal login, "2" for enterprise; it is sent to presenter.userLogin and appended
     * to the password recovery page query, so switching tabs changes both.
     */
    private String userType = "1";//登录方式
    /**
     * A non-empty value marks a launch that expects a result, and it picks the result code set on
     * successful login.
     */
    private  String from = "";//是否登陆跳转

    @Override
    public void setPresenter() {
        presenter = new UserLoginPresenter(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.user_login_activity;
    }

    @Override
    protected void initView() {
        rl_left_back.setOnClickListener(this);
        ll_gr_login.setOnClickListener(this);
        ll_fr_login.setOnClickListener(this);
        img_pwd_kj.setOnClickListener(this);
        btn_user_login.setOnClickListener(this);
        txt_register.setOnClickListener(this);
        txt_forget_pwd.setOnClickListener(this);
        ll_ali_login.setOnClickListener(this);
        ll_ca_login.setOnClickListener(this);
    }

    @Override
    protected void initData() {
         // getStringExtra returns null when the caller put no extra, so from is not guaranteed to
         // be non-null after this.
         from = getIntent().getStringExtra("from");
    }

    /**
     * 跳转方法
     */
    public static void intentActivity(Activity activity, String from) {
        // A non-empty from uses startActivityForResult with request code 2, so the caller receives
        // the code set in userLoginSuccess; otherwise the screen is started without a result being
        // delivered back.
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra("from",from);
        if (!StringUtils.isEmpty(from)){
            activity.startActivityForResult(intent,2);
        }else{
            activity.startActivity(intent);
        }

    }

    /**
     * 用户名
     */
    @Override
    public String getLoginName() {
        // The presenter reads this when it builds the login request; the text is returned exactly
        // as typed, without trimming.
        return ed_login_name.getText().toString();
    }

    /**
     * 密码
     */
    @Override
    public String getLoginPwd() {
        return ed_login_pwd.getText().toString();
    }

    /**
     * 登录成功
     */
    @Override
    public void userLoginSuccess() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ToastUtils.showShort("登录成功");
        // Result code -2 is set for a launch with a non-empty from and -1 (Activity.RESULT_OK)
        // otherwise, so a caller that used intentActivity with from "x" sees -2 under request code
        // 2.
        if (!StringUtils.isEmpty(from)){
            setResult(-2);
        }else{
            setResult(-1);
        }
        finish();
    }

    /**
     * 弹提示
     */
    @Override
    public void toastMsg(String msg) {
        // A message from the presenter also closes the waiting dialog; an empty message closes the
        // dialog but shows no toast.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (!StringUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }

    /**
     * 等待框
     */
    @Override
    public void showDialog() {
        // Each call creates a new dialog and replaces the stored reference.
        mProgressDialog = new WaitDialog(this);
        mProgressDialog.setContent("登录中...");
        mProgressDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every action below is skipped while DoubleClickUtils.isDoubleClick returns true, which
        // keeps a quick second tap from, for example, sending a second login request.
        if(!DoubleClickUtils.isDoubleClick()){
            switch (v.getId()) {
                case R.id.rl_left_back://返回
                    finish();
                    break;
                case R.id.ll_gr_login://个人登录
                    // Personal tab: highlight it, show the register link and the other login
                    // options, and ask for a user name or phone number.
                    userType = "1";
                    txt_gr_login.setTextColor(getResources().getColor(R.color.app_main_color));
                    line_gr_login.setVisibility(View.VISIBLE);
                    txt_fr_login.setTextColor(getResources().getColor(R.color.text_color_666));
                    line_fr_login.setVisibility(View.INVISIBLE);
                    txt_register.setVisibility(View.VISIBLE);
                    ll_other_login.setVisibility(View.VISIBLE);
                    ed_login_name.setHint("请输入用户名/手机号");
                    break;
                case R.id.ll_fr_login://企业登录
                    // The enterprise tab hides registration and the other login options and asks
                    // for a user name only; userType "2" then applies to both login and password
                    // recovery.
                    userType = "2";
                    txt_gr_login.setTextColor(getResources().getColor(R.color.text_color_666));
                    line_gr_login.setVisibility(View.INVISIBLE);
                    txt_fr_login.setTextColor(getResources().getColor(R.color.app_main_color));
                    line_fr_login.setVisibility(View.VISIBLE);
                    txt_register.setVisibility(View.GONE);
                    ll_other_login.setVisibility(View.GONE);
                    ed_login_name.setHint("请输入用户名");
                    break;
                case R.id.img_pwd_kj://密码可见按钮
                    // Changing the input type can move the caret, so its position is saved here
                    // and restored after the switch.
                    int index = ed_login_pwd.getSelectionStart();//获取光标所在位置
                    if (flag == 0) {//显示密码
                        ed_login_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        img_pwd_kj.setImageDrawable(getResources().getDrawable(R.mipmap.user_login_pwd_kj));
                        flag = 1;
                    } else {//隐藏密码
                        ed_login_pwd.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                        img_pwd_kj.setImageDrawable(getResources().getDrawable(R.mipmap.user_login_pwd_bkj));
                        flag = 0;
                    }
                    ed_login_pwd.setSelection(index);//恢复光标位置
                    break;
                case R.id.btn_user_login://用户登录
                    // The presenter pulls the name and password back through getLoginName and
                    // getLoginPwd; only the account type is passed in.
                    presenter.userLogin(userType);
                    break;
                case R.id.txt_register:
                    // Registration always opens with userType=1, which matches the link being
                    // visible only on the personal tab.
                    String registerUrl = "https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/perregister.html?userType=1";
                    HBWebViewActivity.intentActivity(this,registerUrl,"用户注册","0","0");
                    break;
                case R.id.txt_forget_pwd:
                    String forgetPwdUrl = "https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/perfindpwd.html?userType=" + userType;
                    HBWebViewActivity.intentActivity(this,forgetPwdUrl,"密码找回","0","0");
                    break;
                case R.id.ll_ali_login:
                    presenter.aliRealName(this);
                    break;
                case R.id.ll_ca_login:
                    CAAuthListActivity.intentActivity(this);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login follows only when the result has request code 100, result code 200 and a
        // non-empty uuid extra; any other result is ignored.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            //uuid返回后登录
            String uuid = data.getStringExtra("uuid");
            if (!StringUtils.isEmpty(uuid)) {
                presenter.userLoginByUUID(uuid);
            }
        }
    }



}
