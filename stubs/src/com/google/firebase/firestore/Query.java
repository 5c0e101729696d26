/*
 * Replacement for the Cloud Firestore SDK's Query (see FirebaseFirestore): the documents of a
 * collection whose fields equal the given values.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.PojoMaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Filters match top-level field names only, not the dotted field paths Firestore accepts, and
 * get() returns an already finished Task.
 */
public class Query {
    final String mCollection;
    private final List<Object[]> mFilters;

    Query(String collection, List<Object[]> filters) {
        mCollection = collection;
        mFilters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> filters = new ArrayList<>(mFilters);
        filters.add(new Object[]{field, PojoMaps.toValue(value)});
        return new Query(mCollection, filters);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        synchronized (FirebaseFirestore.COLLECTIONS) {
            for (Map.Entry<String, Map<String, Object>> doc : FirebaseFirestore.documents(mCollection).entrySet()) {
                boolean match = true;
                for (Object[] filter : mFilters) {
                    match &= Objects.equals(doc.getValue().get((String) filter[0]), filter[1]);
                }
                if (match) matches.add(new QueryDocumentSnapshot(new DocumentReference(mCollection, doc.getKey())));
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
