// Stand-in for HMS Map Kit, which is not served here: a marker kept on the stand-in map.
package com.huawei.hms.maps.model;

public class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mOnRemove;

    /** Made by HuaweiMap.addMarker; onRemove takes it off that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        mOptions = options;
        mOnRemove = onRemove;
    }

    public void remove() {
        mOnRemove.run();
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    /** Stand-in only: the icon given in the options. */
    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }
}
