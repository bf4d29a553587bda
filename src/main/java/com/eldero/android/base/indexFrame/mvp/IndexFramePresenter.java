/*
 * Connects IndexFrameModel to the view inherited from BasePresenterImp. Stored channels are shown
 * with isFullFresh false. Fetched channels are shown with true. A failed fetch shows a toast and
 * then the empty state. getUser is passed straight to UserModel.
 */
package com.eldero.android.base.indexFrame.mvp;

import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.base.user.mvp.UserModel;
import com.eldero.android.platform.base.BasePresenterImp;

import java.util.List;

public class IndexFramePresenter extends BasePresenterImp<IndexFrameContract.View> implements IndexFrameContract.Presenter {

    private IndexFrameModel mIndexFrameModel;
    private UserModel userModel;

    public IndexFramePresenter(){
        mIndexFrameModel = new IndexFrameModel();
        userModel = new UserModel();
    }

    @Override
    public void getChannelsList() {
        mIndexFrameModel.getChannelsList(new IndexFrameContract.GetDataCallback() {
            @Override
            public void onDataLoaded(List<IndexFrameEntity.ChannelsBean> data) {
                view.showChannelsList(data,false);
            }
            @Override
            public void onDataNotAvailable() { }
        });
    }

    @Override
    public void requestChannelsList() {
        mIndexFrameModel.requestChannels(new IndexFrameContract.RequestDataCallback() {
            @Override
            public void requestNewData(List<IndexFrameEntity.ChannelsBean> data) {
                view.showChannelsList(data,true);
            }

            @Override
            public void requestFailed(String msg) {
                // The toast comes before showNoChannelsList, so the error text appears even when
                // the view switches to its empty layout.
                view.showToast(msg);
                view.showNoChannelsList();
            }
        });
    }

    @Override
    public UserEntity getUser() {
        return userModel.getUser();
    }
}
