/*
 * Groups the view, presenter and callback interfaces for the user screens: login, real-name
 * status, user home, CA certificate login and accredit login. Views extend BaseView, presenters
 * extend BasePresenter typed by their view, and callback interfaces carry results from models back
 * to presenters. For the CA screen, UserCaAuthPresenter implements both CAAuthLoginPresenter and
 * caAuthCallback, and CAAuthModel calls the latter.
 */
package com.eldero.android.base.user.mvp;

import android.app.Activity;

import cn.com.talvevo.pnxclient.demo.SelectCertItem;

import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;

import java.util.List;

public class UserConstract {
    /**
     * 用户登录的接口
     */
    public interface UserLoginView extends BaseView {
        void userLoginSuccess();

        void showDialog();

        String getLoginName();

        String getLoginPwd();

        void toastMsg(String msg);
    }

    public interface UsetLoginpresenter extends BasePresenter<UserLoginView> {
        /**
         * 用户登录方法
         */
        void userLogin(String appid);

        /**
         * 根据uuid登录
         */
        void userLoginByUUID(String uuid);

        /**
         * 阿里实名相关方法
         */
        void aliRealName(Activity activity);
    }

    /**
     * Shared result callback for several UserModel requests. UserHomePresenter implements it anew
     * for each request and acts only in the method matching that request, leaving the others
     * empty.
     */
    public interface RequestUserLoginCallback {
        /**
         * 实名成功回调
         */
        void realnameSuccessBack();

        /**
         * 登录回调
         */
        void requestBack(String msg, UserEntity user);

        /**
         * 获取userticket回调
         */
        void requestTicket(String msg, String ticket);

        /**
         * 获取请求个人办事的
         */
        void requestDothing(String msg, List<UserDothing> list);
    }

    /**
     * 用户实名认证
     */
    public interface UserRealLavelView extends BaseView {
        /**
         * 初始化登录信息
         */
        void initUser(UserEntity user);
    }

    public interface UserRealLavelpresenter extends BasePresenter<UserRealLavelView> {
        /**
         * 获取登录信息，初始化实名信息
         */
        void getUser();

        /**
         * 阿里实名相关方法
         */
        void aliRealName(Activity activity);
    }

    /**
     * 用户首页
     */
    public interface UserHomeView extends BaseView {
        void showInteract(List<ColumnEntity.ResourceEntity> list);

        void showDothing(List<ColumnEntity.ResourceEntity> dothings);

        void showUserInfo(String ticket);

        void showUserDothingMsg(List<UserDothing> list);

        void initUser();
    }

    public interface UserHomePresenter extends BasePresenter<UserHomeView> {
        UserEntity getUserMSg();

        void loginout();

        void deleteDothing();

        /**
         * 请求栏目，成功后显示交易列表和办事列表
         */
        void requestUserColumn(String cid);

        /**
         * 获取所有栏目列表
         */
        void getUserColumnList(String cid);

        /**
         * 显示交易列表
         */
        void getInteractList(String cid);

        /**
         * 显示在办在线事项列表
         */
        void getDothingList(String cid);

        void requestUserTicket();

        void getDothingMSg();

        void reuqestDothingMsg();
    }

    /**
     * The getters supply the input read by UserCaAuthPresenter.requestCaAuth; showDialog and
     * dialogDismiss bracket the enrollment request.
     */
    public interface CAAuthLoginView extends BaseView {
        void showCaAuth(List<SelectCertItem> certItems);

        void applySuccess();

        void dialogDismiss();

        void authSuccess(String toke);

        String getRealName();

        String getCard();

        String getPhone();

        String getPwd();

        String getAddress();

        void showDialog();
    }

    public interface CAAuthLoginPresenter extends BasePresenter<CAAuthLoginView> {

        void getCaAuthList();

        void requestLoginByAuthCode(SelectCertItem certItem, String pwd);

        /**
         * The three arguments are passed on as area id, area name and account id to the first
         * enrollment request.
         */
        void requestCaAuth(String pname, String mname, String cname);
    }

    /**
     * Results reported by CAAuthModel. applyFail covers failures of both the enrollment and the
     * login steps.
     */
    public interface caAuthCallback {
        void getCaAuthList(List<SelectCertItem> certItemList);

        void applySuccess();

        void applyFail();

        /**
         * Receives the uuid returned by the login request.
         */
        void authSuccess(String haha);
    }

    /**
     * 授权登录回调
     */
    public interface AccreditLoginCallback {
        void successBack();

        /**
         * UserAccreditLoginPresenter shows this message as is through toastMsg.
         */
        void failBack(String msg);
    }

    public interface UserAccreditLoginView extends BaseView {
        void toastMsg(String msg);

        void accreditLoginSuccess();
    }

    public interface UserAccreditLoginPresenter extends BasePresenter<UserAccreditLoginView> {
        void accreditLogin(String openid, String scene);
    }
}
