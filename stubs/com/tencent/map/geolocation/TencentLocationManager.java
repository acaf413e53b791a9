/*
 * Stand-in for the map SDK's location manager (not served by any registry); see README.md. It
 * reports the device's fixes from the platform's LocationManager: at once and then at the
 * request's interval, the newest fix (the last known one where the request allows a cached fix),
 * plus every fix the providers report; without permission or without a fix it reports an error.
 */
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private final Context context;
    private final LocationManager platform;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Updates> updates = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        platform = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static TencentLocationManager getInstance(Context context) {
        // A new manager with its own empty listener map is built on every call in this stub,
        // whereas the SDK hands out one shared instance. Here removeUpdates only stops listeners
        // registered on the same returned object.
        return new TencentLocationManager(context);
    }

    /** Starts the reports; 0 when they have started, else the error code of the first report. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        Updates running = new Updates(request, listener);
        updates.put(listener, running);
        running.run();
        return permitted() ? TencentLocation.ERROR_OK : TencentLocation.ERROR_NO_PERMISSION;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Updates running = updates.remove(listener);
        if (running != null) {
            handler.removeCallbacks(running);
            if (running.listening) {
                platform.removeUpdates(running);
            }
        }
    }

    private boolean permitted() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private class Updates implements Runnable, LocationListener {
        private final TencentLocationRequest request;
        private final TencentLocationListener listener;
        private boolean listening;

        Updates(TencentLocationRequest request, TencentLocationListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            handler.postDelayed(this, request.getInterval());
            if (!permitted()) {
                report(null, TencentLocation.ERROR_NO_PERMISSION, "no location permission");
                return;
            }
            if (!listening) {
                for (String provider : platform.getProviders(true)) {
                    platform.requestLocationUpdates(provider, request.getInterval(), 0, this, Looper.getMainLooper());
                    listening = true;
                }
            }
            Location newest = null;
            if (request.isAllowCache()) {
                for (String provider : platform.getProviders(true)) {
                    Location fix = platform.getLastKnownLocation(provider);
                    if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                        newest = fix;
                    }
                }
            }
            if (newest == null) {
                report(null, TencentLocation.ERROR_NO_FIX, "no fix yet");
            } else {
                report(newest, TencentLocation.ERROR_OK, "OK");
            }
        }

        private void report(final Location fix, final int error, final String reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (updates.get(listener) == Updates.this) {
                        listener.onLocationChanged(new TencentLocation(fix), error, reason);
                    }
                }
            });
        }

        @Override
        public void onLocationChanged(Location location) {
            report(location, TencentLocation.ERROR_OK, "OK");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusUpdate(provider, status, "");
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
