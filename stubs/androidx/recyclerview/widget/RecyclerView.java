// Stand-in for AndroidX RecyclerView: a ListView whose adapter is a RecyclerView.Adapter. The
// adapter is itself a BaseAdapter that creates and binds view holders, reusing the holder of a
// recycled row; the list is always vertical, one item a row.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Extends ListView, unlike AndroidX's RecyclerView, which extends ViewGroup.
 */
public class RecyclerView extends ListView {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter instanceof Adapter ? (Adapter<?>) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /** The list is always vertical, one item a row, so the layout manager is not needed. */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    /** The ListView draws its own dividers. */
    public void addItemDecoration(ItemDecoration decoration) {
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {
        private final Map<View, VH> holders = new WeakHashMap<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return NO_ID;
        }

        /**
         * Rebinds every visible row, where AndroidX rebinds only the one item.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return getItemCount();
        }

        @Override
        public final Object getItem(int position) {
            // Always null here, so code calling the ListView's getItemAtPosition gets null for
            // every row.
            return null;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            VH holder = convertView == null ? null : holders.get(convertView);
            if (holder == null || holder.itemViewType != viewType) {
                holder = onCreateViewHolder(parent, viewType);
                holder.itemViewType = viewType;
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemDecoration {
    }
}
