/*
 * Loads the information list for one resource, either from the local database cache or from the
 * server over HTTP GET, and fetches a single entry's detail. Network results go back through
 * InfoListConstract.RequestDataCallback: requestSuccessed or requestFailed for lists, and
 * requestDetailSuccess or requestFailed for details. A refresh (request type 1) replaces the
 * cached rows marked "c" for the resource, and other request types leave the cache untouched. The
 * flag from each list response is kept in shared preferences per resource and sent back with the
 * next list request for that resource.
 */
package com.eldero.android.base.infolist.mvp;

import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.UtilsInit;
import com.eldero.android.R;
import com.eldero.android.application.MyApplication;
import com.eldero.android.config.BaseRequestUrl;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * desc   : 信息列表model层
 */

public class InfoListModel {
    /**
     * Database handle taken from the application; both the cache read and the refresh write go
     * through it.
     */
    private DbManager mDbManager;
    public InfoListModel(){
        mDbManager = MyApplication.getDb();
    }
    /**
     * Reads the cached rows for the resource that carry mark "c", ordered by topid descending
     * (true is the descending flag) and then orderid ascending, at most len rows. A DbException is
     * printed and null is returned, so callers must handle null as well as an empty list.
     */
    public List<InfoListEntity.InfoEntity> queryInfoList(String resourceid, int len) {
        List<InfoListEntity.InfoEntity> list = null;

        try {
            list = mDbManager.selector(InfoListEntity.InfoEntity.class).where("resourceid", "=", resourceid)
                    .and("mark", "=", "c").orderBy("topid", true).orderBy("orderid", false).limit(len).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void requestInfoList(String resourceid, String maxid, String minid, String topid, final int requesttype, int count, final InfoListConstract.RequestDataCallback callback){
        String infolisturl = "";
        // Flag from the previous response for this resource; "-1" is sent when none has been
        // stored yet.
        final String oldflag = SPUtils.init().getString("infolist_" + resourceid, "-1");
        infolisturl = BaseRequestUrl.getInstance().getUrlInfo(resourceid, maxid, minid, topid, oldflag, requesttype, count);
        RequestParams params = new RequestParams(infolisturl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                InfoListParserJson infoParser = new InfoListParserJson();
                List<InfoListEntity> infoListEntities = infoParser.parserInfo(s);
                // A body that parses to nothing is answered as a failure.
                if (infoListEntities != null && infoListEntities.size() > 0) {
                    // Only the first group's flag is stored, and it is stored before any database
                    // work, so it persists even if caching then fails.
                    SPUtils.init().put("infolist_" + resourceid, infoListEntities.get(0).getFlag());
                    List<InfoListEntity.InfoEntity> infoList = new ArrayList<>();
                    // Makes the old cache be deleted once per response, just before the first
                    // non-empty group is saved; without it each later group would wipe the groups
                    // saved before it. For example, a refresh returning groups of 5 and 3 entries
                    // runs the delete once, and 8 rows end up cached and returned.
                    boolean cleared = false;
                    for (InfoListEntity infoListEntity : infoListEntities) {
                        List<InfoListEntity.InfoEntity> infoEntities = infoListEntity.getInfo();
                        if (infoEntities.size() > 0 && requesttype == 1) {
                            try {
                                if (!cleared) {
                                    mDbManager.delete(InfoListEntity.InfoEntity.class,
                                            WhereBuilder.b().and("resourceid", "=", resourceid).and("mark", "=", "c"));
                                    cleared = true;
                                }
                                mDbManager.save(infoEntities);
                            } catch (DbException e) {
                                // A database failure is only printed; the entries are still added
                                // to infoList and passed to the callback.
                                e.printStackTrace();
                            }
                        }
                        // Every group is returned whatever the request type; only type 1 writes to
                        // the cache.
                        infoList.addAll(infoEntities);
                    }
                    callback.requestSuccessed(infoList);
                } else {
                    callback.requestFailed(UtilsInit.getContext().getString(R.string.net_error));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.requestFailed(UtilsInit.getContext().getString(R.string.net_error));
            }

            // Cancellation and completion do nothing, so a cancelled request reaches neither
            // callback method.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    public void requestInfoDetail(final String resourceid, final String titleId, final InfoListConstract.RequestDataCallback callback){
        String detailurl = BaseRequestUrl.getInstance().getInfoDetailUrl(titleId, resourceid);
        RequestParams params = new RequestParams(detailurl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                InfoListParserJson infoParser = new InfoListParserJson();
                // The parsed entity is handed on without the emptiness check that the list request
                // makes.
                InfoListEntity.InfoEntity infoEntity = infoParser.parserInfodetail(s);
                callback.requestDetailSuccess(infoEntity);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.requestFailed(UtilsInit.getContext().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
