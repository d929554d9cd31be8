// Stand-in for AndroidX Core's ViewCompat under its shrunk name (androidx.core.g.p).
package androidx.core.g;

import android.view.View;

public class p {
    /** animate(view). */
    public static ViewPropertyAnimatorCompat n(View view) {
        return new ViewPropertyAnimatorCompat(view.animate());
    }
}
