/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places): a place
 * id and the fields wanted.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public class FetchPlaceRequest {
    private final String mPlaceId;
    private final List<Place.Field> mPlaceFields;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields) {
        mPlaceId = placeId;
        mPlaceFields = placeFields;
    }

    public static Builder builder(String placeId, List<Place.Field> placeFields) {
        return new Builder(placeId, placeFields);
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public List<Place.Field> getPlaceFields() {
        return mPlaceFields;
    }

    /**
     * Takes no session token, unlike the Places SDK's builder; LocalPlacesClient has no sessions
     * to use one.
     */
    public static class Builder {
        private final String mPlaceId;
        private final List<Place.Field> mPlaceFields;

        Builder(String placeId, List<Place.Field> placeFields) {
            mPlaceId = placeId;
            mPlaceFields = placeFields;
        }

        public FetchPlaceRequest build() {
            return new FetchPlaceRequest(mPlaceId, mPlaceFields);
        }
    }
}
