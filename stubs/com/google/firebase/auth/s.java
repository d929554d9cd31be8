// Stand-in for Firebase Auth's FirebaseUser (shrunk name com.google.firebase.auth.s).
package com.google.firebase.auth;

import android.net.Uri;

public class s {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;
    private final String email;
    private final String phoneNumber;

    public s(String uid, String displayName, Uri photoUrl, String email, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    /** getUid */
    public String a() {
        return uid;
    }

    /** getDisplayName */
    public String g() {
        return displayName;
    }

    /** getPhotoUrl, may be null */
    public Uri h() {
        return photoUrl;
    }

    /** getEmail */
    public String i() {
        return email;
    }

    /** getPhoneNumber, may be null */
    public String j() {
        return phoneNumber;
    }
}
