/*
 * Checks the database queries that screens rely on, calling GameUtils and DailyWordHelper directly
 * without opening any screen. The first test checks the category list: exactly one locked
 * category, at least 50 words each, words in case-insensitive order with their category id, and an
 * empty list for an unknown name. The second test switches the base language to French with
 * saveLanguageId and checks that word translations and labels follow, with untranslated labels
 * kept in English.
 */
package com.seltavik.ld.lang;

import android.content.Context;

import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The queries that the home screen, the word list and the labels rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        // GameUtils.init runs before each test, ahead of any query.
        GameUtils.init(context);
    }

    @Test
    public void categoriesAndTheirWordsComeFromTheDatabase() {
        ArrayList<Category> categories = GameUtils.getCategories(context);
        assertTrue(categories.size() >= 5);
        assertEquals(1, categories.stream().filter(category -> category.locked).count());
        for (Category category : categories) {
            // The name is upper-cased here, so this lookup only passes if names match regardless
            // of case.
            ArrayList<WordItem> words = GameUtils.getCategoryWords(context, category.name.toUpperCase());
            assertTrue(category.name, words.size() >= 50);
            for (int i = 0; i < words.size(); i++) {
                assertEquals(category.id, words.get(i).categoryId);
                // Each word must not sort before the previous one, ignoring case.
                if (i > 0) assertTrue(words.get(i - 1).word.compareToIgnoreCase(words.get(i).word) <= 0);
            }
        }
        assertEquals(0, GameUtils.getCategoryWords(context, "No such category").size());
    }

    @Test
    public void translationsAndLabelsFollowTheBaseLanguageWithEnglishAsFallback() {
        int french = GameUtils.getLanguages(context).stream()
                .filter(language -> language.languageName.equals("French")).findFirst().get().id;
        String category = GameUtils.getCategories(context).get(0).name;
        String english = GameUtils.getCategoryWords(context, category).get(0).translation;
        // The English labels are captured before the language switch and serve as the reference
        // values.
        HashMap<String, String> englishLabels = DailyWordHelper.getLabels(null);

        GameUtils.saveLanguageId(french, context);
        assertNotEquals(english, GameUtils.getCategoryWords(context, category).get(0).translation);
        HashMap<String, String> frenchLabels = DailyWordHelper.getLabels(new ArrayList<>(
                Arrays.asList("lblCategories", "lblGameScoreCardHighScore", "noSuchKey")));
        // Only 2 labels come back, because the unknown key noSuchKey is dropped rather than mapped
        // to a value.
        assertEquals(2, frenchLabels.size());
        assertNotEquals(englishLabels.get("lblCategories"), frenchLabels.get("lblCategories"));
        assertEquals("untranslated labels stay English", englishLabels.get("lblGameScoreCardHighScore"),
                frenchLabels.get("lblGameScoreCardHighScore"));
    }
}
