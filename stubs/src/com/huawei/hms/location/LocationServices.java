// Stand-in for HMS Location Kit, which is not served here: entry points to the clients, which
// hand on to Android's LocationManager.
package com.huawei.hms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
