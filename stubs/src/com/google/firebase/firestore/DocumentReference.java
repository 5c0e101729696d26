/*
 * Replacement for the Cloud Firestore SDK's DocumentReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String mCollection;
    private final String mId;

    DocumentReference(String collection, String id) {
        mCollection = collection;
        mId = id;
    }

    /** Deleting a missing document succeeds, as in Firestore. */
    public Task<Void> delete() {
        synchronized (FirebaseFirestore.COLLECTIONS) {
            FirebaseFirestore.documents(mCollection).remove(mId);
        }
        return Tasks.forResult(null);
    }
}
