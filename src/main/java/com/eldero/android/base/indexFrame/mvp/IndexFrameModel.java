/*
 * Loads the channel list in two ways. One is a synchronous read of ChannelsBean rows from the
 * xUtils database that MyApplication supplies. The other is an asynchronous xUtils HTTP GET, whose
 * result replaces the stored rows before it reaches the callback. Results leave only through the
 * contract callbacks. The pending request is kept so that cancelRequest can stop it.
 */
package com.eldero.android.base.indexFrame.mvp;

import com.fenghj.android.utilslibrary.UtilsInit;
import com.eldero.android.R;
import com.eldero.android.application.MyApplication;
import com.eldero.android.config.BaseRequestUrl;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexFrameModel {
    private DbManager db;
    private Callback.Cancelable mCancelable;

    public IndexFrameModel(){
        db = MyApplication.getDb();
    }

    public void getChannelsList(final IndexFrameContract.GetDataCallback callback){
        try {
            // findAll may return null. A null list, an empty list and a DbException all lead to
            // onDataNotAvailable, so the callback never receives an empty list.
            List<IndexFrameEntity.ChannelsBean> data = db.selector(IndexFrameEntity.ChannelsBean.class).findAll();
            if (data != null&&data.size()>0){
                callback.onDataLoaded(data);
            }else{
                callback.onDataNotAvailable();
            }
        } catch (DbException e) {
            e.printStackTrace();
            callback.onDataNotAvailable();
        }
    }

    /**
     * 请求栏目数据
     * @param callback
     */
    public void requestChannels(final IndexFrameContract.RequestDataCallback callback){
        String url = BaseRequestUrl.getInstance().getChannleUrl();
        xRequestOnThread(url,callback);
    }
    /**
     * 使用xUtils子线程请求
     * @param url
     * @param callback
     */
    public void xRequestOnThread(String url, final IndexFrameContract.RequestDataCallback callback) {
        RequestParams params = new RequestParams(url);
        // Each call overwrites mCancelable, so cancelRequest can stop only the latest request.
        mCancelable = x.http().get(params, new Callback.CommonCallback<IndexFrameEntity>() {
            @Override
            public void onSuccess(IndexFrameEntity data) {
                try {
                    // Deleting before saving makes the table mirror the latest response. A
                    // DbException here is only logged, and the callback still gets the fresh list.
                    db.delete(IndexFrameEntity.ChannelsBean.class);
                    db.save(data.getChannels());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                callback.requestNewData(data.getChannels());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The message is always the localized net_error string, whatever the cause; ex is
                // not inspected.
                callback.requestFailed(UtilsInit.getContext().getString(R.string.net_error));
            }

            // A cancelled request calls neither requestNewData nor requestFailed.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
            }
        });
    }

    public void cancelRequest(){
        if (mCancelable != null){
            mCancelable.cancel();
        }
    }
}
