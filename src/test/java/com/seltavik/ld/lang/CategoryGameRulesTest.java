/*
 * Checks, under Robolectric, the question builders of three category games in GameUtils against
 * the app's own word data. tick launches the app once, records every word and its category into
 * the two maps, and saves which categories are selected. Each test ticks first, so the maps are
 * filled before any builder runs or any assertion reads them. The tests then compare each
 * question's answers and options with those maps: the category a word comes from, its text in a
 * language, and whether its length lies in the requested band.
 */
package com.seltavik.ld.lang;

import android.app.Activity;

import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.Question4;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The questions and options of Army of Categories, Word Battle and War of Words. */
@RunWith(RobolectricTestRunner.class)
public class CategoryGameRulesTest {
    /**
     * Created by the first tick and reused by later ticks in the same test.
     */
    private Activity home;
    /** Each category's words by id, and each word's category. */
    private final HashMap<Integer, WordItem> words = new HashMap<>();
    private final HashMap<Integer, String> categoryOf = new HashMap<>();

    /** Starts the app and ticks only the named categories for the games. */
    private void tick(String... names) {
        if (home == null) home = AppDriver.launch();
        ArrayList<Category> categories = GameUtils.getCategories();
        for (Category category : categories) {
            // Every category is rewritten, so a later tick with fewer names unticks the rest;
            // names must match category.name exactly.
            category.selected = Arrays.asList(names).contains(category.name);
            // Words of every category are mapped, ticked or not, so an option from an unticked
            // category is still found and fails the category assertions instead of yielding null.
            for (WordItem word : GameUtils.getCategoryWords(home, category.name)) {
                words.put(word.id, word);
                categoryOf.put(word.id, category.name);
            }
        }
        // The tests rely on this saved selection being what the builders read.
        GameUtils.saveCategorySelection(categories);
    }

    private void assertInBand(Word word, int lower, int upper) {
        // Length is taken from the stored word, not from the shown text, which may be a
        // translation; both bounds are inclusive.
        int length = words.get(word.id).word.length();
        assertTrue(word.text, length >= lower && length <= upper);
    }

    @Test
    public void armyQuestionsNameThreeTickedCategoriesWithAWordOfTheBandFromEachAmongWordsOfTheOthers() {
        tick("Animals", "Food", "Home", "Body");
        ArrayList<String> ticked = GameUtils.getSelectedCategories();
        // Asks for 10 questions built from words of 6 to 12 letters; the categories go in twice,
        // as a quoted upper-case list and as the saved selection.
        ArrayList<Question4> questions = GameUtils.getCategoryQuestions(home, 6, 12, 10,
                new StringBuffer("'ANIMALS','FOOD','HOME','BODY'"), ticked);
        assertEquals(10, questions.size());
        for (Question4 question : questions) {
            HashSet<String> named = new HashSet<>();
            for (int i = 0; i < 3; i++) {
                named.add(question.categories.get(i).text);
                // Each of the three answers must belong to the category at the same index and
                // carry the stored word as its text.
                assertEquals(question.categories.get(i).text, categoryOf.get(question.correctAnswers.get(i).id));
                assertEquals(words.get(question.correctAnswers.get(i).id).word, question.correctAnswers.get(i).text);
                assertInBand(question.correctAnswers.get(i), 6, 12);
            }
            // Three distinct names out of four ticked leave exactly one category, and the six
            // other options must all come from it.
            assertEquals(3, named.size());
            assertTrue(ticked.containsAll(named));
            assertEquals(6, question.otherOptions.size());
            for (Word option : question.otherOptions) {
                assertTrue(ticked.contains(categoryOf.get(option.id)));
                assertFalse(named.contains(categoryOf.get(option.id)));
                assertInBand(option, 6, 12);
            }
        }
        // With only three categories ticked, no category is left for the wrong options, so no
        // question can be built and the list must be empty.
        List<String> three = ticked.subList(0, 3);
        assertEquals(0, GameUtils.getCategoryQuestions(home, 3, 5, 5, new StringBuffer("'ANIMALS','FOOD','HOME'"),
                new ArrayList<>(three)).size());
    }

    @Test
    public void wordBattleAsksThreeWordsOfATickedCategoryInALanguageAmongWordsOfTheOtherTickedOnes() {
        tick("Food", "Body");
        for (int n = 0; n < 10; n++) {
            // Answers have 3 to 5 letters; categories.get(0) holds the language that the answers
            // are shown in.
            Question4 question = GameUtils.getCategoryWordQuestion(3, 5);
            Word language = question.categories.get(0);
            assertTrue(question.title, Arrays.asList("Food", "Body").contains(question.title));
            assertEquals(3, question.correctAnswers.size());
            for (Word answer : question.correctAnswers) {
                assertEquals(question.title, categoryOf.get(answer.id));
                assertInBand(answer, 3, 5);
                // German answers carry the word and English ones its translation; other languages
                // are not checked.
                if (language.text.equals("German")) assertEquals(words.get(answer.id).word, answer.text);
                if (language.text.equals("English")) assertEquals(words.get(answer.id).translation, answer.text);
            }
            // Options are fetched separately by language id and question id, and with Food and
            // Body ticked they must all come from whichever of the two was not asked.
            ArrayList<Word> options = GameUtils.getCategoryOptions(language.id, question.id);
            assertEquals(6, options.size());
            for (Word option : options) {
                assertEquals(question.title.equals("Food") ? "Body" : "Food", categoryOf.get(option.id));
            }
        }
        // Unticking Body leaves only Food, so no category remains for options and the builder
        // returns null.
        tick("Food");
        assertNull("no other ticked category for the options", GameUtils.getCategoryWordQuestion(3, 5));
    }

    @Test
    public void warOfWordsAsksAWordOfTheBandInThreeBaseLanguagesAmongTranslationsOfOtherWords() {
        tick("Home");
        for (int n = 0; n < 10; n++) {
            Question4 question = GameUtils.getWordQuestion(6, 12);
            WordItem word = words.get(question.id);
            assertEquals(word.word, question.title);
            assertEquals("Home", categoryOf.get(question.id));
            assertTrue(word.word.length() >= 6 && word.word.length() <= 12);
            HashSet<String> languages = new HashSet<>();
            for (int i = 0; i < 3; i++) {
                languages.add(question.categories.get(i).text);
                assertEquals(question.id, question.correctAnswers.get(i).id);
                // Only the English answer is checked against stored data; the other two need only
                // share the question's id.
                if (question.categories.get(i).text.equals("English")) assertEquals(word.translation, question.correctAnswers.get(i).text);
            }
            assertEquals(new HashSet<>(Arrays.asList("English", "French", "Spanish")), languages);
            // The question id is passed three times in the comma-separated exclusion list, once
            // for each of the three answers that share it.
            ArrayList<Word> options = GameUtils.getOptionsExcluding(question.id + "," + question.id + "," + question.id);
            assertEquals(6, options.size());
            for (Word option : options) {
                assertTrue(option.id != question.id);
                assertEquals("Home", categoryOf.get(option.id));
            }
        }
        // A band of 0 to 0 letters matches no word, so the builder returns null.
        assertNull("no word in no band", GameUtils.getWordQuestion(0, 0));
    }
}
