/*
 * Stand-in for the Firebase Auth SDK, which is not served here: a plain stand-in that keeps the
 * accounts (email, password) in this process only. Results are play-services Tasks, so their
 * listeners run on the main thread as with the real SDK.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    static final String NO_USER = "No account has this email.";
    static final String IN_USE = "This email already has an account.";
    private static final String BAD_EMAIL = "Not a valid email address.";
    private static final String WRONG_PASSWORD = "Wrong password.";
    private static final String WEAK_PASSWORD = "The password needs at least 6 characters.";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** Accounts by lower-cased email; also the lock for the current user. */
    static final Map<String, FirebaseUser> ACCOUNTS = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (ACCOUNTS) {
            return mCurrentUser;
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            String error = checkEmail(email);
            if (error != null) return fail(error);
            FirebaseUser user = ACCOUNTS.get(key(email));
            if (user == null) return fail(NO_USER);
            if (!user.password.equals(password)) return fail(WRONG_PASSWORD);
            mCurrentUser = user;
            return Tasks.forResult(new AuthResult(user));
        }
    }

    /** Registers the account and signs it in, as Firebase does. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            String error = checkEmail(email);
            if (error == null) error = checkPassword(password);
            if (error == null && ACCOUNTS.containsKey(key(email))) error = IN_USE;
            if (error != null) return fail(error);
            FirebaseUser user = new FirebaseUser(key(email), password);
            ACCOUNTS.put(user.email, user);
            mCurrentUser = user;
            return Tasks.forResult(new AuthResult(user));
        }
    }

    /** No mail leaves this process; the request only succeeds for a known account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (ACCOUNTS) {
            String error = checkEmail(email);
            if (error == null && !ACCOUNTS.containsKey(key(email))) error = NO_USER;
            return error != null ? fail(error) : Tasks.forResult(null);
        }
    }

    public void signOut() {
        synchronized (ACCOUNTS) {
            mCurrentUser = null;
        }
    }

    /** Called with ACCOUNTS held, when a user is deleted. */
    void forget(FirebaseUser user) {
        if (mCurrentUser == user) mCurrentUser = null;
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static String checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches() ? null : BAD_EMAIL;
    }

    static String checkPassword(String password) {
        return password != null && password.length() >= 6 ? null : WEAK_PASSWORD;
    }

    static <T> Task<T> fail(String message) {
        return Tasks.forException(new Exception(message));
    }
}
