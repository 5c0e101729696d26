/*
 * Replacement for the Firebase Realtime Database SDK's Query (see FirebaseDatabase): children of
 * a location filtered on the value of one of their own children.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Reads the in-process tree once, at call time. Unlike the SDK, orderByChild does not reorder the
 * children, which stay in key order, and onCancelled is never called.
 */
public class Query {
    final DatabaseReference mRef;
    private final String mOrderPath;
    private final boolean mFiltered;
    private final Object mEqual;

    Query(DatabaseReference ref, String orderPath, boolean filtered, Object equal) {
        mRef = ref == null ? (DatabaseReference) this : ref;
        mOrderPath = orderPath;
        mFiltered = filtered;
        mEqual = equal;
    }

    public Query orderByChild(String path) {
        return new Query(mRef, path, false, null);
    }

    public Query equalTo(String value) {
        if (mOrderPath == null) throw new IllegalArgumentException("equalTo needs orderByChild first");
        return new Query(mRef, mOrderPath, true, value);
    }

    /** Reads the data now and reports it once, on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (FirebaseDatabase.ROOT) {
            Object value = PojoMaps.copy(mRef.read());
            if (mFiltered && value instanceof Map) {
                Map<String, Object> matches = new TreeMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    Object v = e.getValue();
                    for (String part : mOrderPath.split("/")) {
                        v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
                    }
                    if (Objects.equals(v, mEqual)) matches.put(e.getKey(), e.getValue());
                }
                value = matches.isEmpty() ? null : matches;
            } else if (mFiltered) {
                value = null;
            }
            snapshot = new DataSnapshot(mRef, value);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
