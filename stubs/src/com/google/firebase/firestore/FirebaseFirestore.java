/*
 * Replacement for the Cloud Firestore SDK, which is not served here: working in-process
 * collections of documents (maps made by PojoMaps) keyed by generated ids. Results are
 * play-services Tasks, whose listeners run on the main thread as with the real SDK.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** Collection name -> document id -> fields; also the lock for every read and write. */
    static final Map<String, Map<String, Map<String, Object>>> COLLECTIONS = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Called with COLLECTIONS held. */
    static Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> docs = COLLECTIONS.get(collection);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            COLLECTIONS.put(collection, docs);
        }
        return docs;
    }
}
