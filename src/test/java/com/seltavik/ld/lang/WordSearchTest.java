/*
 * Checks the toolbar search on the words screen of the first unlocked category. It takes a
 * two-letter piece of the first shown word and counts the rows whose word or translation contains
 * it. The search must then narrow the list to exactly those rows, show none for a query nothing
 * contains, and show every row again once the query is empty.
 */
package com.seltavik.ld.lang;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.german.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordSearchTest {

    @Test
    public void theSearchFieldFiltersTheWordsAndClearingItShowsAllAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity words = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(0), false);
        RecyclerView list = words.findViewById(R.id.lv_words);
        ArrayList<String> all = new ArrayList<>();
        int matching = 0;
        // Takes the second and third letters of the first shown word: "Hund" gives "UN". The word
        // needs at least three characters, and the root locale keeps case changes independent of
        // the device.
        String text = DrawerListsTest.shownWords(words).get(0).substring(1, 3).toUpperCase(Locale.ROOT);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The word and its translation are joined so that a match in either one counts, the
            // same way the filter check below reads the rows.
            String shown = DrawerListsTest.text(row, R.id.tv_word) + "|" + DrawerListsTest.text(row, R.id.tv_translation);
            all.add(shown);
            if (shown.toUpperCase(Locale.ROOT).contains(text)) matching++;
        }
        // The piece must match some rows but not all, otherwise a working filter could not be told
        // from no filtering at all.
        assertTrue(matching > 0 && matching < all.size());

        Toolbar toolbar = words.findViewById(R.id.custom_toolbar);
        toolbar.findViewById(R.id.action_search).performClick();
        SearchView search = null;
        // Scans the toolbar for the SearchView that the search action added. If none is found,
        // search stays null and the visibility check throws.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof SearchView) search = (SearchView) toolbar.getChildAt(i);
        }
        assertEquals(View.VISIBLE, search.getVisibility());
        // The query is given in lowercase while the counts used the uppercase piece, so the filter
        // has to ignore case.
        search.setQuery(text.toLowerCase(Locale.ROOT), false);
        assertEquals(matching, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String shown = DrawerListsTest.text(row, R.id.tv_word) + "|" + DrawerListsTest.text(row, R.id.tv_translation);
            assertTrue(shown, shown.toUpperCase(Locale.ROOT).contains(text));
        }
        // A query that no word or translation is expected to contain must leave the list empty.
        search.setQuery("xqzv", false);
        assertEquals(0, list.getCount());
        search.setQuery("", false);
        assertEquals(all.size(), list.getCount());
    }
}
