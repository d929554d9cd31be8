// Stand-in for Firebase Auth's FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;
    private final String email;
    private final String phoneNumber;

    /**
     * The real FirebaseUser is abstract and cannot be built by app code; this one only holds the
     * given values.
     */
    public FirebaseUser(String uid, String displayName, Uri photoUrl, String email, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** May be null. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getEmail() {
        return email;
    }

    /** May be null. */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
