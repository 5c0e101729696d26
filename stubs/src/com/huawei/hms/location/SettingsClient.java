// Stand-in for HMS Location Kit's settings check, which is not served here: satisfied when the
// GPS or network location provider is enabled.
package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ResolvableApiException;

public class SettingsClient {
    private final LocationManager mLocationManager;

    SettingsClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            source.setResult(new LocationSettingsResponse());
        } else {
            source.setException(new ResolvableApiException("location is turned off"));
        }
        return source.getTask();
    }
}
