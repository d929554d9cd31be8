// Stand-in for AndroidX DrawerLayout: a FrameLayout whose second child is the drawer, shown while
// open and gone while closed (no sliding), telling its listeners when it opens and closes.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private final List<DrawerListener> listeners = new ArrayList<>();
    private boolean open;
    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The second child is taken as the drawer whatever its layout gravity, unlike AndroidX, which
     * picks drawers by gravity.
     */
    private View drawer() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == drawer()) {
            child.setVisibility(open ? VISIBLE : GONE);
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public void openDrawer(int gravity) {
        View drawer = drawer();
        // A locked-closed drawer refuses to open even from code, while AndroidX's lock only stops
        // the user.
        if (open || drawer == null || lockMode == LOCK_MODE_LOCKED_CLOSED) {
            return;
        }
        open = true;
        drawer.setVisibility(VISIBLE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerOpened(drawer);
        }
    }

    public void closeDrawers() {
        View drawer = drawer();
        if (!open || drawer == null) {
            return;
        }
        open = false;
        drawer.setVisibility(GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerClosed(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        // The gravity argument is ignored, as there is a single drawer.
        return open;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
