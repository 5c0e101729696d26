/*
 * Replacement for the Cloud Firestore SDK's QueryDocumentSnapshot (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

public class QueryDocumentSnapshot {
    private final DocumentReference mReference;

    QueryDocumentSnapshot(DocumentReference reference) {
        mReference = reference;
    }

    public DocumentReference getReference() {
        return mReference;
    }
}
