/*
 * Replacement for the HyperLog library, which is not served here: every call goes to
 * android.util.Log; entries at or above setLogLevel are also kept in memory until pushLogs sends
 * them (one line each, gzip when asked) by HTTP POST to the setURL address on a background
 * thread. The callback runs on the main thread.
 */
package com.hypertrack.hyperlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hypertrack.hyperlog.error.HLErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HyperLog {
    private static final String TAG = "HyperLog";
    /**
     * Entries are held only in this list in process memory and are lost when the process ends,
     * unlike HyperLog, which stores its device logs in a local SQLite database.
     */
    private static final List<String> LOGS = new ArrayList<>();
    private static int sLogLevel = Log.WARN;
    private static String sUrl;
    private static String sPackage = "";

    public static void initialize(Context context) {
        sPackage = context.getPackageName();
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setURL(String url) {
        sUrl = url;
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message, Throwable tr) {
        log(Log.WARN, tag, message, tr);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable tr) {
        log(Log.ERROR, tag, message, tr);
    }

    public static void exception(String tag, Exception e) {
        log(Log.ERROR, tag, "EXCEPTION: " + e, e);
    }

    private static void log(int level, String tag, String message, Throwable tr) {
        String text = message + (tr != null ? "\n" + Log.getStackTraceString(tr) : "");
        Log.println(level, tag, text);
        if (level < sLogLevel) return;
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        synchronized (LOGS) {
            LOGS.add(time + " | " + sPackage + " | " + "VDIWEA".charAt(Math.max(0, level - Log.VERBOSE))
                    + "/" + tag + ": " + text);
        }
    }

    public static long getDeviceLogsCount() {
        synchronized (LOGS) {
            return LOGS.size();
        }
    }

    public static boolean hasPendingDeviceLogs() {
        return getDeviceLogsCount() > 0;
    }

    /** Sent entries are dropped once the server answers 2xx. */
    public static void pushLogs(Context context, final HashMap<String, String> headers,
                                final boolean compress, final HLCallback callback) {
        final List<String> batch;
        synchronized (LOGS) {
            batch = new ArrayList<>(LOGS);
        }
        final String url = sUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    if (url == null) throw new IllegalStateException("URL is not set; call setURL first");
                    if (batch.isEmpty()) throw new IllegalStateException("No pending logs");
                    byte[] body = String.join("\n", batch).getBytes(StandardCharsets.UTF_8);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    if (compress) {
                        conn.setRequestProperty("Content-Encoding", "gzip");
                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                            gz.write(body);
                        }
                        body = zipped.toByteArray();
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
                        in.close();
                    }
                    conn.disconnect();
                    final String response = reply.toString("UTF-8");
                    if (code / 100 == 2) {
                        synchronized (LOGS) {
                            LOGS.subList(0, Math.min(batch.size(), LOGS.size())).clear();
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                        return;
                    }
                    error = "HTTP " + code + ": " + response;
                } catch (Exception e) {
                    error = e.toString();
                }
                Log.e(TAG, "pushLogs failed: " + error);
                final HLErrorResponse response = new HLErrorResponse(error);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(response);
                    }
                });
            }
        }).start();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
