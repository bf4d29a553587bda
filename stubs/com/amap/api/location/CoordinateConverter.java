// Stand-in for the AMap location SDK (com.amap.api.location): distances between points, handed on
// to android.location.Location.
package com.amap.api.location;

import android.location.Location;

public class CoordinateConverter {
    /** Distance in metres. */
    public static float calculateLineDistance(DPoint start, DPoint end) {
        float[] result = new float[1];
        Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(), result);
        return result[0];
    }
}
