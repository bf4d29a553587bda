package com.eldero.android.base.infolist.mvp;

import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;

import java.util.List;

/**
 * Contract of the info list screen and the callback of InfoListModel.
 */
public class InfoListConstract {
    public interface View extends BaseView {
        void showLocalList(List<InfoListEntity.InfoEntity> list);

        void showRefreshList(List<InfoListEntity.InfoEntity> list);

        void showMoreInfoList(List<InfoListEntity.InfoEntity> list);

        void showRefreshError();

        void showMoreError();
    }

    public interface Presenter extends BasePresenter<View> {
        void queryInfoList(String resourceid, int len);

        void requestRefresh(String resourceid, int count);

        void requestMore(String resourceid, String maxid, String minid, String topid, int requesttype, int count);
    }

    public interface RequestDataCallback {
        void requestSuccessed(List<InfoListEntity.InfoEntity> infoList);

        void requestDetailSuccess(InfoListEntity.InfoEntity infoEntity);

        void requestFailed(String msg);
    }
}
