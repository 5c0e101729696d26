// Stand-in for HMS Map Kit, which is not served here: keeps the UI flags set on the map.
package com.huawei.hms.maps;

public class UiSettings {
    private boolean mZoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
