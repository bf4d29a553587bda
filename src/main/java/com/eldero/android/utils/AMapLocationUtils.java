/*
 * Wraps an AMap location client that reports continuous position fixes to a caller-supplied
 * Handler. The constructor builds and configures the client; startLocation and stopLocation then
 * run it, and destroyLocation releases it. Each fix arrives in the listener, which stores
 * coordinates, address and city in public fields. It then hands the handler a Message whose code
 * tells success from a null result. A separate helper computes the straight-line distance between
 * two points.
 */
package com.eldero.android.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.fenghj.android.utilslibrary.JLog;
import com.fenghj.android.utilslibrary.UtilsInit;

public class AMapLocationUtils {
    /**
     * Public so callers can reach the client directly; destroyLocation sets it to null.
     */
    public AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private Handler mHandler;
    /**
     * Last successful fix; the listener overwrites it on each success and leaves it unchanged
     * otherwise.
     */
    public double latitude;
    public double longitude;
    public String locationAddr;
    public String locationCity;

    /**
     * The handler receives every location callback and is called directly by the listener, so it
     * must not be null.
     */
    public AMapLocationUtils(Handler mHandler) {
        this.mHandler = mHandler;
        initLocation();
    }

    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(UtilsInit.getContext());
        mLocationClient.setLocationOption(getDefaultOption());
        //设置定位监听
        mLocationClient.setLocationListener(locationListener);
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        // 2000 ms between fixes; with setOnceLocation(false) below, the client keeps reporting
        // until stopLocation.
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // This setter is static, so the HTTP protocol is set for every option object, not only
        // mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        return mOption;
    }

    /**
     * 开始定位
     *
     */
    public void startLocation() {
        // Applies locationOption, a default-constructed option object, so it replaces the option
        // from getDefaultOption that initLocation set.
        mLocationClient.setLocationOption(locationOption);
        mLocationClient.startLocation();
    }

    /**
     * 停止定位
     *
     */
    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    /**
     * 销毁定位
     *
     */
    public void destroyLocation() {
        // The null check makes repeated calls harmless; clearing both fields drops the references
        // to the destroyed client.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
            locationOption = null;
        }
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A new Message has what 0 and no data, so a non-null location with a nonzero error
            // code reaches the handler as what 0 with no bundle.
            Message msg = new Message();
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位请求成功
                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();
                    locationAddr = amapLocation.getAddress();
                    locationCity = amapLocation.getCity();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", latitude);
                    bundle.putDouble("longitude", longitude);
                    bundle.putString("addrStr", locationAddr);
                    bundle.putString("city", locationCity);
                    bundle.putString("district", amapLocation.getDistrict());
                    //定位请求成功
                    msg.what = 456;
                    msg.setData(bundle);
                }
            } else {
                msg.what = 123;
            }
            // handleMessage is invoked directly instead of sending the message, so the handler
            // runs synchronously on the listener's callback thread rather than through its message
            // queue.
            mHandler.handleMessage(msg);
        }
    };


    /**
     * Logs both points, then divides the library's straight-line distance by 1000; a distance of
     * 2500 from calculateLineDistance is returned as 2.5.
     */
    public double compusedistance(double lat1, double lng1, double lat2, double lng2) {
        JLog.v(lat1 + ":" + lng1);
        JLog.v(lat2 + ":" + lng2);
        DPoint startLatlng = new DPoint( lat1, lng1);
        DPoint endLatlng = new DPoint( lat2,lng2);
        return CoordinateConverter.calculateLineDistance(startLatlng, endLatlng) / 1000.0F;
    }




}
