// Stand-in for AndroidX FragmentTransaction, handing on to the framework
// android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** A fragment without a container view. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** State loss is allowed, as the app commits from tasks and callbacks. */
    public int commit() {
        return transaction.commitAllowingStateLoss();
    }
}
