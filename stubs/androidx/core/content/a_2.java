// Stand-in for AndroidX Core's ContextCompat under its shrunk name (androidx.core.content.a_2).
package androidx.core.content;

import android.content.Context;

public class a_2 {
    /** getColor(context, id). */
    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
