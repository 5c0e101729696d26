// Stand-in for HMS Map Kit's HuaweiMap, which is not served here: draws nothing, keeps the style,
// listeners, polylines, markers and camera move applied to it so they can be read back.
package com.huawei.hms.maps;

import android.location.Location;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class HuaweiMap {
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private MapStyleOptions mStyle;
    private CameraUpdate mCamera;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private OnMyLocationClickListener mMyLocationClickListener;
    private OnMapClickListener mMapClickListener;

    HuaweiMap() {
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Keeps the style when its JSON is an array of style rules; false when it does not parse. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
        } catch (JSONException e) {
            return false;
        }
        mStyle = style;
        return true;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) {
        mMyLocationButtonClickListener = l;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener l) {
        mMyLocationClickListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mMapClickListener = l;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] added = new Polyline[1];
        added[0] = new Polyline(options, () -> mPolylines.remove(added[0]));
        mPolylines.add(added[0]);
        return added[0];
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] added = new Marker[1];
        added[0] = new Marker(options, () -> mMarkers.remove(added[0]));
        mMarkers.add(added[0]);
        return added[0];
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    // Read-back for tests

    public MapStyleOptions getMapStyle() {
        return mStyle;
    }

    /** Polylines on the map now (removed ones are gone), in the order added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /** Markers on the map now (removed ones are gone), in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** The last camera move, or null before any. */
    public CameraUpdate getCameraUpdate() {
        return mCamera;
    }
}
