/*
 * Replacement for the Places SDK entry point: the served Places SDK only talks to Google's
 * servers, so the client made here answers from the small place list in LocalPlacesClient.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {
    private static String sApiKey;

    public static void initialize(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (sApiKey == null) throw new IllegalStateException("Places is not initialized.");
        return new LocalPlacesClient();
    }
}
