/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places): a fetched
 * place; fields not asked for in the request are null.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }

    private final String mId;
    private final String mName;
    private final LatLng mLatLng;
    private final String mAddress;

    public Place(String id, String name, LatLng latLng, String address) {
        mId = id;
        mName = name;
        mLatLng = latLng;
        mAddress = address;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public String getAddress() {
        return mAddress;
    }
}
