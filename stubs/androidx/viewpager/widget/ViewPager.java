// Stand-in for AndroidX ViewPager: a FrameLayout showing one page of its PagerAdapter at a time
// (no swiping); setCurrentItem swaps the page and tells the page-change listener.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int currentItem;
    private Object currentObject;
    private OnPageChangeListener listener;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            destroyCurrent();
            this.adapter.setViewPager(null);
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.setViewPager(this);
            if (adapter.getCount() > 0) {
                show(0);
            }
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && currentObject != null) {
            return;
        }
        destroyCurrent();
        show(item);
        // Only onPageSelected is ever called; AndroidX also reports onPageScrolled and
        // scroll-state changes.
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    void dataSetChanged() {
        destroyCurrent();
        if (adapter.getCount() > 0) {
            show(Math.min(currentItem, adapter.getCount() - 1));
        }
    }

    /**
     * Only the chosen page exists at a time; AndroidX also keeps neighbouring pages instantiated,
     * one on each side by default.
     */
    private void show(int position) {
        currentItem = position;
        currentObject = adapter.instantiateItem(this, position);
        if (currentObject instanceof View && ((View) currentObject).getParent() == null) {
            addView((View) currentObject);
        }
    }

    private void destroyCurrent() {
        if (currentObject == null) {
            return;
        }
        Object object = currentObject;
        currentObject = null;
        adapter.destroyItem(this, currentItem, object);
        if (object instanceof View && ((View) object).getParent() == this) {
            removeView((View) object);
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset);

        void onPageScrollStateChanged(int state);
    }
}
