// Stand-in for AndroidX Fragment: a framework android.app.Fragment, whose lifecycle methods the
// app overrides, with the AndroidX members that the framework class lacks.
package androidx.fragment.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {
    /** The context, which must be there: the fragment is attached. */
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
