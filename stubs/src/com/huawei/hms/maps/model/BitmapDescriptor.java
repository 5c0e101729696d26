// Stand-in for HMS Map Kit, which is not served here: a marker icon, kept as its hue.
package com.huawei.hms.maps.model;

public class BitmapDescriptor {
    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }

    public float getHue() {
        return mHue;
    }
}
