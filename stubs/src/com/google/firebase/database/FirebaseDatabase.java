/*
 * Replacement for the Firebase Realtime Database SDK, which is not served here: a working
 * in-process JSON tree (maps of maps; leaves String, Boolean, Long, Double). Writes apply at
 * once; Task listeners and value events are delivered on the main thread, as Firebase does.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** The whole tree; also the lock for every read and write. */
    static final Map<String, Object> ROOT = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }
}
