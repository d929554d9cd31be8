/*
 * Exercises the suggestion dialog from its two entry points, the home drawer and a word row in a
 * category list, and the rate prompt the home screen shows once suggestions come back. Stored
 * suggestions are read back by reflection from a static STORE map on FirebaseFirestore.
 * openedDialog checks the request code the screen used and runs that intent, and send fills both
 * fields, taps Send and hands the result back to the caller so its onActivityResult runs. The last
 * test calls onActivityResult directly to probe the counter in shared preferences and the
 * day_to_stop_time and dontShowAgain settings.
 */
package com.seltavik.ld.lang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ContributeDialog;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContributeDialogTest {

    /** The suggestions in the Firestore stand-in's store. */
    @SuppressWarnings("unchecked")
    private static ArrayList<Map<String, Object>> contributions() throws Exception {
        // STORE is a private static field, so it must be made accessible and is read with
        // get(null), which needs no instance.
        Field store = FirebaseFirestore.class.getDeclaredField("STORE");
        store.setAccessible(true);
        ArrayList<Map<String, Object>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : ((Map<String, Map<String, Object>>) store.get(null)).entrySet()) {
            // Only documents whose key starts with "contribute/" are kept, so documents in other
            // collections never change the counts compared below.
            if (document.getKey().startsWith("contribute/")) found.add(document.getValue());
        }
        return found;
    }

    /** The dialog that the screen started for the given request code, running. */
    private static ContributeDialog openedDialog(Activity from, int requestCode) {
        // This takes the next start-for-result the screen made, and the request-code check fails
        // if the screen opened the dialog under a different code.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The cast throws ClassCastException if the intent named some other activity.
        return (ContributeDialog) AppDriver.start(started.intent);
    }

    /** Types the suggestion, sends it and hands the dialog's result back to the screen that asked. */
    private static Intent send(Activity from, ContributeDialog dialog, String word, String translation) {
        ((EditText) dialog.findViewById(R.id.et_word)).setText(word);
        ((EditText) dialog.findViewById(R.id.et_translation)).setText(translation);
        dialog.findViewById(R.id.btn_send).performClick();
        // Idling runs the work that Send posted, so the finishing state and result are set before
        // they are checked.
        AppDriver.idle();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        // The dialog's own intent identifies the pending request, so the result reaches the
        // caller's onActivityResult; without this step the caller's counting logic never runs.
        shadowOf(from).receiveResult(dialog.getIntent(), Activity.RESULT_OK, result);
        AppDriver.idle();
        return result;
    }

    @Test
    public void drawerSuggestionsAreStoredAndTheSecondAsksForARating() throws Exception {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        // Counts are compared against this baseline, so documents already in the store do not
        // affect the result.
        int before = contributions().size();
        AppDriver.tapDrawerItem(home, "lblContribute");
        ContributeDialog dialog = openedDialog(home, 815);
        assertEquals(labels.get("lblContribute"), dialog.getTitle().toString());
        // Cancel must finish with RESULT_CANCELED and write nothing.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals("cancel sends nothing", before, contributions().size());

        String[][] suggestions = {{"Apfelbaum", "apple tree"}, {"Birnbaum", "pear tree"}};
        for (String[] suggestion : suggestions) {
            // Checked before each send: it passes on the first pass, and on the second pass it
            // shows the first suggestion raised no prompt.
            assertNull("no rate prompt before the second", ShadowAlertDialog.getLatestAlertDialog());
            AppDriver.tapDrawerItem(home, "lblContribute");
            Intent result = send(home, openedDialog(home, 815), suggestion[0], suggestion[1]);
            // Each sent result carries contribute_counter set to true, which is what the home
            // screen counts.
            assertTrue(result.getBooleanExtra("contribute_counter", false));
        }
        ArrayList<Map<String, Object>> stored = contributions();
        assertEquals(before + 2, stored.size());
        ArrayList<String> words = new ArrayList<>();
        for (Map<String, Object> document : stored) {
            words.add(document.get("word") + "=" + document.get("translation"));
            // This runs over every stored suggestion, baseline ones included.
            assertEquals("no user signed in", "abcd", document.get("userId"));
        }
        // contains is used because the order of the store's entries is not checked.
        assertTrue(words.toString(), words.contains("Apfelbaum=apple tree") && words.contains("Birnbaum=pear tree"));

        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(labels.get("lblSettingRateApp"), shadowOf(rate).getTitle().toString());
        // The default of -1 tells a counter that was reset to 0 apart from one that was never
        // written.
        assertEquals(0, HomePhoneActivityTest.prefs().getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", -1));
    }

    @Test
    public void aWordRowSuggestsAChangeToItsWordAndTheWordListCountsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity words = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(0), false);
        WordItem word = GameUtils.getCategoryWords(words, words.getIntent().getStringExtra("categoryName")).get(0);
        RecyclerView list = words.findViewById(R.id.lv_words);
        // Row 0 is built fresh through the adapter, and its contribute icon is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_contribute).performClick();

        ContributeDialog dialog = openedDialog(words, 805);
        // The dialog opens with the row's word and translation already filled in.
        assertEquals(word.word, ((EditText) dialog.findViewById(R.id.et_word)).getText().toString());
        assertEquals(word.translation, ((EditText) dialog.findViewById(R.id.et_translation)).getText().toString());
        Intent result = send(words, dialog, word.word, "a better " + word.translation);
        // A suggestion made from a word row reports exist_contribute_counter, not
        // contribute_counter.
        assertTrue(result.getBooleanExtra("exist_contribute_counter", false));
        boolean found = false;
        for (Map<String, Object> stored : contributions()) {
            // A match needs both the boxed word id and the changed translation; the |= keeps any
            // earlier match across the loop.
            found |= Integer.valueOf(word.id).equals(stored.get("wordId")) && ("a better " + word.translation).equals(stored.get("translation"));
        }
        assertTrue(found);
        // The word-row counter is kept under its own preference key and reaches 1 after one send.
        assertEquals(1, HomePhoneActivityTest.prefs().getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0));
    }

    @Test
    public void theRatePromptCountsOnlyReportedSuggestionsAndWaitsForLaterAndNever() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        SharedPreferences prefs = HomePhoneActivityTest.prefs();
        Intent counted = new Intent().putExtra("contribute_counter", true);
        shadowOf(home).callOnActivityResult(815, Activity.RESULT_CANCELED, counted);
        shadowOf(home).callOnActivityResult(815, Activity.RESULT_OK, new Intent());
        shadowOf(home).callOnActivityResult(815, Activity.RESULT_OK, counted);
        // Of the three results, only the last counts: the first is cancelled and the second lacks
        // the flag, so the counter is 1.
        assertEquals(1, prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0));

        // Later: the prompt waits until day_to_stop_time, and the count goes on meanwhile.
        prefs.edit().putLong("day_to_stop_time", ViewUtils.currentDayMillis() + 24L * 60 * 60 * 1000).commit();
        shadowOf(home).callOnActivityResult(815, Activity.RESULT_OK, counted);
        shadowOf(home).callOnActivityResult(815, Activity.RESULT_OK, counted);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The counter goes 1, 2, 3 with no prompt, although the first test showed two counted
        // sends can bring one up.
        assertEquals(3, prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0));

        // Never: no prompt at all.
        prefs.edit().putLong("day_to_stop_time", 0).putBoolean("dontShowAgain", true).commit();
        shadowOf(home).callOnActivityResult(815, Activity.RESULT_OK, counted);
        // The counter is not checked here; only the absence of a prompt is.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs.edit().putBoolean("dontShowAgain", false).commit();
        shadowOf(home).callOnActivityResult(815, Activity.RESULT_OK, new Intent());
        // The prompt appears even though this result carries no counting flag, and showing it sets
        // show_appriater and resets the counter to 0.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(prefs.getBoolean("show_appriater", false));
        assertEquals(0, prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", -1));
    }
}
