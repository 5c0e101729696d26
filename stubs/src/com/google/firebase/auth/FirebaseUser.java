/*
 * Stand-in for the Firebase Auth SDK's FirebaseUser (see FirebaseAuth): one account of the
 * in-process store. Changes apply to the store at once; the Task reports the outcome.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * An account of the in-process FirebaseAuth store rather than the SDK's server-backed abstract
 * class: the 28-character uid is made locally, and delete and the updates change the store at once
 * with no recent-login check, returning an already finished Task.
 */
public class FirebaseUser {
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    String email;
    String password;
    private final String uid;

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 28; i++) sb.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        uid = sb.toString();
    }

    public String getEmail() {
        synchronized (FirebaseAuth.ACCOUNTS) {
            return email;
        }
    }

    public String getUid() {
        return uid;
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        synchronized (FirebaseAuth.ACCOUNTS) {
            if (FirebaseAuth.ACCOUNTS.get(email) != this) return FirebaseAuth.fail(FirebaseAuth.NO_USER);
            FirebaseAuth.ACCOUNTS.remove(email);
            FirebaseAuth.getInstance().forget(this);
            return Tasks.forResult(null);
        }
    }

    public Task<Void> updateEmail(String newEmail) {
        synchronized (FirebaseAuth.ACCOUNTS) {
            if (FirebaseAuth.ACCOUNTS.get(email) != this) return FirebaseAuth.fail(FirebaseAuth.NO_USER);
            String error = FirebaseAuth.checkEmail(newEmail);
            if (error != null) return FirebaseAuth.fail(error);
            String key = FirebaseAuth.key(newEmail);
            FirebaseUser other = FirebaseAuth.ACCOUNTS.get(key);
            if (other != null && other != this) return FirebaseAuth.fail(FirebaseAuth.IN_USE);
            FirebaseAuth.ACCOUNTS.remove(email);
            email = key;
            FirebaseAuth.ACCOUNTS.put(email, this);
            return Tasks.forResult(null);
        }
    }

    public Task<Void> updatePassword(String newPassword) {
        synchronized (FirebaseAuth.ACCOUNTS) {
            if (FirebaseAuth.ACCOUNTS.get(email) != this) return FirebaseAuth.fail(FirebaseAuth.NO_USER);
            String error = FirebaseAuth.checkPassword(newPassword);
            if (error != null) return FirebaseAuth.fail(error);
            password = newPassword;
            return Tasks.forResult(null);
        }
    }
}
