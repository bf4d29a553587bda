package com.eldero.android.start;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's place for the start and the tests: both location providers report it and every
 * Geocoder answers its address (see Start's --location).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> addresses = new ArrayList<>();

    /** Puts the device at latitude, longitude, in province (admin area) and city (locality). */
    public static void putDeviceAt(Application app, double latitude, double longitude, String province, String city) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            location.setAccuracy(10);
            org.robolectric.Shadows.shadowOf(manager).setProviderEnabled(provider, true);
            org.robolectric.Shadows.shadowOf(manager).setLastKnownLocation(provider, location);
        }
        if (province != null) {
            setPlace(province, city);
        }
    }

    private static void setPlace(String province, String city) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setAddressLine(0, province + city);
        addresses.clear();
        addresses.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(addresses);
    }

    @Resetter
    public static void reset() {
        addresses.clear();
    }
}
