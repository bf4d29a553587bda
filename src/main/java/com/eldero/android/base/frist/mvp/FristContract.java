/*
 * Declares the home page's view and presenter interfaces: the presenter's get* methods read lists
 * held by the models and its request* methods fetch them, and the view receives the resulting
 * column and info lists through its show* methods, plus a toast for failure messages and a flag
 * for one section.
 */
package com.eldero.android.base.frist.mvp;

import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.infolist.mvp.InfoListEntity;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;

import java.util.List;

public class FristContract {
    public interface View extends BaseView {
        /**
         * The three column show* methods receive null from the presenter when the model reports no
         * data, so they must accept it.
         */
        void showFristColumn(List<ColumnEntity.ResourceEntity> columnlist);
        void showGovTools(List<ColumnEntity.ResourceEntity> columnlist);
        void showGovServices(List<ColumnEntity.ResourceEntity> columnlist);
        void showBannerInfo(List<InfoListEntity.InfoEntity> infolist);
        void showNoticeInfo(List<InfoListEntity.InfoEntity> infolist);
        void showToast(String msg);
        void showxz(boolean isShow);
    }
    public interface Presenter extends BasePresenter<View> {
        void requestFristColumnList(String parid);
        void getFristColumnList(String parid);
        void getGovToolList(String parid);
        void getSiteIndex(String parid,String sitename);
        void getSiteIndex(String parid);
        void requestGovServiceList(String parid);
        void getGovServiceClass(String parid);
        void requestBannerInfoList(String parid);
        void getBannerInfoList(String parid);
        void requestNoticeInfoList(String parid);
        void getNoticeInfoList(String parid);
        void getchiled(String parid);
    }
}
