/*
 * Loads the splash picture from two sources. getPicUrl reads the first cached PicsBean from the
 * local database and reports it as not updated. requestSplash fetches from the server using the
 * stored "splash_flag" (default "-1"). On a non-empty result it saves the new flag, reports the
 * first picture as updated, replaces the cached pictures and passes the whole entity on. The
 * request handle is kept so that cancelRequest can abort it.
 */
package com.eldero.android.base.splash;

import com.fenghj.android.utilslibrary.SPUtils;
import com.eldero.android.application.MyApplication;
import com.eldero.android.config.BaseRequestUrl;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

//启动页数据请求类
public class SplashModel {
    /**
     * Holds only the most recent request, since each requestSplash call overwrites it.
     */
    private Callback.Cancelable cancelable;
    private DbManager db;

    public SplashModel() {
        db = MyApplication.getDb();
    }

    public  void getPicUrl(final SplashConstract.RequestCallback callback){
        try{
            SplashEntity.PicsBean picsBean=db.selector(SplashEntity.PicsBean.class).findFirst();
            if(picsBean!=null){
                callback.imageUpdate(picsBean.getPic(),false);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void requestSplash(final SplashConstract.RequestCallback callback) {
        final String flag = SPUtils.init().getString("splash_flag", "-1");
        final RequestParams params = new RequestParams(BaseRequestUrl.getInstance().getSplashUrl(flag));
        cancelable = x.http().get(params, new Callback.CommonCallback<SplashEntity>() {
            @Override
            public void onSuccess(SplashEntity result) {
                // A null or empty result calls no callback method, so the view stays as it was.
                // Only onError reports a failure.
                if (result != null && result.getPics() != null && result.getPics().size() != 0) {
                    SPUtils.init().put("splash_flag",result.getFlag());
                    callback.imageUpdate(result.getPics().get(0).getPic(),true);
                    try {
                        // Deleting first leaves only the latest pictures in the table, so
                        // getPicUrl's findFirst picks from the current set.
                        db.delete(SplashEntity.PicsBean.class);
                        db.saveOrUpdate(result.getPics());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    callback.requestSuccessed(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.requestFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void cancelRequest() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
