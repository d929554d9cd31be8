// Stand-in for AndroidX FragmentManager, handing on to the framework android.app.FragmentManager.
package androidx.fragment.app;

/**
 * Wraps the framework manager, unlike AndroidX, which keeps its own fragment state.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
