/*
 * Drives the Scramble word game from its level screen to the score card in two modes. In practice,
 * solved words are scored and a wrong drop and a skip are counted. In challenge, a countdown ends
 * the round. Both tests start the game with startScramble and read views through text and
 * keyLetters. Each checks what the game shows and the intent it starts last, so the steps inside a
 * test must run in order.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.german.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrambleTest {

    /**
     * Looks the view up by id and casts it, so a missing id or a non-TextView view fails the test
     * with an exception rather than an assertion.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The level screen of Scramble, set as given, then Start: the game once its words are loaded. */
    static Activity startScramble(boolean challenge, boolean hard) {
        Activity game = GameDriver.startGame(4, challenge, hard);
        // Start returns before the words are loaded; waiting for at least one answer slot means
        // word and solve always see a question.
        GameDriver.waitFor(() -> GameDriver.slots(game).size() > 0);
        return game;
    }

    /**
     * Collects the letter tiles under ll_question and sorts them, so two calls are equal whenever
     * the tiles hold the same letters in any order.
     */
    private static ArrayList<String> keyLetters(Activity game) {
        ArrayList<String> letters = new ArrayList<>();
        for (int i = 0; i < ((android.widget.LinearLayout) game.findViewById(R.id.ll_question)).getChildCount(); i++) {
            letters.add(((TextView) ((android.widget.LinearLayout) game.findViewById(R.id.ll_question)).getChildAt(i)).getText().toString());
        }
        Collections.sort(letters);
        return letters;
    }

    @Test
    public void practiceScoresDroppedWordsCountsWrongLettersAndEndsOnTheScoreCard() {
        Activity game = startScramble(false, false);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        int letters = 0;

        // letters sums the length of every solved word, and each letter is worth ten points: a
        // first word of 5 letters gives a score of "50" and moves to question 2.
        letters += GameDriver.word(game).length();
        GameDriver.solve(game);
        assertEquals(String.valueOf(letters * 10), text(game, R.id.tv_score));
        assertEquals("2", text(game, R.id.tv_ques_no));

        TextView slot = GameDriver.slots(game).get(0);
        // The key dropped here is meant to be rejected: the assertions expect one wrong attempt
        // and the slot tagged "false".
        GameDriver.drop(GameDriver.key(game, null, slot.getText().toString()), slot);
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        assertEquals("false", slot.getTag());
        ArrayList<String> before = keyLetters(game);
        game.findViewById(R.id.btn_shuffle).performClick();
        assertEquals(labels.get("msgOnShuffle"), ShadowToast.getTextOfLatestToast());
        // Sorting in keyLetters lets this compare the letters while ignoring the new order that
        // shuffle gives them.
        assertEquals("the same letters", before, keyLetters(game));
        letters += GameDriver.word(game).length();
        GameDriver.solve(game);

        // The word is read before the skip replaces it, so the score card's third row can be
        // matched against it.
        String skipped = GameDriver.word(game);
        game.findViewById(R.id.btn_skip).performClick();
        // Runs the work the skip posts to the main looper, which moves the game on to question 4.
        AppDriver.idle();
        assertEquals("4", text(game, R.id.tv_ques_no));
        letters += GameDriver.word(game).length();
        GameDriver.solve(game);
        letters += GameDriver.word(game).length();
        GameDriver.solve(game);

        Activity card = AppDriver.next(game);
        assertTrue(card instanceof ScoreCardActivity);
        // The expected score is ten per letter of the four solved words, less 15. For example,
        // words of 5, 6, 4 and 7 letters give 22 × 10 − 15 = 205.
        assertEquals(String.valueOf(letters * 10 - 15), text(card, R.id.tv_score));
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        assertTrue(text(card, R.id.tv_total_time).matches("\\d+ s"));
        assertTrue(text(card, R.id.tv_average_time).endsWith(" s"));
        assertEquals(labels.get("lblGameScramble"), GameLevelActivityTest.title(card));
        ListView answers = card.findViewById(R.id.lv_answers);
        // One row for each of the five questions, counting the skipped one. Index 2 is the third
        // question, which was skipped, so it shows the skipped word in the wrong_answer colour.
        assertEquals(5, answers.getCount());
        View third = answers.getAdapter().getView(2, null, answers);
        assertEquals(skipped, ((TextView) third.findViewById(R.id.tv_answer)).getText().toString());
        assertEquals(card.getResources().getColor(R.color.wrong_answer), ((TextView) third.findViewById(R.id.tv_answer)).getCurrentTextColor());
    }

    @Test
    public void theChallengeClockRunsOutIntoTheScoreCard() throws Exception {
        Activity game = startScramble(true, true);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        assertEquals(labels.get("lblChallengeScramble"), GameLevelActivityTest.title(game));
        String word = GameDriver.word(game);
        // A hard challenge only deals words of 6 to 12 letters; the word is the assertion's
        // message, so a failure shows it.
        assertTrue(word, word.length() >= 6 && word.length() <= 12);
        // Waits until the countdown reads about 99, which shows it is running before its count is
        // overwritten.
        GameDriver.waitFor(() -> GameDriver.clockNear(game, 99));

        // Skip the wait to the last second: the clock's own count is set to 1.
        Fragment fragment = GuessTheWordTest.fragment(game);
        GuessTheWordTest.field(fragment, "timeLeft").setInt(fragment, 1);
        // Peeks rather than takes, so the end intent stays queued for the checks and for
        // AppDriver.next.
        GameDriver.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent end = shadowOf(game).peekNextStartedActivity();
        // The end intent carries the category and level of this hard challenge start as extras.
        assertEquals(1, end.getIntExtra("selCategory", -1));
        assertEquals(2, end.getIntExtra("level", -1));
        Activity card = AppDriver.next(game);
        assertEquals(labels.get("lblChallengeScramble"), GameLevelActivityTest.title(card));
        // The round is recorded as its full 100 seconds, and the score stays 0 because no word was
        // solved.
        assertEquals("100 s", text(card, R.id.tv_total_time));
        assertEquals("no word solved", "0", text(card, R.id.tv_score));
    }
}
