/*
 * Declares the contract for the site-selection screen. The presenter builds city, county and
 * keyword-search lists from column data, and gets a location fix, and hands each result to the
 * matching view method. GetDataCallback carries a location fix from the model to the presenter.
 */
package com.eldero.android.base.site.mvp;

import com.amap.api.location.AMapLocation;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.platform.base.BasePresenter;
import com.eldero.android.platform.base.BaseView;

import java.util.List;

public class SiteConstract {
    public interface Presenter extends BasePresenter<View> {
        void getCitySite(String parid);
        void getCountySite(List<ColumnEntity.ResourceEntity> list);
        void getCoutySites(List<ColumnEntity.ResourceEntity> list);
        void findCityByKey(List<ColumnEntity.ResourceEntity> list,String key);
        void getLocMsg();

    }

    public interface View extends BaseView {
        void showCitySite( List<ColumnEntity.ResourceEntity> list);
        void showSiteCounty(List<ColumnEntity.ResourceEntity> list);
        /**
         * columnlists holds parent entries, and columnlist holds their child lists at the same
         * index, as getCoutySites builds them.
         */
        void showSiteCounties( List<ColumnEntity.ResourceEntity> columnlists,List<List<ColumnEntity.ResourceEntity>> columnlist);
        void showSearchSite(List<ColumnEntity.ResourceEntity> list);
        void showLocSite(AMapLocation aMapLocation);


    }

    public interface GetDataCallback{
        void locMsgSuccess(AMapLocation aMapLocation);
    }
}
