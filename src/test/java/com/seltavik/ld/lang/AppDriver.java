package com.seltavik.ld.lang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: from the launcher, through each screen that a screen starts. */
final class AppDriver {
    private AppDriver() {
    }

    /** Starts the launcher activity and returns the screen that it hands on to. */
    static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seltavik.ld.lang.german");
        return next(start(launch));
    }

    /** Builds, creates and resumes the activity that an intent names. */
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, now running. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        return start(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen's drawer with the toolbar's home button and taps the item titled with the label. */
    static void tapDrawerItem(Activity screen, String labelKey) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        idle();
        String title = ViewUtils.formatLabel(ActionBarHomeActivity.getLabels().get(labelKey));
        assertTrue(title, HomePhoneActivityTest.clickText(screen.findViewById(R.id.nav_view), title));
        idle();
    }
}
