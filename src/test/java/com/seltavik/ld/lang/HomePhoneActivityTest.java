/*
 * Tests the phone home screen: the native-language dialog on first start, the two tabs, the side
 * drawer, and the restart through the splash when a screen is created cold. State passes between
 * screens through the app's shared preferences, and AppDriver.next steps to each activity that was
 * started. The view-tree helpers at the end (collecting, finding and clicking text) walk the
 * layout depth-first and are also used by other tests.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.SecondActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;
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
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePhoneActivityTest {

    static SharedPreferences prefs() {
        // This is the preference file the app reads its language choice and flags from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    /** A user who already picked the native language: the home screen opens without the dialog. */
    static Activity launchPastLanguageDialog() {
        // Turning off the home alert flag and setting the language-selected flag together make the
        // home open without the language dialog.
        prefs().edit().putBoolean("switch_lingo_alert_at_homePage", false)
                .putBoolean("to_check_language_selected", true).commit();
        return AppDriver.launch();
    }

    @Test
    public void firstStartAsksTheNativeLanguageThenRestartsIntoTheHome() {
        Activity home = AppDriver.launch();
        assertTrue(home instanceof HomePhoneActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.Base_list1);
        // The message gives the rule: the dialog leaves out English and the target German and
        // lists the rest sorted, here as French and then Spanish.
        assertEquals("English and the target German are left out, the rest sorted", "[French, Spanish]",
                LanguageSwitchTest.names(list).toString());

        shadowOf(list).performItemClick(0);
        // Idling 400 ms lets the delayed work after the pick run before the preferences are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        LanguageItem french = (LanguageItem) list.getItemAtPosition(0);
        assertEquals("French", prefs().getString("base_language_name", ""));
        // The stored id must match the picked item's languageId; 0 is only the fallback when
        // nothing is stored.
        assertEquals(french.languageId, prefs().getInt("base_language_id", 0));
        assertTrue(prefs().getBoolean("to_check_language_selected", false));
        assertFalse("the pick closes the dialog", dialog.isShowing());
        assertTrue("and the home that it covered", home.isFinishing());

        // Resetting the shadow dialog state means the null check further on only sees dialogs that
        // the restarted home opens.
        ShadowAlertDialog.reset();
        Activity splash = AppDriver.next(home);
        assertTrue(splash instanceof SplashActivity);
        Activity again = AppDriver.next(splash);
        assertTrue(again instanceof HomePhoneActivity);
        assertNull("no language dialog after the pick", ShadowAlertDialog.getLatestAlertDialog());
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        CharSequence title = ((Toolbar) again.findViewById(R.id.custom_toolbar)).getTitle();
        assertEquals(labels.get("lblCategories"), title.toString());
        // Comparing with the English text shows the labels were reloaded in French after the
        // restart.
        assertNotEquals("the labels are French now", "Categories", title.toString());
        ListView languages = again.findViewById(R.id.lv_languages);
        assertEquals(GameUtils.getLanguages(again).size(), languages.getCount());
    }

    /** The home's languages tab: the language at that row opens SecondActivity with its categories. */
    static Activity openLanguage(int position) {
        return openLanguage(launchPastLanguageDialog(), position);
    }

    static Activity openLanguage(Activity home, int position) {
        // The row click starts SecondActivity, and AppDriver.next builds it from the intent that
        // the home started.
        shadowOf((ListView) home.findViewById(R.id.lv_languages)).performItemClick(position);
        return AppDriver.next(home);
    }

    @Test
    public void theTwoTabsOpenALanguagesCategoriesOrACategorysWordsOnTheSecondScreen() {
        Activity home = launchPastLanguageDialog();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        Toolbar toolbar = home.findViewById(R.id.custom_toolbar);
        ArrayList<String> tabs = new ArrayList<>();
        collectTexts(toolbar, tabs);
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList(labels.get("lblLanguages"), labels.get("lblCategories"))));
        // Row 2 of the languages list is used, so the test assumes there are at least three
        // languages.
        LanguageItem language = GameUtils.getLanguages(home).get(2);

        shadowOf((ListView) home.findViewById(R.id.lv_languages)).performItemClick(2);
        Activity second = AppDriver.next(home);
        assertTrue(second instanceof SecondActivity);
        assertEquals(language.name, GameLevelActivityTest.title(second));
        ListView categories = second.findViewById(R.id.lv_categories);
        assertEquals(GameUtils.getCategories(second).size(), categories.getCount());
        View fab = second.findViewById(R.id.fab);
        // Reaching the idle scroll state hides the games button.
        shadowOf(categories).getOnScrollListener().onScrollStateChanged(categories, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, fab.getVisibility());
        shadowOf(categories).performItemClick(0);
        // The category click starts WordsActivity only after a delay, so the looper runs 400 ms
        // before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent words = shadowOf(second).getNextStartedActivity();
        assertEquals(WordsActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(language.name, words.getStringExtra("language"));
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue("the toolbar's back arrow leaves", second.isFinishing());

        // Tapping the Categories tab text moves the pager to page 1, which holds the category
        // list.
        clickText(toolbar, labels.get("lblCategories"));
        AppDriver.idle();
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        Category category = GameUtils.getCategories(home).get(1);
        shadowOf((ListView) home.findViewById(R.id.lv_categories)).performItemClick(1);
        Activity wordList = AppDriver.next(home);
        assertTrue(wordList instanceof SecondActivity);
        assertEquals(category.name, GameLevelActivityTest.title(wordList));
        // The right-hand fragment's root view is itself the ListView of the category's words.
        ListView list = (ListView) wordList.getFragmentManager().findFragmentById(R.id.holder_right).getView();
        assertEquals(GameUtils.getCategoryWords(wordList, category.name).size(), list.getCount());

        // Moving the pager back to page 0 must select the Languages tab too, so the tabs stay in
        // step with swipes.
        pager.setCurrentItem(0);
        AppDriver.idle();
        assertTrue("a swipe selects its tab", findText(toolbar, labels.get("lblLanguages")).isSelected());
        assertNotNull(home.findViewById(R.id.lv_languages));
    }

    @Test
    public void aScreenStartedColdRestartsThroughTheSplash() {
        // appState is still 0 at the start, because no screen has gone through the splash yet.
        assertEquals(0, ViewUtils.appState);
        // A screen that finishes in onCreate goes straight to onDestroy, as on a device.
        Activity home = Robolectric.buildActivity(HomePhoneActivity.class).create().get();
        // The home finishes while it is being created, opens the splash, and appState becomes 1;
        // the splash then opens the home again.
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
        // The drawer starts hidden, and the toolbar's home item opens it.
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
        shadowOf(home).clickMenuItem(android.R.id.home);
        AppDriver.idle();
        assertEquals(View.VISIBLE, drawer.getVisibility());

        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        // With no user signed in, the header shows the sign-in label, and the logout row stays
        // hidden.
        assertEquals(labels.get("lblSignIn"), ((TextView) home.findViewById(R.id.nav_header_textView)).getText().toString());
        ArrayList<String> rows = new ArrayList<>();
        collectTexts(drawer, rows);
        // The drawer rows show their labels through ViewUtils.formatLabel, so the expected texts
        // are formatted in the same way.
        assertTrue(rows.contains(ViewUtils.formatLabel(labels.get("lblCategories"))));
        assertTrue(rows.contains(ViewUtils.formatLabel(labels.get("lblFavouriteIcon"))));
        assertFalse("logout is hidden without a user", rows.contains(ViewUtils.formatLabel(labels.get("lblSignOut"))));

        clickText(drawer, ViewUtils.formatLabel(labels.get("lblSettings")));
        assertTrue(AppDriver.next(home) instanceof SettingsActivity);
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree, so hidden drawer rows
     * never reach the list; texts are collected depth-first.
     */
    static void collectTexts(View view, ArrayList<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * This returns the first match found depth-first, or null when there is none. Unlike
     * collectTexts, it also looks inside hidden views.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static boolean clickText(View view, String text) {
        // The result is performClick's own value, so a matching view with no click listener
        // returns false, and the parent loop goes on to the siblings that follow.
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
