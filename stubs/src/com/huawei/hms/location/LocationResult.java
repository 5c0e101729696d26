// Stand-in for HMS Location Kit's LocationResult, which is not served here.
package com.huawei.hms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    private final List<Location> mLocations;

    public LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    public List<Location> getLocations() {
        return mLocations;
    }

    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
