/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places).
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * Has only these two calls, unlike the Places SDK client, which also offers fetchPhoto and
 * findCurrentPlace.
 */
public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
