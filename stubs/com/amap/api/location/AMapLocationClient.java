// Stand-in for the AMap location SDK (com.amap.api.location), not served anywhere: hands on to
// Android's LocationManager for fixes and to Geocoder for the address (province, city, district).
// A cached last fix is delivered at once (if the option allows the cache), later fixes as the
// providers report them; a missing permission gives an AMapLocation with a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        try {
            String provider = provider();
            if (provider == null) {
                fail(1, "no location provider is enabled");
                return;
            }
            Location last = option.isLocationCacheEnable() ? manager.getLastKnownLocation(provider) : null;
            if (last != null) {
                handler.post(() -> deliver(last));
            }
            manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
    }

    private String provider() {
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors || option.isGpsFirst()) {
            return gps ? LocationManager.GPS_PROVIDER : null;
        }
        if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            return network ? LocationManager.NETWORK_PROVIDER : null;
        }
        return network ? LocationManager.NETWORK_PROVIDER : gps ? LocationManager.GPS_PROVIDER : null;
    }

    private void fail(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.setProvince(nonNull(a.getAdminArea()));
                    location.setCity(nonNull(a.getLocality()));
                    location.setDistrict(nonNull(a.getSubLocality()));
                    location.setAddress(nonNull(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : ""));
                }
            } catch (Exception e) {
                location.setErrorInfo(String.valueOf(e.getMessage()));
            }
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
