// Stand-in for HMS Map Kit, which is not served here: map-ready callback.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
