// Stand-in for HMS Map Kit, which is not served here: a map style as its JSON text.
package com.huawei.hms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapStyleOptions {
    private final String mJson;

    public MapStyleOptions(String json) {
        mJson = json;
    }

    /** Reads the raw resource; throws Resources.NotFoundException when it is missing or unreadable. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new MapStyleOptions(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new Resources.NotFoundException("Failed to read resource " + resId + ": " + e);
        }
    }

    public String getJson() {
        return mJson;
    }
}
