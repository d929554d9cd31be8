/*
 * Covers the Quick List and Potpourri screens opened from the drawer. The helpers text and
 * shownWords read a list by building each row through its adapter and taking the tv_word text, so
 * whole word lists can be compared in order. The Quick List test follows a staple name to its word
 * list and checks that no drawer opens there. The Potpourri test maps each shown row back to a
 * known word, to check that the mix spans at least two categories, none of them locked. It also
 * checks that a row's audio plays once a file exists, and that each visit gives a new mix.
 */
package com.seltavik.ld.lang;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.PotpurriActivity;
import com.seltavik.ld.lang.activity.StaplesActivity;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerListsTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ArrayList<String> shownWords(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.lv_words);
        ArrayList<String> words = new ArrayList<>();
        // Each row is built with a null convertView, so every position gets a new view rather than
        // a recycled one.
        for (int i = 0; i < list.getCount(); i++) words.add(text(list.getAdapter().getView(i, null, list), R.id.tv_word));
        return words;
    }

    @Test
    public void theQuickListOpensAStapleListsWordsWithoutTheDrawer() {
        // Read-storage permission is granted before the word screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        AppDriver.tapDrawerItem(home, "lblQuickListIcon");
        Activity staples = AppDriver.next(home);
        assertTrue(staples instanceof StaplesActivity);
        assertEquals("Quick List", ((Toolbar) staples.findViewById(R.id.custom_toolbar)).getTitle().toString());
        ListView list = staples.findViewById(R.id.lv_staples);
        ArrayList<String> names = GameUtils.getQuickList();
        // At least two names are required so that position 1 exists.
        assertTrue(names.size() >= 2);
        assertEquals(names.size(), list.getCount());
        assertEquals(names.get(1), list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        Activity words = AppDriver.next(staples);
        assertTrue(words instanceof WordsActivity);
        // The word screen takes the staple name as its title and shows getStapleWords in the same
        // order.
        assertEquals(names.get(1), ((Toolbar) words.findViewById(R.id.custom_toolbar)).getTitle().toString());
        ArrayList<String> expected = new ArrayList<>();
        for (WordItem word : GameUtils.getStapleWords(names.get(1), words)) expected.add(word.word);
        assertEquals(expected, shownWords(words));
        shadowOf(words).clickMenuItem(android.R.id.home);
        AppDriver.idle();
        // On this screen the home button must leave nav_view not visible.
        assertNotEquals("no drawer", View.VISIBLE, words.findViewById(R.id.nav_view).getVisibility());
    }

    @Test
    public void potpourriMixesWordsOfSeveralUnlockedCategoriesWithTheirAudio() throws Exception {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        // Keys join word and translation, so a shown row can be mapped back to its WordItem and
        // category.
        HashMap<String, WordItem> known = new HashMap<>();
        HashSet<Integer> locked = new HashSet<>();
        for (Category category : GameUtils.getCategories(home)) {
            // Words of locked categories still go into known, so if one is shown the disjoint
            // check below catches it.
            if (category.locked) locked.add(category.id);
            for (WordItem word : GameUtils.getCategoryWords(home, category.name)) known.put(word.word + "|" + word.translation, word);
        }
        AppDriver.tapDrawerItem(home, "lblPotpourriTitle");
        Activity potpourri = AppDriver.next(home);
        assertTrue(potpourri instanceof PotpurriActivity);
        assertEquals("Potpourri", ((Toolbar) potpourri.findViewById(R.id.custom_toolbar)).getTitle().toString());
        RecyclerView list = potpourri.findViewById(R.id.lv_words);
        HashSet<Integer> categories = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            WordItem word = known.get(text(row, R.id.tv_word) + "|" + text(row, R.id.tv_translation));
            assertNotNull("a word with its translation", word);
            categories.add(word.categoryId);
        }
        assertTrue(categories.size() >= 2);
        // The mix must span at least two categories, and none of them may be locked.
        assertTrue(Collections.disjoint(locked, categories));

        View row = list.getAdapter().getView(0, null, list);
        // The audio path is the extractionPath preference plus "voice/" plus the word's audioFile,
        // which is where the row looks for the sound.
        File audio = new File(HomePhoneActivityTest.prefs().getString("extractionPath", "") + "voice/"
                + known.get(text(row, R.id.tv_word) + "|" + text(row, R.id.tv_translation)).audioFile);
        audio.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this requires a fresh file.
        assertTrue(audio.createNewFile());
        // The file is registered with ShadowMediaPlayer with a 500 ms duration and no preparation
        // delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        row.findViewById(R.id.iv_audio).performClick();
        // No alert dialog means playing the sound raised no error message.
        assertNull("the word plays without a message", ShadowAlertDialog.getLatestAlertDialog());

        AppDriver.tapDrawerItem(home, "lblPotpourriTitle");
        // The old screen's list is compared with the one opened by the second tap, and the two
        // must differ.
        assertNotEquals("a new mix", shownWords(potpourri), shownWords(AppDriver.next(home)));
    }
}
