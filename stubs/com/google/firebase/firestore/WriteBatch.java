// Stand-in for Firestore's WriteBatch.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final List<DocumentReference> refs = new ArrayList<>();
    private final List<Map<String, Object>> values = new ArrayList<>();
    private boolean committed;

    WriteBatch() {
    }

    /** Queues the document's new content. */
    public WriteBatch set(DocumentReference ref, Map<String, ?> data) {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
        refs.add(ref);
        values.add(new HashMap<>(data));
        return this;
    }

    /** Writes every queued document into the store and returns a completed task. */
    public Task<Void> commit() {
        // Unlike Firestore, commit() never checks committed, so a second call rewrites the queued
        // documents instead of throwing.
        committed = true;
        synchronized (FirebaseFirestore.STORE) {
            for (int i = 0; i < refs.size(); i++) {
                FirebaseFirestore.STORE.put(refs.get(i).path, values.get(i));
            }
        }
        return Task.completed(null);
    }
}
