/*
 * Reads column resource rows from the local xUtils database, filtered by channel id, parent id,
 * type, the "tj" spec or a name match, and also downloads column lists over HTTP to refresh that
 * cache. Every method shares the database handle taken from MyApplication; the request methods
 * also share a per-id flag in SPUtils, which is sent with each request and replaced by the flag in
 * the response. A download goes through ColumnResponseParser, which tags rows with the channel or
 * category id. It then deletes the rows carrying that id and saves the new ones, so later queries
 * read the fresh data.
 */
package com.eldero.android.base.column;

import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.UtilsInit;
import com.eldero.android.R;
import com.eldero.android.application.MyApplication;
import com.eldero.android.config.BaseRequestUrl;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ColumnModel {

    /**
     * Taken once when the model is built; every query and every cache write below goes through
     * this handle.
     */
    private DbManager db = MyApplication.getDb();


    /**
     * Sorts by orderid in ascending order. Exactly one callback fires: onDataLoaded for a
     * non-empty result, onDataNotAvailable for a null or empty one. If the query throws, neither
     * fires, and because Exception is caught, errors thrown inside the callbacks are swallowed
     * too.
     */
    public void queryAllcol(String channelid, final ColumnContract.GetDataCallback callback) {
        List<ColumnEntity.ResourceEntity> list = null;
        try {
            list = db.selector(ColumnEntity.ResourceEntity.class).where("channelid", "=", channelid).orderBy("orderid").findAll();
            if (list != null && list.size() > 0) {
                callback.onDataLoaded(list);
            } else {
                callback.onDataNotAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as queryAllcol but filters on parid and catches only DbException, so an exception
     * thrown from a callback reaches the caller.
     */
    public void queryCates(String parid, final ColumnContract.GetDataCallback callback) {
        List<ColumnEntity.ResourceEntity> list = null;
        try {
            list = db.selector(ColumnEntity.ResourceEntity.class).where("parid", "=", parid).orderBy("orderid").findAll();
            if (list != null && list.size() > 0) {
                callback.onDataLoaded(list);
            } else {
                callback.onDataNotAvailable();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, never an empty list, when nothing matches or the query fails, so callers must
     * check for null.
     */
    public List<ColumnEntity.ResourceEntity> getColumnList(String parid) {
        List<ColumnEntity.ResourceEntity> list = null;
        try {
            list = db.selector(ColumnEntity.ResourceEntity.class).where("parid", "=", parid).orderBy("orderid").findAll();
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Narrows getColumnList(parid) to rows whose inventtype also matches; it returns null on an
     * empty result or an error in the same way.
     */
    public List<ColumnEntity.ResourceEntity> getColumnList(String parid, String inventtype) {
        List<ColumnEntity.ResourceEntity> list = null;
        try {
            list = db.selector(ColumnEntity.ResourceEntity.class).where("parid", "=", parid).and("inventtype", "=", inventtype).orderBy("orderid").findAll();
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 条件：parid 为1级分类跟，加头条标识(spec)
     */
    public List<ColumnEntity.ResourceEntity> getFristClass(String parid) {
        List<ColumnEntity.ResourceEntity> list = null;
        try {
            // Keeps only rows whose spec column equals "tj"; rows with another spec or an empty
            // spec are left out.
            list = db.selector(ColumnEntity.ResourceEntity.class).where("parid", "=", parid).and("spec", "=", "tj").orderBy("orderid").findAll();
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ColumnEntity.ResourceEntity getSiteColumn(String parid, String sitename) {
        ColumnEntity.ResourceEntity resourceEntity = null;
        try {
            // The name must match exactly. If several rows match, findFirst with the orderid sort
            // returns the one with the lowest orderid. The result is null when none match or the
            // query throws.
            resourceEntity = db.selector(ColumnEntity.ResourceEntity.class).where("parid", "=", parid).and("resourcename", "=", sitename).orderBy("orderid").findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resourceEntity;
    }

    public void requestAllcol(final String id, final ColumnContract.RequestDataCallback callback) {
        // "-1" is sent when this channel has never been fetched; later calls send the flag stored
        // from the previous response under "chancates_" + id.
        String oldflag = SPUtils.init().getString("chancates_" + id, "-1");
        String url = BaseRequestUrl.getInstance().getAllcolUrl(id, oldflag);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // true makes the parser set channelid on every row, which is the column the delete
                // below filters on.
                ColumnEntity columnEntity = new ColumnResponseParser().parseCol(result, id, true);
                String newflag = columnEntity.getFlag();
                SPUtils.init().put("chancates_" + id, newflag);
                try {
                    // Deleting by channelid before saving removes columns the server no longer
                    // returns, so the cache for this channel holds only the latest set.
                    db.delete(ColumnEntity.ResourceEntity.class, WhereBuilder.b("channelid", "=", id));
                    db.save(columnEntity.getResource());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The parsed list is passed on even when the database write threw, because that
                // DbException is caught above.
                callback.requestSuccessed(columnEntity.getResource());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The caller gets only the localized net_error text; the Throwable is not
                // forwarded.
                callback.requestFailed(UtilsInit.getContext().getString(R.string.net_error));
            }

            // A cancelled request fires neither requestSuccessed nor requestFailed.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void requestCates(final String id, final ColumnContract.RequestDataCallback callback) {
        // Uses its own key prefix, "cates_", so category flags never overwrite channel flags
        // stored by requestAllcol.
        String oldflag = SPUtils.init().getString("cates_" + id, "-1");
        String strUrl = BaseRequestUrl.getInstance().getCardColUrl(id, oldflag, "1", "");
        RequestParams params = new RequestParams(strUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // false makes the parser set cateid instead of channelid, matching the delete by
                // cateid below.
                ColumnEntity columnEntity = new ColumnResponseParser().parseCol(result, id, false);
                String newflag = columnEntity.getFlag();
                SPUtils.init().put("cates_" + id, newflag);
                try {
                    db.delete(ColumnEntity.ResourceEntity.class, WhereBuilder.b("cateid", "=", id));
                    db.save(columnEntity.getResource());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                callback.requestSuccessed(columnEntity.getResource());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.requestFailed(UtilsInit.getContext().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public List<ColumnEntity.ResourceEntity> findColumnForKey(String parid, String key) {
        List<ColumnEntity.ResourceEntity> list = null;
        try {
            // LIKE with % on both sides matches key anywhere in the name, and any % or _ inside
            // key also acts as a wildcard. No ordering is applied, and the method returns null if
            // the query throws.
            list = db.selector(ColumnEntity.ResourceEntity.class).where("parid", "=", parid).and("resourcename", "like", "%" + key + "%").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

}
