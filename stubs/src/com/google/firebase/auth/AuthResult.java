/*
 * Stand-in for the Firebase Auth SDK's AuthResult (see FirebaseAuth): the signed-in user.
 */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
