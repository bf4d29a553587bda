/*
 * Loads the home page's columns and info lists from ColumnModel and InfoListModel and pushes them
 * to the attached view. The get* methods read through the models' query and list calls and show
 * the result at once. The request* methods call the models' request calls and, on success, either
 * re-run the matching get* read or hand the returned list straight to the view. Every failure
 * message is shown as a toast. Site selection and the child-column scan also store values in
 * SPUtils preferences under fixed keys.
 */
package com.eldero.android.base.frist.mvp;

import com.fenghj.android.utilslibrary.SPUtils;
import com.eldero.android.base.column.ColumnContract;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.column.ColumnModel;
import com.eldero.android.base.infolist.mvp.InfoListConstract;
import com.eldero.android.base.infolist.mvp.InfoListEntity;
import com.eldero.android.base.infolist.mvp.InfoListModel;
import com.eldero.android.config.BaseConfig;
import com.eldero.android.platform.base.BasePresenterImp;

import java.util.ArrayList;
import java.util.List;

public class FristPresenter extends BasePresenterImp<FristContract.View> implements FristContract.Presenter {

    /**
     * One instance of each model serves every method of this presenter.
     */
    private ColumnModel columnModel = new ColumnModel();
    private InfoListModel infoListModel = new InfoListModel();

