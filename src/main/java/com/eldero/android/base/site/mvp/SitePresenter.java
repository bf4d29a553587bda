/*
 * Turns column data into the lists the site view shows. Each list method queries ColumnModel,
 * reshapes the result and passes it to the view in a single call. getLocMsg instead goes through
 * SiteModel, whose callback reaches the view once a fix arrives. The SiteModel is built in the
 * constructor, so its location client is already configured when the presenter exists.
 */
package com.eldero.android.base.site.mvp;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.column.ColumnModel;
import com.eldero.android.platform.base.BasePresenterImp;

import java.util.ArrayList;
import java.util.List;

public class SitePresenter extends BasePresenterImp<SiteConstract.View> implements SiteConstract.Presenter {

    public SiteModel siteModel;
    private ColumnModel columnModel;

    public SitePresenter(Context mContext) {
        this.siteModel = new SiteModel(mContext);
        this.columnModel = new ColumnModel();
    }

    @Override
    public void getCitySite(String parid) {

        List<ColumnEntity.ResourceEntity> list = columnModel.getColumnList(parid);
        view.showCitySite(list);

    }

    @Override
    public void getCountySite(List<ColumnEntity.ResourceEntity>list) {

        // Builds one flat list in which each parent that has children is followed by those
        // children. For example, city A with counties a1 and a2 plus city B with none gives [A,
        // a1, a2].
        List<ColumnEntity.ResourceEntity> countyList = new ArrayList<>();
        for(ColumnEntity.ResourceEntity entity:list){
            // Every parent in the caller's list is marked istop "1", including parents later
            // skipped for having no children.
            entity.setIstop("1");
            List<ColumnEntity.ResourceEntity> sonList = columnModel.getColumnList(entity.getResourceId());
            if(sonList!= null && sonList.size()>0){
                countyList.add(entity);
                countyList.addAll(sonList);
            }
        }
        view.showSiteCounty(countyList);
    }

    @Override
    public void getCoutySites(List<ColumnEntity.ResourceEntity> list) {
        // Parents and their child lists are kept in two parallel lists. Parents without children
        // are left out of both, so the indices stay aligned.
        List<List<ColumnEntity.ResourceEntity> > lists = new ArrayList<>();
        List<ColumnEntity.ResourceEntity> parList = new ArrayList<>();
        for(ColumnEntity.ResourceEntity entity:list){
            List<ColumnEntity.ResourceEntity> sonList = columnModel.getColumnList(entity.getResourceId());
            if(sonList!= null && sonList.size()>0){
                parList.add(entity);
                lists.add(sonList);
            }
        }
        view.showSiteCounties(parList,lists);
    }

    @Override
    public void findCityByKey(List<ColumnEntity.ResourceEntity> list,String key) {

        // Gathers the keyword matches under every given parent into one list. The parents
        // themselves are not added.
        List<ColumnEntity.ResourceEntity> searchList = new ArrayList<>();
        for(ColumnEntity.ResourceEntity entity:list){
            List<ColumnEntity.ResourceEntity> sonList = columnModel.findColumnForKey(entity.getResourceId(),key);
            if(sonList!= null && sonList.size()>0){
                searchList.addAll(sonList);
            }
        }
        view.showSearchSite(searchList);
    }

    @Override
    public void getLocMsg() {
        siteModel.onStart(new SiteConstract.GetDataCallback() {
            @Override
            public void locMsgSuccess(AMapLocation aMapLocation) {
                view.showLocSite(aMapLocation);
            }
        });
    }
}
