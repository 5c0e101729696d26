/*
 * Replacement for the Firebase Realtime Database SDK's DataSnapshot (see FirebaseDatabase): an
 * unchanging copy of the data at a location as it was read.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) mValue).entrySet()) {
                children.add(new DataSnapshot(mRef.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** Null when nothing is stored; a POJO is built through its public no-arg constructor. */
    public <T> T getValue(Class<T> valueType) {
        return PojoMaps.fromValue(mValue, valueType);
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    public String getKey() {
        return mRef.getKey();
    }
}
