// Stand-in for HMS Location Kit's fused provider, which is not served here: a device stand-in
// that hands on to Android's LocationManager (last known fixes, location updates, test provider).
// Like a device, it refuses fixes to an app holding neither location permission.
package com.huawei.hms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();
    private final LocationManager mLocationManager;
    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void checkPermission() {
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("the app holds no location permission");
        }
    }

    /** Succeeds with the newest last-known fix of the enabled providers, or null when none has one. */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            checkPermission();
            Location best = null;
            for (String provider : mLocationManager.getProviders(true)) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            source.setResult(best);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * Registers the callback with the GPS provider, or the network provider when GPS is off; a null
     * looper means the main looper.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        LocationListener listener = location ->
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        try {
            checkPermission();
            String provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!mLocationManager.isProviderEnabled(provider)) throw new IllegalStateException("no location provider enabled");
            mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
            mListeners.put(callback, listener);
            source.setResult(null);
        } catch (RuntimeException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) mLocationManager.removeUpdates(listener);
        source.setResult(null);
        return source.getTask();
    }

    /** Feeds the fix to a test provider of the same name (the app must be the mock location app). */
    public Task<Void> setMockLocation(Location location) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            String provider = location.getProvider();
            if (location.getTime() == 0) location.setTime(System.currentTimeMillis());
            if (location.getElapsedRealtimeNanos() == 0) location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            if (location.getAccuracy() == 0) location.setAccuracy(1f);
            mLocationManager.addTestProvider(provider, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            mLocationManager.setTestProviderEnabled(provider, true);
            mLocationManager.setTestProviderLocation(provider, location);
            source.setResult(null);
        } catch (RuntimeException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
