/*
 * Replacement for the Firebase Realtime Database SDK's DatabaseError (see FirebaseDatabase). The
 * in-process store never refuses a read, so nothing reports one today.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }
}
