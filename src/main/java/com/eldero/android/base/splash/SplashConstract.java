package com.eldero.android.base.splash;

import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;

/**
 * Contract of the launch screen: its view, presenter and the model's callback.
 */
public class SplashConstract {
    public interface View extends BaseView {
        void showPic(String picUrl, boolean isUpdate);

        void showSplash(SplashEntity splashEntity);
    }

    public interface Preserent extends BasePresenter<View> {
        void requestSplash();

        void getPicUrl();

        void cancleRequest();
    }

    public interface RequestCallback {
        void requestSuccessed(SplashEntity splashEntity);

        void requestFailed();

        void imageUpdate(String picUrl, boolean isUpdate);
    }
}
