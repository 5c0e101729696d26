// Stand-in for HMS Location Kit's LocationCallback, which is not served here.
package com.huawei.hms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
