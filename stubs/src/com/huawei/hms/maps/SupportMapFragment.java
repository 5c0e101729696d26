// Stand-in for HMS Map Kit's SupportMapFragment, which is not served here: a fragment with a
// plain view whose HuaweiMap keeps what is added to it instead of drawing tiles.
package com.huawei.hms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final HuaweiMap mMap = new HuaweiMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** Posts onMapReady to the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }

    /** For tests: the map this fragment hands out. */
    public HuaweiMap getMap() {
        return mMap;
    }
}
