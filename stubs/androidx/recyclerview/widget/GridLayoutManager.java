// Stand-in for AndroidX RecyclerView's GridLayoutManager: the list shows one column whatever the
// span count.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
    }
}
