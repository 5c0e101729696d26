/*
 * Replacement for the Firebase Realtime Database SDK's ValueEventListener (see FirebaseDatabase).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
