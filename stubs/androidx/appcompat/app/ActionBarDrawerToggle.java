// Stand-in for AndroidX AppCompat's ActionBarDrawerToggle: keeps the home indicator (a drawer-arrow
// drawable) in line with a DrawerLayout and toggles it.
package androidx.appcompat.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    /** The indicator delegate: the toolbar when one is given, else the activity's action bar. */
    public final Delegate mActivityImpl;
    public final DrawerLayout mDrawerLayout;
    /** The indicator drawable. */
    public DrawerArrowDrawable mSlider;
    public boolean mDrawerIndicatorEnabled = true;
    /** Content description resource while closed (0: none). */
    public final int mOpenDrawerContentDescRes = 0;
    /** Content description resource while open (0: none). */
    public final int mCloseDrawerContentDescRes = 0;
    /** Whether the missing home-as-up warning was logged. */
    public boolean mWarnedForDisplayHomeAsUp;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        mActivityImpl = new Delegate(activity, toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> toggle());
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mSlider = new DrawerArrowDrawable(activity);
    }

    public void toggle() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /** 0 shows the bars, 1 the arrow. */
    public void setPosition(float position) {
        mSlider.setProgress(position);
    }

    /**
     * The indicator jumps straight to the arrow here; AppCompat also follows the drawer's slide
     * offset between the two ends, a callback this DrawerListener lacks.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1f);
        if (mDrawerIndicatorEnabled) {
            mActivityImpl.setActionBarUpIndicator(mSlider, mCloseDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0f);
        if (mDrawerIndicatorEnabled) {
            mActivityImpl.setActionBarUpIndicator(mSlider, mOpenDrawerContentDescRes);
        }
    }

    public static class Delegate {
        private final Activity activity;
        private final Toolbar toolbar;

        Delegate(Activity activity, Toolbar toolbar) {
            this.activity = activity;
            this.toolbar = toolbar;
        }

        public boolean isNavigationVisible() {
            if (toolbar != null) {
                return true;
            }
            android.app.ActionBar bar = activity.getActionBar();
            return bar != null && (bar.getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
        }

        public void setActionBarUpIndicator(Drawable upIndicator, int contentDescriptionRes) {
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
