// Stand-in for HMS Map Kit, which is not served here: a polyline kept on the stand-in map.
package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final PolylineOptions mOptions;
    private final Runnable mOnRemove;

    /** Made by HuaweiMap.addPolyline; onRemove takes it off that map. */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        mOptions = options;
        mOnRemove = onRemove;
    }

    public void remove() {
        mOnRemove.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mOptions.getPoints());
    }

    public int getColor() {
        return mOptions.getColor();
    }

    public float getWidth() {
        return mOptions.getWidth();
    }
}
