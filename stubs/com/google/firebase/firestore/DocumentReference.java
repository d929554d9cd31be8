// Stand-in for Firestore's DocumentReference (the code reaches it only through calls).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(path + "/" + id);
    }

    /** Removes the document from the store and returns a completed task. */
    public Task<Void> delete() {
        synchronized (FirebaseFirestore.STORE) {
            FirebaseFirestore.STORE.remove(path);
        }
        return Task.completed(null);
    }
}
