// Stand-in for Firestore's WriteBatch (shrunk name com.google.firebase.firestore.ag).
package com.google.firebase.firestore;

import com.google.android.gms.e.h;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ag {
    private final List<DocumentReference> refs = new ArrayList<>();
    private final List<Map<String, Object>> values = new ArrayList<>();
    private boolean committed;

    ag() {
    }

    /** set: queues the document's new content. */
    public ag a(DocumentReference ref, Map<String, ?> data) {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
        refs.add(ref);
        values.add(new HashMap<>(data));
        return this;
    }

    /** commit: writes every queued document into the store and returns a completed task. */
    public h<Void> a() {
        committed = true;
        synchronized (l.STORE) {
            for (int i = 0; i < refs.size(); i++) {
                l.STORE.put(refs.get(i).path, values.get(i));
            }
        }
        return h.completed(null);
    }
}
