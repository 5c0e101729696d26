/*
 * Part of the Places replacement (see Places): a working client over a fixed list of places in
 * Spain, Great Britain and the United States. Autocomplete matches the query, ignoring case and
 * accents, anywhere in a place's name or address, within the request's country (ISO code; none
 * means all). Fetching an unknown id fails with ApiException(NOT_FOUND). Tasks are completed,
 * and their listeners run later on the main thread.
 */
package com.google.android.libraries.places.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalPlacesClient implements PlacesClient {
    /** Places' status code for an id it does not know. */
    static final int NOT_FOUND = 9013;

    /** id, country, name, rest of the address, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"es-vlc-colon", "ES", "Calle de Colón", "46004 Valencia, Spain", 39.4700, -0.3713},
            {"es-vlc-puerto", "ES", "Avenida del Puerto", "46023 Valencia, Spain", 39.4623, -0.3450},
            {"es-vlc-ayuntamiento", "ES", "Plaza del Ayuntamiento", "46002 Valencia, Spain", 39.4697, -0.3764},
            {"es-mad-granvia", "ES", "Gran Vía", "28013 Madrid, Spain", 40.4200, -3.7054},
            {"es-mad-alcala", "ES", "Calle de Alcalá", "28014 Madrid, Spain", 40.4189, -3.6953},
            {"gb-lon-oxford", "GB", "Oxford Street", "London W1C, UK", 51.5152, -0.1419},
            {"gb-lon-baker", "GB", "Baker Street", "London NW1, UK", 51.5226, -0.1571},
            {"us-ny-broadway", "US", "Broadway", "New York, NY, USA", 40.7590, -73.9845},
            {"us-sf-market", "US", "Market Street", "San Francisco, CA, USA", 37.7897, -122.4003},
    };

    LocalPlacesClient() {
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : fold(request.getQuery().trim());
        String country = request.getCountry();
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Object[] p : PLACES) {
            if (query.isEmpty()) break;
            if (country != null && !country.isEmpty() && !country.equalsIgnoreCase((String) p[1])) continue;
            if (fold(p[2] + ", " + p[3]).contains(query)) {
                predictions.add(new AutocompletePrediction((String) p[0], (String) p[2], (String) p[3], query));
            }
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Object[] p : PLACES) {
            if (!p[0].equals(request.getPlaceId())) continue;
            List<Place.Field> fields = request.getPlaceFields();
            Place place = new Place(
                    fields.contains(Place.Field.ID) ? (String) p[0] : null,
                    fields.contains(Place.Field.NAME) ? (String) p[2] : null,
                    fields.contains(Place.Field.LAT_LNG) ? new LatLng((Double) p[4], (Double) p[5]) : null,
                    fields.contains(Place.Field.ADDRESS) ? p[2] + ", " + p[3] : null);
            return Tasks.forResult(FetchPlaceResponse.newInstance(place));
        }
        return Tasks.forException(new ApiException(new Status(NOT_FOUND,
                "NOT_FOUND: no place has the id " + request.getPlaceId())));
    }

    /** Lower case without accents; keeps the length of precomposed text, so indexes line up. */
    public static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
