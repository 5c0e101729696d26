// Stand-in for HMS Location Kit's LocationSettingsRequest, which is not served here.
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The SettingsClient stub ignores these requests, while HMS checks the device settings against
 * them.
 */
public class LocationSettingsRequest {
    private final List<LocationRequest> mRequests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        mRequests = requests;
    }

    public static class Builder {
        private final List<LocationRequest> mRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(mRequests));
        }
    }
}
