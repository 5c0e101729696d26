// Stand-in for the AppGallery Connect config reader, which is not served here: reads
// assets/agconnect-services.json and walks a slash-separated path such as "client/api_key".
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private final Context mContext;

    private AGConnectServicesConfig(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    /** The value at the path, or null when the file or the path is missing. */
    public String getString(String path) {
        try (InputStream in = mContext.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            Object node = new JSONObject(out.toString("UTF-8"));
            for (String key : path.split("/")) {
                if (!(node instanceof JSONObject) || !((JSONObject) node).has(key)) return null;
                node = ((JSONObject) node).get(key);
            }
            return String.valueOf(node);
        } catch (Exception e) {
            return null;
        }
    }
}
