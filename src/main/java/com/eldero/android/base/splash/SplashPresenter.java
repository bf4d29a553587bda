/*
 * Passes the splash view's requests to SplashModel and relays the model's callbacks to the view.
 * requestSplash sends a fetched entity to showSplash and each picture update to showPic. getPicUrl
 * relays only the cached picture, and cancleRequest aborts the pending fetch. Failures produce no
 * view call, so the view keeps what it last showed.
 */
package com.eldero.android.base.splash;

import com.eldero.android.platform.base.BasePresenterImp;

class SplashPresenter extends BasePresenterImp<SplashConstract.View> implements SplashConstract.Preserent {

    private SplashModel mSplashModel;

    SplashPresenter() {
        this.mSplashModel = new SplashModel();
    }

    @Override
    public void requestSplash() {
        mSplashModel.requestSplash(new SplashConstract.RequestCallback() {
            @Override
            public void requestSuccessed(SplashEntity splashEntity) {
                view.showSplash(splashEntity);
            }

            @Override
            public void requestFailed() {

            }

            //启动页是否下载
            @Override
            public void imageUpdate(String picUrl,boolean isUpdate) {
                view.showPic(picUrl,isUpdate);
            }
        });
    }

    @Override
    public void getPicUrl() {

        mSplashModel.getPicUrl(new SplashConstract.RequestCallback() {
            @Override
            public void requestSuccessed(SplashEntity splashEntity) {

            }

            @Override
            public void requestFailed() {

            }

            //启动页是否下载
            @Override
            public void imageUpdate(String picUrl,boolean isUpdate) {
                // Here isUpdate arrives as false, since getPicUrl only reports the picture read
                // from the cache.
                view.showPic(picUrl,isUpdate);
            }
        });
    }

    @Override
    public void cancleRequest() {
        mSplashModel.cancelRequest();
    }
}
