// Stand-in for HMS Map Kit, which is not served here: default marker icons by hue.
package com.huawei.hms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0F;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
