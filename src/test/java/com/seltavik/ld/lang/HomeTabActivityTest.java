/*
 * Tests the tablet home, which shows a left pane and a right pane side by side. The small helpers
 * find a pane's fragment and its list, read the title, and tap rows while idling the looper so
 * fragment changes take effect. Switching panes opens a loading dialog and starts a background
 * task, and the tests wait for that dialog to close. The last tests check how the drawer and
 * sign-out lead back to this home, and that the launcher picks it only from 600dp wide.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.HomeTabActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.CategoryFragment2;
import com.seltavik.ld.lang.fragment.LanguageListFragment;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tablet home, started by the launcher on a 600dp-wide screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp")
public class HomeTabActivityTest {

    private static Fragment pane(Activity home, int holder) {
        return home.getFragmentManager().findFragmentById(holder);
    }

    private static ListView list(Activity home, int holder, int id) {
        // The pane's fragment must already have a view, so a pane that is being replaced must be
        // fetched again after the looper idles.
        return pane(home, holder).getView().findViewById(id);
    }

    private static String title(Activity home) {
        return ((TextView) home.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Idling runs the fragment change that the click queued, so the panes are up to date when
        // this returns.
        AppDriver.idle();
    }

    /** A touch scroll shows the games button and the end of the scroll hides it. */
    private static void assertScrollTogglesFab(Activity home, ListView list) {
        View fab = home.findViewById(R.id.fab);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(View.VISIBLE, fab.getVisibility());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, fab.getVisibility());
    }

    /** Clicks a pane button and waits for its loading task to fill the panes. */
    private static void switchPanes(Activity home, int button) {
        home.findViewById(button).performClick();
        // The latest dialog just after the click is the loading dialog, and the panes are filled
        // once it closes. The title row being enabled again shows that the buttons take taps.
        Dialog loading = ShadowDialog.getLatestDialog();
        GameDriver.waitFor(() -> !loading.isShowing());
        assertTrue(home.findViewById(R.id.ll_title).isEnabled());
    }

    @Test
    public void languagesOnTheLeftShowTheirCategoriesOnTheRight() {
        Activity home = AppDriver.launch();
        assertTrue(home instanceof HomeTabActivity);
        ArrayList<LanguageItem> languages = GameUtils.getLanguages(home);
        ListView left = list(home, R.id.holder_left, R.id.lv_languages);
        assertEquals(languages.size(), left.getCount());
        // The title pairs English with the selected language as "English(EN)-" plus the name and
        // its code in brackets, starting with the first language.
        assertEquals("English(EN)-" + languages.get(0).name + "(" + languages.get(0).code + ")", title(home));
        ListView right = list(home, R.id.holder_right, R.id.lv_categories);
        assertEquals(GameUtils.getCategories(home).size(), right.getCount());

        // Tapping a language puts a new CategoryFragment in the right pane, carrying the language
        // name as an argument, and marks the row with the selector colour.
        tap(left, 2);
        LanguageItem picked = languages.get(2);
        assertEquals("English(EN)-" + picked.name + "(" + picked.code + ")", title(home));
        Fragment categories = pane(home, R.id.holder_right);
        assertTrue(categories instanceof CategoryFragment);
        assertEquals(picked.name, categories.getArguments().getString("language"));
        assertEquals("the picked row is marked", home.getResources().getColor(R.color.selector),
                ((ColorDrawable) left.getAdapter().getView(2, null, left).getBackground()).getColor());

        assertScrollTogglesFab(home, left);
        // The right list is fetched again because the tap replaced the right-hand fragment.
        right = list(home, R.id.holder_right, R.id.lv_categories);
        assertScrollTogglesFab(home, right);

        shadowOf(right).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the 400 ms delay, the intent for the words screen carries both the language name
        // and its code.
        Intent words = shadowOf(home).getNextStartedActivity();
        assertEquals(WordsActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(picked.name, words.getStringExtra("language"));
        assertEquals(picked.code, words.getStringExtra("selLangCode"));
    }

    @Test
    public void theCategoriesButtonShowsCategoriesBesideTheirWords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = AppDriver.launch();
        ArrayList<Category> categories = GameUtils.getCategories(home);
        switchPanes(home, R.id.btn_category);
        ListView left = list(home, R.id.holder_left, R.id.lv_categories);
        assertEquals(categories.size(), left.getCount());
        assertTrue(pane(home, R.id.holder_right) instanceof CategoryFragment2);
        assertEquals(categories.get(0).name, title(home));
        ListView words = (ListView) pane(home, R.id.holder_right).getView();
        assertEquals(GameUtils.getCategoryWords(home, categories.get(0).name).size(), words.getCount());

        // Each tap on a category changes the title and the words in the right pane, so the list is
        // fetched again after the last tap.
        for (int pick : new int[] {1, 2}) {
            tap(left, pick);
            assertEquals("every tap changes the words", categories.get(pick).name, title(home));
        }
        words = (ListView) pane(home, R.id.holder_right).getView();
        ArrayList<WordItem> expected = GameUtils.getCategoryWords(home, categories.get(2).name);
        assertEquals(expected.size(), words.getCount());
        assertScrollTogglesFab(home, left);

        // An empty file at the extraction path under voice/ stands in for the word's audio. It is
        // given to the media player shadow with a duration of 500 ms, so playback starts and no
        // error alert appears.
        File audio = new File(HomePhoneActivityTest.prefs().getString("extractionPath", "") + "voice/" + expected.get(0).audioFile);
        audio.getParentFile().mkdirs();
        assertTrue(audio.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowAlertDialog.reset();
        words.getAdapter().getView(0, null, words).findViewById(R.id.iv_audio).performClick();
        assertNull("the word plays without a message", ShadowAlertDialog.getLatestAlertDialog());

        switchPanes(home, R.id.btn_language);
        assertTrue(pane(home, R.id.holder_left) instanceof LanguageListFragment);
    }

    @Test
    public void backOnTheLoadingDialogLeavesTheButtonsWorking() {
        Activity home = AppDriver.launch();
        // The load waits, as on a slow device, so back reaches its dialog.
        ShadowPausedAsyncTask.overrideExecutor(load -> { });
        home.findViewById(R.id.btn_category).performClick();
        // Back on the pending loading dialog must enable the title row again, or the pane buttons
        // would stay locked.
        ShadowDialog.getLatestDialog().onBackPressed();
        AppDriver.idle();
        assertTrue("the buttons take taps again", home.findViewById(R.id.ll_title).isEnabled());

        // Running tasks directly again lets the same button finish its load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        switchPanes(home, R.id.btn_category);
        assertTrue(pane(home, R.id.holder_right) instanceof CategoryFragment2);
    }

    @Test
    public void theDrawersCategoriesItemAndSignOutReturnToTheTabletHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A phone home that an earlier test of this class started is never stopped.
        HomePhoneActivity.isForeground = false;
        Activity home = AppDriver.launch();
        // A signed-in user makes the sign-out item appear in the drawer.
        SignInTest.signIn(home, "ana@example.org");

        ListView right = list(home, R.id.holder_right, R.id.lv_categories);
        // The category click starts WordsActivity after the 400 ms delay, and the looper is run
        // before the next activity is taken.
        shadowOf(right).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Activity words = AppDriver.next(home);
        assertTrue(words instanceof WordsActivity);
        // The words now cover the home.
        new android.app.Instrumentation().callActivityOnStop(home);

        AppDriver.tapDrawerItem(words, "lblSignOut");
        // Confirming sign-out starts the tablet home, not the phone one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent afterSignOut = shadowOf(words).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), afterSignOut.getComponent().getClassName());

        AppDriver.tapDrawerItem(words, "lblCategories");
        Intent back = shadowOf(words).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), back.getComponent().getClassName());
        // The intent from the drawer's categories item builds a working tablet home when it is
        // started.
        assertTrue(AppDriver.start(back) instanceof HomeTabActivity);
    }

    @Test
    public void theLauncherOpensTheTabletHomeFrom600dp() {
        // At 599dp wide the launcher opens the phone home, and at 600dp it opens the tablet home.
        RuntimeEnvironment.setQualifiers("w599dp-h960dp");
        assertTrue(HomePhoneActivityTest.launchPastLanguageDialog() instanceof HomePhoneActivity);
        RuntimeEnvironment.setQualifiers("w600dp-h960dp");
        assertTrue(AppDriver.launch() instanceof HomeTabActivity);
    }
}
