/*
 * The MVP contract for the index frame's channel list. The view shows channels or an empty state
 * and can show a toast. The presenter loads stored or fresh channels and returns the user. Two
 * package-private callbacks carry results from the model to the presenter: one for the database
 * read and one for the network request.
 */
package com.eldero.android.base.indexFrame.mvp;

import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;

import java.util.List;

public class IndexFrameContract {

    public interface View extends BaseView {

        /**
         * isFullFresh tells the view where the list came from: the presenter passes false for
         * stored rows and true for a network result.
         */
        void showChannelsList(List<IndexFrameEntity.ChannelsBean> data,boolean isFullFresh);
        void showNoChannelsList();
        void showToast(String msg);
    }

    public interface Presenter extends BasePresenter<IndexFrameContract.View> {
        void  getChannelsList();
        void requestChannelsList();
        UserEntity getUser();

    }
    interface GetDataCallback {
        void onDataLoaded(List<IndexFrameEntity.ChannelsBean> data);
        void onDataNotAvailable();
    }
    interface RequestDataCallback{
        void requestNewData(List<IndexFrameEntity.ChannelsBean> data);
        void requestFailed(String msg);
    }
}
