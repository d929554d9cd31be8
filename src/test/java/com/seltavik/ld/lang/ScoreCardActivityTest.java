/*
 * Covers ScoreCardActivity in two ways. The first test plays the scramble game three times with 0,
 * 1 and 2 wrong letters, checks that the top three scores list them in descending order, that
 * retry reopens the game with the same settings, and that share goes through the app's provider
 * authority or shows an internet alert when offline. The second builds cards straight from intents
 * and checks which activity retry opens for each category and game. The play helper drives the
 * game through GameDriver and returns the score card the game starts.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.activity.ScrambleActivity;
import com.seltavik.ld.lang.german.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static com.seltavik.ld.lang.ScrambleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardActivityTest {

    /** Plays the one word on screen, with that many wrong letters first, into the score card. */
    private static Activity play(Activity game, int wrongLetters) {
        // Waits until the word's letter slots are on screen.
        GameDriver.waitFor(() -> GameDriver.slots(game).size() > 0);
        for (int i = 0; i < wrongLetters; i++) {
            android.widget.TextView slot = GameDriver.slots(game).get(0);
            // Each pass drops onto the first slot the key found by that slot's current text,
            // giving one wrong letter per pass.
            GameDriver.drop(GameDriver.key(game, null, slot.getText().toString()), slot);
        }
        GameDriver.solve(game);
        // Solving the word ends the single-question game, which opens the score card returned
        // here.
        return AppDriver.next(game);
    }

    @Test
    public void threeGamesFillTheTopThreeAndRetryAndShareWork() {
        // The level screen for game 4, whose start button opens the scramble game.
        GameLevelActivity level = GameDriver.levelScreen(4);
        ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(1);
        level.findViewById(R.id.btn_start).performClick();
        ArrayList<Integer> scores = new ArrayList<>();
        // First round, played with no wrong letters.
        Activity card = play(AppDriver.next(level), 0);
        scores.add(Integer.parseInt(text(card, R.id.tv_score)));
        for (int wrong = 1; wrong <= 2; wrong++) {
            card.findViewById(R.id.btn_retry).performClick();
            // peek leaves the intent in place, so AppDriver.next can still open the game from it.
            Intent retry = shadowOf(card).peekNextStartedActivity();
            assertEquals(ScrambleActivity.class.getName(), retry.getComponent().getClassName());
            assertEquals(1, retry.getIntExtra("totalQuestions", -1));
            assertEquals(1, retry.getIntExtra("level", -1));
            // Retry sets the activity_call_by_scorecard preference.
            assertTrue(HomePhoneActivityTest.prefs().getBoolean("activity_call_by_scorecard", false));
            Activity game = AppDriver.next(card);
            assertEquals("1", text(game, R.id.tv_total_ques));
            // The later rounds use 1 and then 2 wrong letters.
            card = play(game, wrong);
            scores.add(Integer.parseInt(text(card, R.id.tv_score)));
        }

        card.findViewById(R.id.btn_highscore).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl3).getVisibility());
        // Sorted from highest to lowest to line up with the first, second and third places.
        Collections.sort(scores, Collections.reverseOrder());
        assertEquals(String.valueOf(scores.get(0)), text(card, R.id.tv_firstscore));
        assertEquals(String.valueOf(scores.get(1)), text(card, R.id.tv_secondscore));
        assertEquals(String.valueOf(scores.get(2)), text(card, R.id.tv_thirdscore));
        // Back closes the top-three panel before the share is tapped.
        card.findViewById(R.id.btn_back).performClick();

        card.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser wrapping a send intent whose stream is the screenshot URI.
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shot = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seltavik.ld.lang.german.provider", shot.getAuthority());
        // The file at the URI's path is not empty.
        assertTrue(new File(shot.getPath()).length() > 0);
        assertEquals("Android 7 shares it through the provider too", "com.seltavik.ld.lang.german.provider",
                MatchGamesTest.shareOnAndroid7(card, R.id.btn_share).getAuthority());

        // Offline, the share button shows the internet error alert instead.
        DrawerLinksTest.goOffline();
        card.findViewById(R.id.btn_share).performClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ActionBarHomeActivity.getLabels().get("msgInternetErrorAlert"), shadowOf(message).getMessage().toString());
    }

    @Test
    public void retryGoesBackToTheHostOfTheModeAndGame() {
        GameDriver.levelScreen(4);
        String host = "com.seltavik.ld.lang.activity.";
        // pairs[i] holds a category and game, and targets[i] holds the class retry must open; both
        // arrays must keep the same order.
        int[][] pairs = {{0, 1}, {0, 7}, {1, 2}, {1, 3}, {1, 4}, {1, 9}, {3, 3}, {3, 4}, {2, 3}};
        String[] targets = {"WarOfWordsActivity", "WarOfWordsActivity", "WarOfWordsActivity", "GuessTheWordActivity",
                "ScrambleActivity", "ScrambleActivity", "GuessTheWordActivity", "ScrambleActivity", "ScrambleActivity"};
        for (int i = 0; i < pairs.length; i++) {
            Intent result = new Intent(RuntimeEnvironment.getApplication(), ScoreCardActivity.class)
                    .putExtra("selCategory", pairs[i][0]).putExtra("selGame", pairs[i][1]).putExtra("level", 2)
                    .putExtra("totalQuestions", 7).putExtra("score", 30f);
            Activity card = Robolectric.buildActivity(ScoreCardActivity.class, result).setup().get();
            card.findViewById(R.id.btn_retry).performClick();
            // getNextStartedActivity consumes the intent, so each pass reads only its own card's
            // start.
            Intent retry = shadowOf(card).getNextStartedActivity();
            assertEquals(host + targets[i], retry.getComponent().getClassName());
            assertEquals(pairs[i][0], retry.getIntExtra("selCategory", -1));
            assertEquals(pairs[i][1], retry.getIntExtra("selGame", -1));
            assertEquals(2, retry.getIntExtra("level", -1));
            assertEquals(7, retry.getIntExtra("totalQuestions", -1));
        }
    }
}
