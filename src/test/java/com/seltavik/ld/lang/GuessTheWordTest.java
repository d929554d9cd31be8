/*
 * Drives the guess-the-word game through its practice and challenge modes. Letters are placed by
 * dropping tile views onto the word's boxes, and the main looper is advanced so the game moves on
 * to the next word. Reflection reads and writes private fields of the fragment in rl_fragment: it
 * checks the challenge's question list and sets the time left to zero to end a round. The score
 * card, the retry button and the exit confirmation are then checked in turn.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.GuessTheWordActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.fragment.GuessWordFragment;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import static com.seltavik.ld.lang.ScrambleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuessTheWordTest {

    /** The letter tile of that letter (A to Z). */
    private static TextView tile(Activity game, String letter) {
        // The id is looked up by resource name, tv_option_ followed by the lower-cased letter, so
        // the tile must exist in the game's layout under that name.
        return game.findViewById(game.getResources().getIdentifier("tv_option_" + letter.toLowerCase(), "id", game.getPackageName()));
    }

    /** Drops the right tile on every empty box of the word; the next word follows a second later. */
    private static void solve(Activity game) {
        // A box tagged "false" is still empty, and its text holds the letter it wants, so that
        // letter's tile is the one dropped on it.
        for (TextView box : GameDriver.slots(game)) {
            if ("false".equals(box.getTag())) GameDriver.drop(tile(game, box.getText().toString()), box);
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    /** A field of the game's fragment, by reflection. */
    static java.lang.reflect.Field field(Fragment fragment, String name) throws Exception {
        // getDeclaredField only sees fields declared on the fragment's own class, not ones it
        // inherits.
        java.lang.reflect.Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Fragment fragment(Activity game) {
        return game.getFragmentManager().findFragmentById(R.id.rl_fragment);
    }

    @Test
    public void practiceFillsWordsFromDroppedLettersCountsWrongOnesSkipsAndEndsOnTheScoreCard() {
        Activity game = GameDriver.startGame(3, false, false);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        GameDriver.waitFor(() -> GameDriver.slots(game).size() > 0);
        assertEquals(labels.get("lblGameGuessTheWord"), GameLevelActivityTest.title(game));
        assertEquals("5", text(game, R.id.tv_total_ques));
        // The question text starts with its label, with the {word} placeholder replaced by an
        // opening quote.
        assertTrue(text(game, R.id.tv_question).startsWith(labels.get("lblGuessTheWordQuestion").replace("{word}", "'")));

        String first = GameDriver.word(game);
        TextView box = GameDriver.slots(game).get(0);
        // The dropped tile always differs from the box's letter: A, or B when the box wants A.
        GameDriver.drop(tile(game, box.getText().equals("A") ? "B" : "A"), box);
        // A wrong drop counts one wrong attempt, shows the hint and leaves the box empty, still
        // tagged "false".
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_hint).getVisibility());
        assertEquals("false", box.getTag());
        solve(game);
        // Each letter scores ten and the time adds a tenth of the seconds, so dividing the score
        // by ten gives the word length only while that bonus stays under ten.
        assertEquals("the letters' points, the seconds' tenth", first.length(), Integer.parseInt(text(game, R.id.tv_score)) / 10);
        assertEquals("2", text(game, R.id.tv_ques_no));

        String skipped = GameDriver.word(game);
        // The skipped word still counts as a question, so the counter moves from 2 to 3. With
        // three more words solved, the five questions are done.
        game.findViewById(R.id.btn_skip).performClick();
        AppDriver.idle();
        assertEquals("3", text(game, R.id.tv_ques_no));
        for (int i = 0; i < 3; i++) solve(game);

        Activity card = AppDriver.next(game);
        assertTrue(card instanceof ScoreCardActivity);
        assertEquals(labels.get("lblGameGuessTheWord"), GameLevelActivityTest.title(card));
        // The single wrong drop on the first word stays on the card even though that word was then
        // solved.
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(5, answers.getCount());
        TextView firstAnswer = answers.getAdapter().getView(0, null, answers).findViewById(R.id.tv_answer);
        assertEquals(first, firstAnswer.getText().toString());
        // The solved word shows in the right-answer colour and the skipped word in the
        // wrong-answer colour.
        assertEquals(card.getResources().getColor(R.color.right_answer), firstAnswer.getCurrentTextColor());
        TextView skippedAnswer = answers.getAdapter().getView(1, null, answers).findViewById(R.id.tv_answer);
        assertEquals(skipped, skippedAnswer.getText().toString());
        assertEquals(card.getResources().getColor(R.color.wrong_answer), skippedAnswer.getCurrentTextColor());
    }

    @Test
    public void theChallengeAsksTwentyFiveWordsOfTheBandInAHundredSecondsRetriesAsAChallengeAndAsksBeforeLeaving() throws Exception {
        Activity game = GameDriver.startGame(3, true, true);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        // Waiting until the clock nears 99 makes sure the challenge timer has started and the
        // questions are loaded.
        GameDriver.waitFor(() -> GameDriver.clockNear(game, 99));
        assertEquals(labels.get("lblChallengeGuessTheWord"), GameLevelActivityTest.title(game));
        @SuppressWarnings("unchecked")
        ArrayList<Question3> words = (ArrayList<Question3>) field(fragment(game), "questions").get(fragment(game));
        assertEquals(25, words.size());
        // Every challenge word has 6 to 12 letters, all of them from A to Z.
        for (Question3 word : words) assertTrue(word.word, word.word.matches("[A-Za-z]{6,12}"));

        // Setting timeLeft to zero makes the next tick end the round, so the score card opens and
        // shows the full 100 seconds.
        field(fragment(game), "timeLeft").setInt(fragment(game), 0);
        GameDriver.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity card = AppDriver.next(game);
        assertEquals(labels.get("lblChallengeGuessTheWord"), GameLevelActivityTest.title(card));
        assertEquals("100 s", text(card, R.id.tv_total_time));

        card.findViewById(R.id.btn_retry).performClick();
        Activity again = AppDriver.next(card);
        assertTrue(again instanceof GuessTheWordActivity);
        assertTrue(fragment(again) instanceof GuessWordFragment);
        // Retry opens the same game again with level 2, which makes it a challenge.
        assertEquals(2, again.getIntent().getIntExtra("level", -1));

        // Back asks for confirmation first, and only the positive button finishes the game.
        again.onBackPressed();
        android.app.AlertDialog exit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(labels.get("msgExit"), shadowOf(exit).getMessage().toString());
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(again.isFinishing());
    }
}
