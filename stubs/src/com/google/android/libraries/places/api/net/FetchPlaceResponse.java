/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places).
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public class FetchPlaceResponse {
    private final Place mPlace;

    private FetchPlaceResponse(Place place) {
        mPlace = place;
    }

    public static FetchPlaceResponse newInstance(Place place) {
        return new FetchPlaceResponse(place);
    }

    public Place getPlace() {
        return mPlace;
    }
}
