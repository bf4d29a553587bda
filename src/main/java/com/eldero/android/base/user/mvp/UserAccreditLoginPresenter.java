/*
 * Forwards an accredit login with openid and scene to UserModel and maps its callback onto the
 * view: success calls accreditLoginSuccess, and failure shows the message through toastMsg.
 */
package com.eldero.android.base.user.mvp;

import com.eldero.android.platform.base.BasePresenterImp;

/**
 * @description 授权登录
 */
public class UserAccreditLoginPresenter extends BasePresenterImp<UserConstract.UserAccreditLoginView> implements UserConstract.UserAccreditLoginPresenter {
    private UserModel model;

    public UserAccreditLoginPresenter() {
        model = new UserModel();
    }

    @Override
    public void accreditLogin(String openid, String scene) {
        model.accreditLogin(openid, scene, new UserConstract.AccreditLoginCallback() {
            @Override
            public void successBack() {
                view.accreditLoginSuccess();
            }

            @Override
            public void failBack(String msg) {
                view.toastMsg(msg);
            }
        });
    }
}
