/*
 * Checks the game rules without driving any screen: how ScoreTracker2 adds and takes off points,
 * which words GameUtils.getQuestions returns for a length band and a list of categories, and how
 * DailyWordHelper keeps the high scores for each key.
 */
package com.seltavik.ld.lang;

import android.app.Activity;

import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Test
    public void aWordScoresTenALetterPlusTheTimeBonusAndPenaltiesStopAtZero() {
        ScoreTracker2 tracker = new ScoreTracker2();
        // The asserted values follow 5 letters times 10 plus 95 / 10 = 9, giving 59. A penalty
        // then takes 5, giving 54, and 6 letters at 3 seconds add 60 + 0, giving 114.
        tracker.addScore(95, 5);
        assertEquals(59f, tracker.score, 0);
        assertEquals(54f, tracker.applyPenalty(), 0);
        tracker.addScore(3, 6);
        assertEquals(114f, tracker.score, 0);
        ScoreTracker2 empty = new ScoreTracker2();
        // A fresh tracker at zero stays at zero after a penalty instead of going negative.
        assertEquals(0f, empty.applyPenalty(), 0);
    }

    @Test
    public void theWordQueryKeepsToTheLevelsBandAndTheListedCategories() {
        Activity home = AppDriver.launch();
        for (int[] band : new int[][] {{3, 5}, {6, 12}}) {
            // Only the band's top length is passed in, yet the words are checked against a lower
            // bound too, so the query works out the whole band (3 to 5 or 6 to 12) from that one
            // number.
            ArrayList<Question3> words = GameUtils.getQuestions(home, band[1], 30, new StringBuffer("'FOOD','BODY'"));
            assertEquals("each of the two holds 25 a band", 30, words.size());
            ArrayList<String> allowed = new ArrayList<>();
            for (String category : new String[] {"Food", "Body"}) {
                for (com.seltavik.ld.lang.model.WordItem item : GameUtils.getCategoryWords(home, category)) allowed.add(item.word);
            }
            for (Question3 question : words) {
                assertTrue(question.word, allowed.contains(question.word));
                assertTrue(question.word, question.word.length() >= band[0] && question.word.length() <= band[1]);
                assertTrue("spelt with the letter keys", question.word.matches("[A-Za-z]+"));
            }
        }
        // An empty category list yields no words at all, even though five are asked for.
        assertEquals(0, GameUtils.getQuestions(home, 5, 5, new StringBuffer()).size());
    }

    @Test
    public void theHighScoresAreTheThreeBestOfTheirModeAndGame() {
        AppDriver.launch();
        // Of five scores under the same key only the best three are kept, in descending order; a
        // score saved under a different first key (1 rather than 3) goes into its own list.
        for (int score : new int[] {40, 90, 15, 65, 70}) DailyWordHelper.saveHighScore(score, 3, 4);
        DailyWordHelper.saveHighScore(99, 1, 4);
        assertEquals(Arrays.asList(90f, 70f, 65f), DailyWordHelper.getHighScores(3, 4));
        assertEquals(Arrays.asList(99f), DailyWordHelper.getHighScores(1, 4));
    }
}
