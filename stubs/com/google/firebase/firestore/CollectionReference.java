// Stand-in for Firestore's CollectionReference (the code reaches it only through calls).
package com.google.firebase.firestore;

public class CollectionReference {
    final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /** document */
    public DocumentReference a(String id) {
        return new DocumentReference(path + "/" + id);
    }
}
