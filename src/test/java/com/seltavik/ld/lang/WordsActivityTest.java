/*
 * Checks the words screen that a category opens. Its title must be the category name, and its rows
 * must match the words GameUtils loads for that category. Tapping a word's audio icon must play
 * without a message when its file exists under the extraction path, and show the audio-not-found
 * alert when it does not. tapCategory is shared with WordSearchTest to reach this screen.
 */
package com.seltavik.ld.lang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordsActivityTest {

    /**
     * Clicks the first category whose locked flag equals the argument and returns the activity the
     * home screen then started. If no category matches, it throws.
     */
    static Activity tapCategory(Activity home, boolean locked) {
        ListView list = home.findViewById(R.id.lv_categories);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Category) list.getItemAtPosition(i)).locked == locked) {
                shadowOf(list).performItemClick(i);
                // Runs the main looper 400 ms ahead so work the click posted can start the next
                // activity before it is taken.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return AppDriver.next(home);
            }
        }
        throw new AssertionError("no category with locked=" + locked);
    }

    @Test
    public void aCategoryOpensItsWordsAndPlaysTheirAudio() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity categories = HomePhoneActivityTest.openLanguage(0);
        Activity words = tapCategory(categories, false);
        assertTrue(words instanceof WordsActivity);
        String category = words.getIntent().getStringExtra("categoryName");
        assertEquals(category, ((Toolbar) words.findViewById(R.id.custom_toolbar)).getTitle().toString());

        // The expected words come straight from GameUtils for the same category, so the rows are
        // compared with the data source rather than with fixed text. At least one word is needed
        // for row 0.
        ArrayList<WordItem> expected = GameUtils.getCategoryWords(words, category);
        assertTrue(expected.size() > 0);
        RecyclerView list = words.findViewById(R.id.lv_words);
        assertEquals(expected.size(), list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(expected.get(0).word, ((TextView) row.findViewById(R.id.tv_word)).getText().toString());
        assertEquals(expected.get(0).translation, ((TextView) row.findViewById(R.id.tv_translation)).getText().toString());
        assertEquals(expected.get(0).phonetic, ((TextView) row.findViewById(R.id.tv_phonetic)).getText().toString());

        // The audio path is the extractionPath preference followed by "voice/" and the word's
        // audio file name.
        File audio = new File(HomePhoneActivityTest.prefs().getString("extractionPath", "") + "voice/" + expected.get(0).audioFile);
        audio.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so the test needs a fresh file
        // here.
        assertTrue(audio.createNewFile());
        // Registers the empty file with ShadowMediaPlayer as 500 ms of media with no preparation
        // delay, so playing it succeeds instead of failing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        row.findViewById(R.id.iv_audio).performClick();
        assertNull("the word plays without a message", ShadowAlertDialog.getLatestAlertDialog());

        // No file was created for the second word, so tapping its audio icon must show the
        // missing-audio message. The category therefore needs at least two words.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_audio).performClick();
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(missing.isShowing());
        assertEquals(ActionBarHomeActivity.getLabels().get("msgAudioNotFound"),
                shadowOf(missing).getMessage().toString());
    }
}
