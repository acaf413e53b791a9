/*
 * Stand-in for the map SDK's location fix (not served by any registry); see README.md. It holds
 * the platform's fix, or none when the error code says there is none.
 */
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    public static final int ERROR_OK = 0;
    /** No fix from any provider yet. */
    public static final int ERROR_NO_FIX = 1;
    /** The app may not read the device's location. */
    public static final int ERROR_NO_PERMISSION = 2;

    private final Location location;

    TencentLocation(Location location) {
        this.location = location;
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    @Override
    public String toString() {
        return location == null ? "no fix" : location.getProvider() + " " + getLongitude() + "," + getLatitude();
    }
}
