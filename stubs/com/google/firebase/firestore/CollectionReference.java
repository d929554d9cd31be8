// Stand-in for Firestore's CollectionReference (the code reaches it only through calls).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id);
    }

    /** A finished task whose result holds a copy of each document's data in this collection. */
    public Task<List<Map<String, Object>>> get() {
        List<Map<String, Object>> documents = new ArrayList<>();
        String prefix = path + "/";
        synchronized (FirebaseFirestore.STORE) {
            for (Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.STORE.entrySet()) {
                String id = entry.getKey().startsWith(prefix) ? entry.getKey().substring(prefix.length()) : "";
                if (!id.isEmpty() && id.indexOf('/') < 0) {
                    documents.add(new HashMap<>(entry.getValue()));
                }
            }
        }
        return Task.succeeded(documents);
    }
}
