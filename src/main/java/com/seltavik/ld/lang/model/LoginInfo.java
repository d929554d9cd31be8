/*
 * Holds a signed-in user's uid, display name, email, phone and photo URL, and turns them into a
 * string-keyed map with one entry per field under the field's own name.
 */
package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user's profile, written to the user's login_info document. */
public class LoginInfo {
    public String uid;
    public String displayName;
    public String email;
    public String phone;
    public String photoUrl;

    public LoginInfo(String uid, String displayName, String email, String phone, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phone = phone;
        this.photoUrl = photoUrl;
    }

    /**
     * Builds a new HashMap on each call. A null field is kept as an entry whose value is null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("displayName", displayName);
        map.put("email", email);
        map.put("phone", phone);
        map.put("photoUrl", photoUrl);
        return map;
    }
}
