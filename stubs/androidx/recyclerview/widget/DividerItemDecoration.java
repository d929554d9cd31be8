// Stand-in for AndroidX RecyclerView's DividerItemDecoration: the ListView draws its own dividers,
// so this is only a marker.
package androidx.recyclerview.widget;

import android.content.Context;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public DividerItemDecoration(Context context, int orientation) {
    }
}
