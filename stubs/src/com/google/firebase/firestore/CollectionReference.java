/*
 * Replacement for the Cloud Firestore SDK's CollectionReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.PojoMaps;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(String collection) {
        super(collection, new ArrayList<Object[]>());
    }

    /** Stores the data (a map or a POJO's public fields) as a new document with a 20-character id. */
    public Task<DocumentReference> add(Object data) {
        Object fields = PojoMaps.toValue(data);
        if (!(fields instanceof Map)) {
            throw new IllegalArgumentException("Only a map or an object with public fields can be stored");
        }
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        synchronized (FirebaseFirestore.COLLECTIONS) {
            FirebaseFirestore.documents(mCollection).put(id.toString(), (Map<String, Object>) fields);
        }
        return Tasks.forResult(new DocumentReference(mCollection, id.toString()));
    }
}
