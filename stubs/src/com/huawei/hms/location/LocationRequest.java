// Stand-in for HMS Location Kit's LocationRequest, which is not served here.
package com.huawei.hms.location;

/**
 * Keeps the interval and priority, but unlike the HMS class this stub has no getter for either;
 * only the fastest interval is read.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long mInterval = 3600000;
    private long mFastestInterval = 600000;
    private int mPriority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }
}
