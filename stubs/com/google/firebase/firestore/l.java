// Stand-in for Firestore's FirebaseFirestore (shrunk name com.google.firebase.firestore.l).
// Documents live in an in-memory store keyed by path ("a/b/c/d").
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class l {
    private static final l INSTANCE = new l();

    /** Every committed document, by path. Guarded by itself. */
    static final Map<String, Map<String, Object>> STORE = new HashMap<>();

    private l() {
    }

    /** getInstance */
    public static l a() {
        return INSTANCE;
    }

    /** batch */
    public ag b() {
        return new ag();
    }

    /** collection */
    public CollectionReference a(String path) {
        return new CollectionReference(path);
    }
}
