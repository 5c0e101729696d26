// Stand-in for HMS Location Kit's LocationSettingsResponse, which is not served here.
package com.huawei.hms.location;

public class LocationSettingsResponse {
}
