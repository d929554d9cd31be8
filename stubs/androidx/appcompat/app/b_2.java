// Stand-in for AndroidX AppCompat's ActionBarDrawerToggle (shrunk name androidx.appcompat.app.b_2):
// keeps the home indicator (a drawer-arrow drawable) in line with a DrawerLayout and toggles it.
package androidx.appcompat.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class b_2 implements DrawerLayout.DrawerListener {
    /** The indicator delegate: the toolbar when one is given, else the activity's action bar. */
    public final Delegate a;
    /** The drawer layout. */
    public final DrawerLayout b;
    /** The indicator drawable. */
    public androidx.appcompat.b.a.d_2 c;
    /** Whether the drawer indicator is enabled. */
    public boolean d = true;
    /** Content description resource while closed (0: none). */
    public final int e = 0;
    /** Content description resource while open (0: none). */
    public final int f = 0;
    /** Whether the missing home-as-up warning was logged. */
    public boolean h;

    public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        b = drawerLayout;
        a = new Delegate(activity, toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> a());
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        c = new androidx.appcompat.b.a.d_2(activity);
    }

    /** onDrawerOpened, for subclasses. */
    public void b() {
    }

    /** onDrawerClosed, for subclasses. */
    public void c() {
    }

    /** toggle(). */
    public void a() {
        if (b.b()) {
            b.closeDrawers();
        } else {
            b.openDrawer(Gravity.START);
        }
    }

    /** setPosition(position): 0 shows the bars, 1 the arrow. */
    public void b(float position) {
        c.setProgress(position);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        b(1f);
        if (d) {
            a.a(c, f);
        }
        b();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        b(0f);
        if (d) {
            a.a(c, e);
        }
        c();
    }

    public static class Delegate {
        private final Activity activity;
        private final Toolbar toolbar;

        Delegate(Activity activity, Toolbar toolbar) {
            this.activity = activity;
            this.toolbar = toolbar;
        }

        /** isNavigationVisible(). */
        public boolean c() {
            if (toolbar != null) {
                return true;
            }
            android.app.ActionBar bar = activity.getActionBar();
            return bar != null && (bar.getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
        }

        /** setActionBarUpIndicator(drawable, contentDescriptionRes). */
        public void a(Drawable upIndicator, int contentDescriptionRes) {
            if (toolbar != null) {
                toolbar.setNavigationIcon(upIndicator);
                toolbar.setNavigationContentDescription(contentDescriptionRes);
                return;
            }
            android.app.ActionBar bar = activity.getActionBar();
            if (bar != null) {
                bar.setHomeAsUpIndicator(upIndicator);
                bar.setHomeActionContentDescription(contentDescriptionRes);
            }
        }
    }
}
