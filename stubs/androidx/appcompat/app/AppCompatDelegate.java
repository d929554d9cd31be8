// Stand-in for AndroidX AppCompat's AppCompatDelegate: gives the activity's action bar and
// invalidates its options menu.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatDelegate {
    private final Activity activity;
    private ActionBar actionBar;
    /** The toolbar set as the action bar, if any. */
    androidx.appcompat.widget.Toolbar toolbar;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public ActionBar getSupportActionBar() {
        if (actionBar == null) {
            actionBar = new ActionBar(activity, this);
        }
        return actionBar;
    }

    public void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }
}
