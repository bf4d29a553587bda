/*
 * Connects the CA login screen to CAAuthModel. The presenter both serves the view and receives
 * model results, since it passes itself as the model's callback. View input is checked before
 * enrollment starts, and model results go straight back to the view.
 */
package com.eldero.android.base.user.mvp;

import android.content.Context;

import cn.com.talvevo.pnxclient.demo.SelectCertItem;

import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.platform.base.BasePresenterImp;

import java.util.List;

public class UserCaAuthPresenter extends BasePresenterImp<UserConstract.CAAuthLoginView> implements UserConstract.CAAuthLoginPresenter, UserConstract.caAuthCallback {
    private CAAuthModel authModel;

    public UserCaAuthPresenter(Context mContext) {
        // Created in the constructor, so the SDK setup inside CAAuthModel runs when the presenter
        // is built.
        authModel = new CAAuthModel(mContext, this);
    }

    @Override
    public void getCaAuthList() {
        authModel.getSupportList();
    }

    @Override
    public void requestLoginByAuthCode(SelectCertItem certItem, String pwd) {
        authModel.authCode(certItem, pwd);
    }

    @Override
    public void requestCaAuth(String pname, String mname, String cname) {
        String userName = view.getRealName();
        String identityNumber = view.getCard();
        String mobile = view.getPhone();
        String pwd = view.getPwd();
        // Checks run in the order name, ID number, password, phone. The first empty one shows its
        // toast and stops, so with both name and phone empty only the name message appears.
        if (StringUtils.isEmpty(userName)) {
            ToastUtils.showShort("姓名不能为空！");
        } else if (StringUtils.isEmpty(identityNumber)) {
            ToastUtils.showShort("身份证号不能为空！");
        } else if (StringUtils.isEmpty(pwd)) {
            ToastUtils.showShort("密码不能为空！");
        } else if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showShort("手机号不能为空！");
        } else {
            view.showDialog();
            // pname, mname and cname fill the areaId, areaName and accountId parameters, in that
            // order.
            authModel.requestCaAuthOne(userName, identityNumber, mobile, pwd, pname, mname, cname);
        }
    }

    @Override
    public void getCaAuthList(List<SelectCertItem> list) {
        view.showCaAuth(list);
    }

    @Override
    public void applySuccess() {
        view.applySuccess();
    }

    @Override
    public void applyFail() {
        // Every failure only dismisses the dialog; any message the user sees comes from a toast in
        // the model.
        view.dialogDismiss();
    }

    @Override
    public void authSuccess(String mess) {
        view.authSuccess(mess);
    }
}
