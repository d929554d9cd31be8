// Stand-in for Firestore's DocumentReference (the code reaches it only through calls).
package com.google.firebase.firestore;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /** collection */
    public CollectionReference a(String id) {
        return new CollectionReference(path + "/" + id);
    }
}
