/*
 * Wraps an AMap location client to get a position fix. The Context constructor creates the client
 * and sets high-accuracy mode with a 2000 ms interval. onStart stores the callback and starts
 * location, and the first non-null result goes to that callback before the client is destroyed.
 * The no-argument constructor creates no client, so onStart then starts nothing.
 */
package com.eldero.android.base.site.mvp;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.eldero.android.application.MyApplication;

import org.xutils.DbManager;
import org.xutils.x;

public class SiteModel implements AMapLocationListener {
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mlocationClient = null;
    private SiteConstract.GetDataCallback callback;

    private DbManager db;

    public SiteModel() {
        db = MyApplication.getDb();
    }

    public SiteModel(Context mContext) {
        db = MyApplication.getDb();
        mlocationClient = new AMapLocationClient(mContext);
        // locate only configures the client, and location starts later in onStart.
        locate();
    }
    public void locate() {
        this.mLocationOption = new AMapLocationClientOption();
        this.mlocationClient.setLocationListener(this);
        this.mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        this.mLocationOption.setInterval(2000);
        this.mlocationClient.setLocationOption(this.mLocationOption);
    }

    public void onStart(SiteConstract.GetDataCallback callback) {
        this.callback = callback;
        // 开始定位
        if (null != mlocationClient) {
            mlocationClient.startLocation();
        }
    }
    public void onDestroy() {
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            callback.locMsgSuccess(aMapLocation);
            // Destroying the client right after the first delivered fix stops the periodic 2000 ms
            // updates.
            onDestroy();
        }
    }
}
