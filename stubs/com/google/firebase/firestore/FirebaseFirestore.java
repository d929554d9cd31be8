// Stand-in for Firestore's FirebaseFirestore.
// Documents live in an in-memory store keyed by path ("a/b/c/d").
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Every committed document, by path. Guarded by itself. */
    static final Map<String, Map<String, Object>> STORE = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
