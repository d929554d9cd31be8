/*
 * Plays the three category games, indexed 0 to 2 as in GAMES, in practice and in challenge mode
 * through their real screens. The practice test makes one wrong and three right picks, skips to
 * the end and checks the score card rows. The challenge test zeroes the timer, then checks that
 * the card shows the full time and that retry reopens the same game. The last test unticks
 * categories until no question can be built and checks each game's alert. Helpers read the
 * fragment's private current question and pick option buttons by comparing their text with its
 * answers.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.activity.WarOfWordsActivity;
import com.seltavik.ld.lang.fragment.ArmyGameFragment;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question4;
import com.seltavik.ld.lang.model.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Locale;

import static com.seltavik.ld.lang.GuessTheWordTest.field;
import static com.seltavik.ld.lang.GuessTheWordTest.fragment;
import static com.seltavik.ld.lang.ScrambleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WarOfWordsTest {
    /** The games' label names by selGame: Army of Categories, Word Battle, War of Words. */
    static final String[] GAMES = {"ArmyOfCategories", "WordBattle", "WarOfWords"};

    /**
     * These are the nine option buttons that option() scans in this order. The first match wins,
     * so among several candidates the lowest-numbered button is used.
     */
    private static final int[] OPTIONS = {R.id.btn_option0, R.id.btn_option1, R.id.btn_option2, R.id.btn_option3,
            R.id.btn_option4, R.id.btn_option5, R.id.btn_option6, R.id.btn_option7, R.id.btn_option8};

    /**
     * Reads the fragment's private currentQuestion by reflection, so the checks follow the
     * question the game actually built.
     */
    static Question4 question(Activity game) throws Exception {
        return (Question4) field(fragment(game), "currentQuestion").get(fragment(game));
    }

    /** An enabled option button that shows one of the question's answers, or (right false) none of them. */
    private static Button option(Activity game, Question4 question, boolean right, String answer) {
        for (int id : OPTIONS) {
            Button button = game.findViewById(id);
            boolean isAnswer = false;
            // isAnswer becomes true if the button's text matches any right answer. Both sides
            // ignore case, and the answer is uppercased with the English locale so the default
            // locale cannot change letters.
            for (Word word : question.correctAnswers) isAnswer |= button.getText().toString().equalsIgnoreCase(word.text.toUpperCase(Locale.ENGLISH));
            // Disabled buttons are skipped, so a wrong pick that was already disabled is never
            // chosen again. With right false, a button qualifies only if it matches none of the
            // answers.
            if (button.isEnabled() && (right ? button.getText().toString().equalsIgnoreCase(answer.toUpperCase(Locale.ENGLISH)) : !isAnswer)) return button;
        }
        throw new AssertionError("no such option");
    }

    @Test
    public void eachPracticeTakesThreeRightPicksCountsWrongOnesAndListsItsAnswers() throws Exception {
        // type runs 0, 1 and 2 and selects GAMES[type], so "lblGame" plus that name is the label
        // key of each game's title.
        for (int type = 0; type < 3; type++) {
            Activity game = GameDriver.startGame(type, false, false);
            HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
            // Waits until the question text shows, which means the fragment has built its first
            // question before currentQuestion is read.
            GameDriver.waitFor(() -> text(game, R.id.tv_question).length() > 0);
            assertEquals(labels.get("lblGame" + GAMES[type]), GameLevelActivityTest.title(game));
            Question4 question = question(game);
            for (Word named : question.categories) assertTrue(text(game, R.id.tv_question), text(game, R.id.tv_question).contains(named.text));

            // A single wrong pick must raise the wrong-attempt count to 1 and disable that button.
            Button wrong = option(game, question, false, null);
            wrong.performClick();
            assertEquals("1", text(game, R.id.tv_wrong_attempts));
            assertFalse(wrong.isEnabled());
            for (Word answer : question.correctAnswers) {
                // The question number must stay at 1 while the right answers are picked one at a
                // time, so the game must not move on early.
                assertEquals("1", text(game, R.id.tv_ques_no));
                option(game, question, true, answer.text).performClick();
            }
            // Advancing the main looper by 1000 ms lets the game's delayed move to the next
            // question run, after which the number reads 2.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            assertEquals("2", text(game, R.id.tv_ques_no));
            // The score must be ten points per letter of the question's title: a 7-letter title
            // has to show 70.
            assertEquals(question.title.length(), Integer.parseInt(text(game, R.id.tv_score)) / 10);
            // Four skips pass the remaining questions. Together with the answered one, this makes
            // the five rows the score card must list.
            for (int i = 0; i < 4; i++) game.findViewById(R.id.btn_skip).performClick();

            Activity card = AppDriver.next(game);
            assertTrue(card instanceof ScoreCardActivity);
            assertEquals(labels.get("lblGame" + GAMES[type]), GameLevelActivityTest.title(card));
            ListView answers = card.findViewById(R.id.lv_answers);
            assertEquals(5, answers.getCount());
            String first = (String) answers.getItemAtPosition(0);
            // A row is a '|'-separated string. The first one must end with exactly the first three
            // right answers, in order, followed by "true".
            assertTrue(first, first.endsWith("|" + question.correctAnswers.get(0).text + ", " + question.correctAnswers.get(1).text
                    + ", " + question.correctAnswers.get(2).text + "|true"));
            // The expected start of the first row depends on type. Game 0 uses its label with
            // {word} replaced by a quote, and games 1 and 2 build a phrase from the first category
            // and the title.
            String asked = new String[] {labels.get("lblArmyOfCategoriesScoreCardAns").replace("{word}", "'"),
                    question.categories.get(0).text + " words from '" + question.title + "' category -",
                    "'" + question.title + "' in " + question.categories.get(0).text}[type];
            assertTrue(first, first.startsWith(asked));
            // The fifth row belongs to a skipped question and so must end with "|false".
            assertTrue((String) answers.getItemAtPosition(4), ((String) answers.getItemAtPosition(4)).endsWith("|false"));
        }
    }

    @Test
    public void eachChallengeEndsWhenItsHundredSecondsRunOutAndRetriesTheSameGame() throws Exception {
        for (int type = 0; type < 3; type++) {
            // The second argument true opens the challenge mode, as the lblChallenge title checked
            // below shows.
            Activity game = GameDriver.startGame(type, true, false);
            HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
            GameDriver.waitFor(() -> GameDriver.clockNear(game, 99));
            assertEquals(labels.get("lblChallenge" + GAMES[type]), GameLevelActivityTest.title(game));
            // Zeroing the private timeLeft ends the countdown at once instead of waiting 100
            // seconds. The test then waits until the game starts its next activity.
            field(fragment(game), "timeLeft").setInt(fragment(game), 0);
            GameDriver.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            Activity card = AppDriver.next(game);
            assertEquals(labels.get("lblChallenge" + GAMES[type]), GameLevelActivityTest.title(card));
            // The card must report the full 100 seconds even though the timer was cut short.
            assertEquals("100 s", text(card, R.id.tv_total_time));

            card.findViewById(R.id.btn_retry).performClick();
            Activity again = AppDriver.next(card);
            assertTrue(again instanceof WarOfWordsActivity);
            assertTrue(fragment(again) instanceof ArmyGameFragment);
            // The retried game must carry the same selGame extra. The default -1 makes a missing
            // extra fail the check.
            assertEquals(type, again.getIntent().getIntExtra("selGame", -1));
            assertEquals(labels.get("lblChallenge" + GAMES[type]), GameLevelActivityTest.title(again));
        }
    }

    @Test
    public void tooFewTickedCategoriesShowTheGamesOwnMessages() {
        // Army of Categories' practice with three categories: no question finds options in a fourth.
        GameLevelActivity level = GameDriver.levelScreen(0);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        GameLevelActivityTest.untick(level, "Food", "Body");
        level.findViewById(R.id.btn_start).performClick();
        Activity army = AppDriver.next(level);
        GameDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(labels.get("msgInsufficientQuestionInGame"), shadowOf(dialog).getMessage().toString());
        // Pressing OK and idling must lead to the score card rather than leave the empty game
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.next(army) instanceof ScoreCardActivity);

        // Word Battle's challenge with one category: no question finds options in another.
        level = GameDriver.levelScreen(1);
        GameLevelActivityTest.untick(level, "Animals", "Home");
        // Switches the level screen to the challenge mode before starting.
        level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        level.findViewById(R.id.btn_start).performClick();
        AppDriver.next(level);
        // Waits for a dialog other than the first one, because getLatestAlertDialog keeps
        // returning the old dialog until a new one is shown.
        GameDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(labels.get("msgQuizLessQuestionAlert"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
