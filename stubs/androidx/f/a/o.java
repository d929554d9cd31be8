// Stand-in for AndroidX FragmentTransaction (shrunk name androidx.f.a.o), handing on to the
// framework android.app.FragmentTransaction.
package androidx.f.a;

import android.app.FragmentTransaction;

public class o {
    private final FragmentTransaction transaction;

    o(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace(containerViewId, fragment). */
    public o a(int containerViewId, d_2 fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** add(fragment, tag): a fragment without a container view. */
    public o add(d_2 fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** commit(); state loss is allowed, as the app commits from tasks and callbacks. */
    public int d() {
        return transaction.commitAllowingStateLoss();
    }
}
