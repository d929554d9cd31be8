// Stand-in for AndroidX FragmentManager (shrunk name androidx.f.a.i), handing on to the
// framework android.app.FragmentManager.
package androidx.f.a;

import android.app.FragmentManager;

public class i {
    private final FragmentManager manager;

    public i(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction(). */
    public o a() {
        return new o(manager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
