/*
 * Replacement for the Cloud Firestore SDK's QuerySnapshot (see FirebaseFirestore): the matches
 * of a query as it was run.
 */
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> mDocuments;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        mDocuments = documents;
    }

    public int size() {
        return mDocuments.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return mDocuments.iterator();
    }
}