    @Override
    public void requestFristColumnList(String parid) {
        // The callback's list is ignored: on success the column is re-read through
        // getFristColumnList, so the view is always filled from queryCates.
        columnModel.requestCates(parid, new ColumnContract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<ColumnEntity.ResourceEntity> list) {
                getFristColumnList(parid);
            }

            @Override
            public void requestFailed(String msg) {
                view.showToast(msg);
            }
        });
    }

    @Override
    public void getFristColumnList(String parid) {
        columnModel.queryCates(parid, new ColumnContract.GetDataCallback() {
            @Override
            public void onDataLoaded(List<ColumnEntity.ResourceEntity> list) {
                view.showFristColumn(list);
            }

            @Override
            public void onDataNotAvailable() {
                // A null list tells the view that no column data exists.
                view.showFristColumn(null);
            }
        });
    }

    @Override
    public void getGovToolList(String parid) {
        columnModel.queryCates(parid, new ColumnContract.GetDataCallback() {
            @Override
            public void onDataLoaded(List<ColumnEntity.ResourceEntity> list) {
                view.showGovTools(list);
            }

            @Override
            public void onDataNotAvailable() {
                view.showGovTools(null);
            }
        });
    }

    @Override
    public void getSiteIndex(String parid, String sitename) {
        // Nothing happens when no column matches the site name.
        ColumnEntity.ResourceEntity entity = columnModel.getSiteColumn(parid,sitename);
        if(entity != null){
            String spec = entity.getSpec();
            // spec 格式：webid_siteid_citycode
            String[] splitspec = spec.split("_");
            // At least three parts are needed: for spec "a_b_c" webid is a, siteid b and citycode
            // c, while "a_b" is ignored and nothing is stored.
            if(splitspec.length > 2){
                String webid = splitspec[0];
                String siteid = splitspec[1];
                String citycode = splitspec[2];
                SPUtils.init().put("webid",webid);
                SPUtils.init().put("siteid",siteid);
                SPUtils.init().put("sitename",sitename);
                SPUtils.init().put("citycode",citycode);
                // The site id becomes the parent for the service lists: the stored classes are
                // shown first, and requestGovServiceList shows them again once its request
                // succeeds.
                getGovServiceClass(siteid);
                requestGovServiceList(siteid);
            }
        }
    }

    @Override
    public void getSiteIndex(String parid) {
        // Runs the same two steps as the site-name variant, but with the given id and without
        // touching preferences.
        getGovServiceClass(parid);
        requestGovServiceList(parid);
    }

    @Override
    public void requestGovServiceList(String parid) {
        columnModel.requestCates(parid, new ColumnContract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<ColumnEntity.ResourceEntity> list) {
                // Re-runs getGovServiceClass instead of using the callback list, because the shown
                // list is assembled from two levels of columns.
                getGovServiceClass(parid);
            }

            @Override
            public void requestFailed(String msg) {
                view.showToast(msg);
            }
        });
    }

    @Override
    public void getGovServiceClass(String parid) {
        List<ColumnEntity.ResourceEntity> allList = new ArrayList<>();
        List<ColumnEntity.ResourceEntity> classList;
        //找到每个分类下的子栏目，合并成一个列表
        classList = columnModel.getColumnList(parid,"201");
        if(classList != null){
            for(ColumnEntity.ResourceEntity entity : classList){
                List<ColumnEntity.ResourceEntity> sonList = columnModel.getColumnList(entity.getResourceId());
                if(sonList != null && sonList.size() > 0){
                    allList.addAll(sonList);
                }
            }
            // An empty class list still sends an empty, non-null list.
            view.showGovServices(allList);
        }else{
            view.showGovServices(null);
        }
    }

    @Override
    public void requestBannerInfoList(String parid) {
        // Asks for page 1 with BANNER_COUNT entries and the three string filters left empty; the
        // result goes straight to the view without a get* re-read.
        infoListModel.requestInfoList(parid, "", "", "", 1, BaseConfig.BANNER_COUNT, new InfoListConstract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<InfoListEntity.InfoEntity> infolist) {
                view.showBannerInfo(infolist);
            }

            // Detail results are not used by this list request.
            @Override
            public void requestDetailSuccess(InfoListEntity.InfoEntity infoEntity) {

            }

            @Override
            public void requestFailed(String msg) {
                view.showToast(msg);
            }
        });
    }

    @Override
    public void getBannerInfoList(String parid) {
        List<InfoListEntity.InfoEntity> list = infoListModel.queryInfoList(parid, BaseConfig.BANNER_COUNT);
        view.showBannerInfo(list);
    }

    @Override
    public void requestNoticeInfoList(String parid) {
        // Makes the same request as for banners, but sized by LIST_COUNT.
        infoListModel.requestInfoList(parid, "", "", "", 1, BaseConfig.LIST_COUNT, new InfoListConstract.RequestDataCallback() {
            @Override
            public void requestSuccessed(List<InfoListEntity.InfoEntity> infolist) {
                view.showNoticeInfo(infolist);
            }

            @Override
            public void requestDetailSuccess(InfoListEntity.InfoEntity infoEntity) {

            }

            @Override
            public void requestFailed(String msg) {
                view.showToast(msg);
            }
        });
    }

    @Override
    public void getNoticeInfoList(String parid) {
        List<InfoListEntity.InfoEntity> list = infoListModel.queryInfoList(parid, BaseConfig.LIST_COUNT);
        view.showNoticeInfo(list);
    }

    @Override
    public void getchiled(String parid) {
        // Scans the children of the parent: any row with inventtype 205 turns on the xz flag, and
        // a row with spec banner marks the banner column.
        List<ColumnEntity.ResourceEntity> list = columnModel.getColumnList(parid);
        boolean isxz = false;
        boolean isbanner = false;
        String bclunid = "";
        if(list != null){
            if(list.size()>0){
                for(int i=0;i<list.size();i++){
                    ColumnEntity.ResourceEntity columnlist = list.get(i);
                    String type = columnlist.getInventtype();
                    if(type.equals("205")){
                        isxz = true;
                    }
                    String spec = columnlist.getSpec();

                    // Until a banner row is seen, each row clears bannlistid. Once one is found,
                    // later rows leave it alone, but a later banner row overwrites both the stored
                    // id and bclunid, so the last banner wins.
                    if(spec.equals("banner")){
                        isbanner = true;
                        bclunid = columnlist.getResourceId();
                        SPUtils.init().put("bannlistid",bclunid);
                    }else if(!isbanner){
                        SPUtils.init().put("bannlistid","");
                    }
                }
            }else{
                // With a non-null but empty list the id is cleared and the banner request falls
                // back to the firstbanner preference.
                SPUtils.init().put("bannlistid","");
            }

            view.showxz(isxz);
            if(isbanner){
                requestBannerInfoList(bclunid);
            }else {
                requestBannerInfoList(SPUtils.init().get("firstbanner","").toString());
            }
        }else{
            // A null list leaves bannlistid as it was.
            view.showxz(false);
            requestBannerInfoList(SPUtils.init().get("firstbanner","").toString());
        }
    }
}
