// Stand-in for Firestore's DocumentReference (the code reaches it only through calls).
package com.google.firebase.firestore;

import com.google.android.gms.e.h;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /** collection */
    public CollectionReference a(String id) {
        return new CollectionReference(path + "/" + id);
    }

    /** delete: removes the document from the store and returns a completed task. */
    public h<Void> b() {
        synchronized (l.STORE) {
            l.STORE.remove(path);
        }
        return h.completed(null);
    }
}
