// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth.FirebaseAuth).
// No user until a sign-in runs; the sign-in stand-in (com.firebase.ui.auth.SignInActivity) sets one.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Null while signed out. */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Makes the given user the current one; called by the sign-in stand-in. */
    public void signIn(FirebaseUser user) {
        currentUser = user;
    }
}
