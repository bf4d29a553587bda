/*
 * Connects the information list screen to InfoListModel: cached rows are shown synchronously, and
 * refresh and load-more requests go to the server with their results routed to separate view
 * methods. Every view call is guarded by a null check on the inherited view, since network replies
 * arrive later.
 */
package com.eldero.android.base.infolist.mvp;

import com.eldero.android.platform.base.BasePresenterImp;

import java.util.List;

public class InfoListPresenter extends BasePresenterImp<InfoListConstract.View> implements InfoListConstract.Presenter {
    private InfoListModel mInfoListModel;
    public InfoListPresenter() {
        mInfoListModel = new InfoListModel();
    }

    @Override
    public void queryInfoList(String resourceid, int len) {
        // Nothing is shown when the cache read fails or returns no rows, so the view keeps what it
        // had.
        List<InfoListEntity.InfoEntity> list = mInfoListModel.queryInfoList(resourceid, len);
        if (list != null && list.size() > 0 && view != null) {
            view.showLocalList(list);
        }
    }

    @Override
    public void requestRefresh(String resourceid, int count) {
        // Empty max, min and top ids with request type 1 make this a refresh, which replaces the
        // model's cached rows for the resource.
        mInfoListModel.requestInfoList(resourceid,"","","",1, count, new InfoListConstract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<InfoListEntity.InfoEntity> infoList) {
                if (view != null) {
                    view.showRefreshList(infoList);
                }
            }

            @Override
            public void requestDetailSuccess(InfoListEntity.InfoEntity entity) {

            }

            @Override
            public void requestFailed(String msg) {
                if (view != null) {
                    view.showRefreshError();
                }
            }
        });
    }

    @Override
    public void requestMore(String resourceid, String maxid, String minid, String topid, int requesttype, int count) {
        // Request type 2 makes the model return the page without writing it to the cache.
        mInfoListModel.requestInfoList(resourceid,maxid,minid,topid,2, count, new InfoListConstract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<InfoListEntity.InfoEntity> infoList) {
                if (view != null) {
                    view.showMoreInfoList(infoList);
                }
            }

            @Override
            public void requestDetailSuccess(InfoListEntity.InfoEntity entity) {

            }

            @Override
            public void requestFailed(String msg) {
                if (view != null) {
                    view.showMoreError();
                }
            }
        });
    }
}
