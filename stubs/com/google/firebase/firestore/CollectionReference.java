// Stand-in for Firestore's CollectionReference (the code reaches it only through calls).
package com.google.firebase.firestore;

import com.google.android.gms.e.h;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /** document */
    public DocumentReference a(String id) {
        return new DocumentReference(path + "/" + id);
    }

    /** get: a finished task whose result holds a copy of each document's data in this collection. */
    public h<List<Map<String, Object>>> b() {
        List<Map<String, Object>> documents = new ArrayList<>();
        String prefix = path + "/";
        synchronized (l.STORE) {
            for (Map.Entry<String, Map<String, Object>> entry : l.STORE.entrySet()) {
                String id = entry.getKey().startsWith(prefix) ? entry.getKey().substring(prefix.length()) : "";
                if (!id.isEmpty() && id.indexOf('/') < 0) {
                    documents.add(new HashMap<>(entry.getValue()));
                }
            }
        }
        return h.succeeded(documents);
    }
}
