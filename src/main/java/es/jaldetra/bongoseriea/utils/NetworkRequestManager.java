/*
 * Sends route-planning requests as JSON POSTs and hands the raw response text to a callback. The
 * three public methods differ only in the travel mode they pass on. getRoutePlanningResult starts
 * a thread named after the mode that builds the body from the two points. It then posts to the
 * base address plus the mode, with the API key as a query parameter, and calls the listener's
 * success or failure method on that same thread.
 */
package es.jaldetra.bongoseriea.utils;

import com.huawei.hms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Route planning requests to the map route service. Each request runs on its own thread and the
 * listener is called on that thread. The service address is the System property
 * "route.service.url" (a run points it at a local route service), else the HMS route service.
 */
public class NetworkRequestManager {

    public static final String ROUTE_SERVICE_URL_PROPERTY = "route.service.url";
    private static final String DEFAULT_ROUTE_SERVICE_URL = "https://mapapi.cloud.huawei.com/mapApi/v1/routeService/";
    /**
     * Applies to both the connect and the read. A silent server therefore fails after about 10 s
     * per phase and reaches requestFail with the timeout exception.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface OnNetworkListener {
        void requestSuccess(String result);

        void requestFail(String errorMsg);
    }

    public static void getWalkingRoutePlanningResult(String apiKey, LatLng origin, LatLng destination, OnNetworkListener listener) {
        getRoutePlanningResult("walking", apiKey, origin, destination, listener);
    }

    public static void getBicyclingRoutePlanningResult(String apiKey, LatLng origin, LatLng destination, OnNetworkListener listener) {
        getRoutePlanningResult("bicycling", apiKey, origin, destination, listener);
    }

    public static void getDrivingRoutePlanningResult(String apiKey, LatLng origin, LatLng destination, OnNetworkListener listener) {
        getRoutePlanningResult("driving", apiKey, origin, destination, listener);
    }

    private static void getRoutePlanningResult(String mode, String apiKey, LatLng origin, LatLng destination, OnNetworkListener listener) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                JSONObject body = new JSONObject()
                        .put("origin", point(origin))
                        .put("destination", point(destination));
                // The mode is appended to the base with no separator, so an overriding address
                // must end with a slash, as the default does. For example, mode walking gives base
                // + "walking?key=" plus the URL-encoded key, and a null key sends an empty one.
                String base = System.getProperty(ROUTE_SERVICE_URL_PROPERTY, DEFAULT_ROUTE_SERVICE_URL);
                URL url = new URL(base + mode + "?key=" + URLEncoder.encode(apiKey == null ? "" : apiKey, "UTF-8"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Codes from 400 up are read from the error stream, which may be null; a missing
                // body becomes "". Only 200 counts as success: 201 or 404 reach requestFail as
                // "HTTP <code> <body>".
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                String text = in == null ? "" : read(in);
                if (code == HttpURLConnection.HTTP_OK) listener.requestSuccess(text);
                else listener.requestFail("HTTP " + code + " " + text);
            } catch (Exception e) {
                // JSON, URL, connection and timeout errors all end here, reported as the
                // exception's toString.
                listener.requestFail(e.toString());
            } finally {
                if (conn != null) conn.disconnect();
            }
        }, "route-" + mode).start();
    }

    private static JSONObject point(LatLng latLng) throws JSONException {
        // Each point is sent as an object with lat and lng keys, the shape used for both origin
        // and destination in the body.
        return new JSONObject().put("lat", latLng.latitude).put("lng", latLng.longitude);
    }

    /**
     * Closes the given stream and decodes all collected bytes as UTF-8 at the end, so a character
     * split across two 4096-byte reads still decodes whole.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
