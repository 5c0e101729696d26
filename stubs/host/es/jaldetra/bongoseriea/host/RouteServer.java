// Replacement for the HMS route planning service (mapapi routeService), which is not reachable
// here: a local HTTP server on 127.0.0.1 that answers walking/bicycling/driving requests with a
// straight-line route between the posted origin and destination, in the service's JSON shape
// (or with a body set by setReply).
package es.jaldetra.bongoseriea.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class RouteServer {
    public static final String PROPERTY = "route.service.url";
    /** Steps per route, and segments per step: a route has STEPS * SEGMENTS + 1 distinct points. */
    public static final int STEPS = 3, SEGMENTS = 2;
    private static HttpServer server;
    private static volatile String lastRequest;
    private static volatile String reply;

    /** Starts the server on a free port, sets route.service.url and returns that base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/routeService/", RouteServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/routeService/";
        System.setProperty(PROPERTY, base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        lastRequest = null;
        reply = null;
        System.clearProperty(PROPERTY);
    }

    /** A body served (200) to route requests instead of the computed route; null computes again. */
    public static void setReply(String json) {
        reply = json;
    }

    /** Path and query of the last request served, e.g. "/routeService/bicycling?key=...". */
    public static String lastRequest() {
        return lastRequest;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            lastRequest = path + (query == null ? "" : "?" + query);
            String mode = path.substring(path.lastIndexOf('/') + 1);
            if (!"POST".equals(ex.getRequestMethod()) || !mode.matches("walking|bicycling|driving")) {
                send(ex, 404, "{\"returnCode\":\"404\",\"returnDesc\":\"not found\"}");
            } else if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
                send(ex, 401, "{\"returnCode\":\"010001\",\"returnDesc\":\"missing api key\"}");
            } else {
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                String fixed = reply;
                send(ex, 200, fixed != null ? fixed : route(point(body, "origin"), point(body, "destination")));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"returnCode\":\"5\",\"returnDesc\":\"bad request\"}");
        }
    }

    private static double[] point(JsonObject body, String name) {
        JsonObject p = body.getAsJsonObject(name);
        return new double[]{p.get("lat").getAsDouble(), p.get("lng").getAsDouble()};
    }

    static String route(double[] o, double[] d) {
        // The distance and distanceText come from the great-circle distance between the two posted
        // points, whereas the real service reports the length of the route it plans.
        double metres = haversine(o, d);
        String distanceText = metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000);
        StringBuilder steps = new StringBuilder();
        for (int s = 0; s < STEPS; s++) {
            steps.append(s == 0 ? "" : ",").append("{\"polyline\":[");
            for (int k = 0; k <= SEGMENTS; k++) {
                double f = (double) (s * SEGMENTS + k) / (STEPS * SEGMENTS);
                steps.append(k == 0 ? "" : ",").append(latLng(o[0] + (d[0] - o[0]) * f, o[1] + (d[1] - o[1]) * f));
            }
            steps.append("]}");
        }
        return "{\"returnCode\":\"0\",\"returnDesc\":\"OK\",\"routes\":[{\"bounds\":{\"southwest\":"
                + latLng(Math.min(o[0], d[0]), Math.min(o[1], d[1])) + ",\"northeast\":"
                + latLng(Math.max(o[0], d[0]), Math.max(o[1], d[1])) + "},\"paths\":[{\"distance\":"
                + Math.round(metres) + ",\"distanceText\":\"" + distanceText + "\",\"steps\":[" + steps + "]}]}]}";
    }

    /** Great-circle distance in metres. */
    public static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    private static String latLng(double lat, double lng) {
        return String.format(Locale.US, "{\"lat\":%.7f,\"lng\":%.7f}", lat, lng);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
