// Stand-in for AndroidX AppCompat's AppCompatDelegate: gives the activity's action bar and
// invalidates its options menu.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatDelegate {
    private final Activity activity;
    private ActionBar actionBar;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public ActionBar getSupportActionBar() {
        if (actionBar == null) {
            actionBar = new ActionBar(activity);
        }
        return actionBar;
    }

    /** getSupportActionBar(). */
    public a_2 a() {
        return getSupportActionBar();
    }

    /** invalidateOptionsMenu(). */
    public void g() {
        activity.invalidateOptionsMenu();
    }
}
