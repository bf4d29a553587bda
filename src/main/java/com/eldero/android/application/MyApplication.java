package com.eldero.android.application;

import android.app.Application;

import com.fenghj.android.utilslibrary.UtilsInit;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app: sets up xUtils (http, views, database), the utils library, the image loader and the
 * analytics agent.
 */
public class MyApplication extends Application {
    /** The one database of the app's caches (splash pictures, channels, columns, info lists, user). */
    public static DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        UtilsInit.init(this);
        daoConfig = new DbManager.DaoConfig()
                .setDbName("eldero.db")
                .setDbVersion(1)
                .setAllowTransaction(true);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    /**
     * Opens the app's database. xUtils 3.8 declares DbException on x.getDb; the callers open it in
     * constructors and field initialisers, so the exception is passed on unchecked.
     */
    public static DbManager getDb() {
        try {
            return x.getDb(daoConfig);
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }
}
