/*
 * Checks favourites: saving and removing words from a category list, the Favourites screen, and
 * the toast shown when nothing is saved. saved reads the stored packages under one fixed key and
 * serves as the count of saved words. toggle clicks a freshly built row's favourite icon and then
 * rebuilds that row; iconOf reads the resource id the icon's drawable was created from.
 */
package com.seltavik.ld.lang;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.FavouriteActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.DbPackage;
import com.seltavik.ld.lang.utils.DailyWordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void grantStorage() {
        // Read-storage permission is granted before each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static ArrayList<DbPackage> saved() {
        return DailyWordHelper.getPackages("pkg_iLP_ldprodlangpkg");
    }

    /** Taps the favourite toggle of the row and returns the row as drawn again. */
    static View toggle(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.lv_words);
        list.getAdapter().getView(position, null, list).findViewById(R.id.iv_favourite).performClick();
        // In the Favourites list a toggle removes the row, so the list may become shorter than
        // position + 1, and null is returned.
        return list.getCount() > position ? list.getAdapter().getView(position, null, list) : null;
    }

    static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_favourite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void twoWordsSavedInACategoryShowInTheFavouritesWhereOneIsTakenOut() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        AppDriver.tapDrawerItem(home, "lblFavouriteIcon");
        assertEquals(ActionBarHomeActivity.getLabels().get("msgFavoriteEmptyAlert"), ShadowToast.getTextOfLatestToast());
        // With nothing saved, the drawer item shows a toast and starts no screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        Activity words = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(home, 0), false);
        ArrayList<String> shown = DrawerListsTest.shownWords(words);
        toggle(words, 1);
        toggle(words, 3);
        AppDriver.tapDrawerItem(words, "lblFavouriteIcon");
        Activity favourites = AppDriver.next(words);
        assertTrue(favourites instanceof FavouriteActivity);
        // The two saved words appear in the Favourites screen in the same order as in the category
        // list.
        assertEquals(Arrays.asList(shown.get(1), shown.get(3)), DrawerListsTest.shownWords(favourites));

        toggle(favourites, 0);
        assertEquals(Arrays.asList(shown.get(3)), DrawerListsTest.shownWords(favourites));
        // Toggling row 0 in Favourites removes it from the list, leaving one row and one saved
        // package.
        assertEquals(1, saved().size());
    }

    @Test
    public void theRowToggleSavesAndRemovesTheWordAndKeepsItsRowInACategory() {
        Activity words = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(0), false);
        int count = ((RecyclerView) words.findViewById(R.id.lv_words)).getCount();
        View row = toggle(words, 2);
        assertEquals(1, saved().size());
        // After one toggle the word is saved and the rebuilt row shows the selected icon.
        assertEquals(R.drawable.ic_favourite_selected, iconOf(row));
        row = toggle(words, 2);
        assertEquals(0, saved().size());
        assertEquals(R.drawable.ic_favourite, iconOf(row));
        // Removing a favourite from a category list keeps the row, so the list count does not
        // change.
        assertEquals(count, ((RecyclerView) words.findViewById(R.id.lv_words)).getCount());
    }
}
