// Stand-in for HMS Map Kit, which is not served here: a camera move, kept as its parameters.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLngBounds mBounds;
    private final int mPadding;
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom) {
        mBounds = bounds;
        mPadding = padding;
        mTarget = target;
        mZoom = zoom;
    }

    /** The bounds to fit, or null for a point-and-zoom move. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    public int getPadding() {
        return mPadding;
    }

    /** The point to centre on: the given point, or the centre of the bounds. */
    public LatLng getTarget() {
        return mBounds != null ? mBounds.getCenter() : mTarget;
    }

    /** The zoom level of a point-and-zoom move, NaN for a bounds move. */
    public float getZoom() {
        return mZoom;
    }
}
