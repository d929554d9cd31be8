package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePhoneActivityTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    /** A user who already picked the native language: the home screen opens without the dialog. */
    static Activity launchPastLanguageDialog() {
        prefs().edit().putBoolean("switch_lingo_alert_at_homePage", false)
                .putBoolean("to_check_language_selected", true).commit();
        return AppDriver.launch();
    }

    @Test
    public void firstStartAsksTheNativeLanguageThenRestartsIntoTheCategories() {
        Activity home = AppDriver.launch();
        assertTrue(home instanceof HomePhoneActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.Base_list1);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((LanguageItem) list.getItemAtPosition(i)).languageName);
        assertEquals("English and the target German are left out, the rest sorted", "[French, Spanish]", names.toString());

        shadowOf(list).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        LanguageItem french = (LanguageItem) list.getItemAtPosition(0);
        assertEquals("French", prefs().getString("base_language_name", ""));
        assertEquals(french.languageId, prefs().getInt("base_language_id", 0));
        assertTrue(prefs().getBoolean("to_check_language_selected", false));

        ShadowAlertDialog.reset();
        Activity splash = AppDriver.next(home);
        assertTrue(splash instanceof SplashActivity);
        Activity again = AppDriver.next(splash);
        assertTrue(again instanceof HomePhoneActivity);
        assertNull("no language dialog after the pick", ShadowAlertDialog.getLatestAlertDialog());
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        CharSequence title = ((Toolbar) again.findViewById(R.id.custom_toolbar)).getTitle();
        assertEquals(labels.get("lblCategories"), title.toString());
        assertNotEquals("the labels are French now", "Categories", title.toString());
        ListView categories = again.findViewById(R.id.lv_categories);
        assertEquals(GameUtils.getCategories(again).size(), categories.getCount());
    }

    @Test
    public void aScreenStartedColdRestartsThroughTheSplash() {
        assertEquals(0, ViewUtils.appState);
        // A screen that finishes in onCreate goes straight to onDestroy, as on a device.
        Activity home = Robolectric.buildActivity(HomePhoneActivity.class).create().get();
        assertTrue(home.isFinishing());
        Activity splash = AppDriver.next(home);
        assertTrue(splash instanceof SplashActivity);
        assertEquals(1, ViewUtils.appState);
        assertTrue(AppDriver.next(splash) instanceof HomePhoneActivity);
    }

    @Test
    public void theDrawerShowsTheLabelsAndReachesItsTargets() {
        Activity home = launchPastLanguageDialog();
        View drawer = home.findViewById(R.id.nav_view);
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
        shadowOf(home).clickMenuItem(android.R.id.home);
        AppDriver.idle();
        assertEquals(View.VISIBLE, drawer.getVisibility());

        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        assertEquals(labels.get("lblSignIn"), ((TextView) home.findViewById(R.id.nav_header_textView)).getText().toString());
        ArrayList<String> rows = new ArrayList<>();
        collectTexts(drawer, rows);
        assertTrue(rows.contains(ViewUtils.formatLabel(labels.get("lblCategories"))));
        assertTrue(rows.contains(ViewUtils.formatLabel(labels.get("lblFavouriteIcon"))));
        assertFalse("logout is hidden without a user", rows.contains(ViewUtils.formatLabel(labels.get("lblSignOut"))));

        clickText(drawer, ViewUtils.formatLabel(labels.get("lblSettings")));
        assertTrue(AppDriver.next(home) instanceof SettingsActivity);
    }

    private static void collectTexts(View view, ArrayList<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
