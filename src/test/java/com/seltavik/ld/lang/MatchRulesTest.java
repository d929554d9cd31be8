/*
 * Checks the rules behind the match games under Robolectric: which word pairs
 * GameUtils.getMatchQuestions returns for a length band and category list, and what
 * MatchScoreCardActivity shows and does with a given score and times. Each test starts from a home
 * activity launched by AppDriver. The card helper builds the score card straight from an intent
 * carrying the extras a match game passes, so the score and times can be set without playing. The
 * challenge test shares the app's preferences through HomePhoneActivityTest.prefs and expects the
 * card to clear its flag on first use.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.seltavik.ld.lang.ScrambleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the match games: their word query and the match score card's stars, times and retry. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {
    /**
     * Home activity from the fresh launch; the word queries use it as their Context.
     */
    private Activity home;

    @Before
    public void launch() {
        home = AppDriver.launch();
    }

    /** The match score card as a match game opens it. */
    private static Activity card(int category, int game, int score, int totalTime, int leftTime) {
        // Level 2 and 5 questions are fixed for every card; only category, game, score and the two
        // times vary between calls. The sound extra's key is spelled as the card reads it.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), MatchScoreCardActivity.class)
                .putExtra("selCategory", category).putExtra("selGame", game).putExtra("level", 2)
                .putExtra("totalQuestions", 5).putExtra("score", score).putExtra("totalTime", totalTime)
                .putExtra("leftTime", leftTime).putExtra("praticular_game_sound_set", true);
        // setup() runs create, start and resume, so the views are filled before any test reads
        // them.
        return Robolectric.buildActivity(MatchScoreCardActivity.class, result).setup().get();
    }

    static int image(Activity card, int id) {
        // Gives the resource id the ImageView's drawable was created from, so assertions can
        // compare it with R.drawable ids; package-visible so other tests in this package can reuse
        // it.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMatchQueryKeepsToTheBandAndTheListedCategoriesAndNoLevelTakesAnyLength() {
        ArrayList<String> food = new ArrayList<>();
        // The plain Food word list, used below to check that every returned pair belongs to that
        // category.
        for (WordItem item : GameUtils.getCategoryWords(home, "Food")) food.add(item.word);
        // Both ends of each band are inclusive, as the length check below shows.
        for (int[] band : new int[][] {{3, 5}, {6, 12}}) {
            // The category list goes in as a quoted name inside a StringBuffer; each call asks for
            // 6 pairs.
            ArrayList<Question2> pairs = GameUtils.getMatchQuestions(band[0], band[1], home, 6, new StringBuffer("'FOOD'"));
            assertEquals(6, pairs.size());
            for (Question2 pair : pairs) {
                assertTrue(pair.word, food.contains(pair.word));
                assertTrue(pair.word, pair.word.length() >= band[0] && pair.word.length() <= band[1]);
                // Each pair carries a translation and a .png image name, and starts unmatched.
                assertTrue(pair.translation.length() > 0 && pair.imageName.endsWith(".png"));
                assertFalse(pair.matched);
            }
        }
        // A band of 0 to 0 sets no length limit: asking for 500 returns exactly the whole Food
        // list, so the count caps the result and never pads it.
        assertEquals(food.size(), GameUtils.getMatchQuestions(0, 0, home, 500, new StringBuffer("'FOOD'")).size());
        // With an empty category list the query yields no pairs.
        assertEquals(0, GameUtils.getMatchQuestions(3, 5, home, 6, new StringBuffer()).size());
    }

    @Test
    public void starsAndTrophyFollowTheScoreOutOf250() {
        // score (the match games score in tens), stars, trophy (0: hidden): up to 30% none, 50% one, 80% two
        int[][] bands = {{0, 0, 0}, {70, 0, 0}, {80, 1, R.drawable.rank3_trophy}, {120, 1, R.drawable.rank3_trophy},
                {130, 2, R.drawable.rank2_trophy}, {200, 2, R.drawable.rank2_trophy}, {210, 3, R.drawable.rank1_trophy},
                {250, 3, R.drawable.rank1_trophy}};
        // Worked through: 70 is 28% of 250, so no stars; 80 is 32%, one; 120 is 48%, still one;
        // 130 is 52%, two; 200 is exactly 80%, still two; 210 is 84%, three.
        for (int[] band : bands) {
            // Category 0, game 12, total time 30 and no time left; only the score changes across
            // the bands.
            Activity card = card(0, 12, band[0], 30, 0);
            int[] stars = {R.id.star1, R.id.star2, R.id.star3};
            for (int i = 0; i < 3; i++) {
                // Star i is active exactly when i is below the band's star count.
                assertEquals(band[0] + " star " + i, i < band[1] ? R.drawable.star_active : R.drawable.star_deactive, image(card, stars[i]));
            }
            if (band[2] == 0) {
                // With no trophy, the award view is hidden as GONE rather than showing another
                // drawable.
                assertEquals(View.GONE, card.findViewById(R.id.im_awarded).getVisibility());
            } else {
                assertEquals(band[2], image(card, R.id.im_awarded));
            }
        }
    }

    @Test
    public void aChallengesAverageTimeLeavesOutTheTimeLeftOnce() {
        // Written with commit before the card is built, so the card sees the flag when it is
        // created.
        HomePhoneActivityTest.prefs().edit().putBoolean("FROM_TEXT_MATCH_CHALLENGE", true).commit();
        Activity challenge = card(1, 12, 100, 50, 20);
        // The total time shows the full 50 s.
        assertEquals("50 s", text(challenge, R.id.tv_total_time));
        // Worked: (50 total − 20 left) / 5 questions = 6.00 s.
        assertEquals("6.00 s", text(challenge, R.id.tv_average_time));
        // The default is true, so reading false proves the card wrote the flag back as false.
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("FROM_TEXT_MATCH_CHALLENGE", true));
        // Without the flag, 50 / 5 = 10.00 s: the time left is no longer subtracted.
        assertEquals("the flag was used up", "10.00 s", text(card(1, 12, 100, 50, 20), R.id.tv_average_time));
    }

    @Test
    public void retryReopensTheGameOfTheModeWithTheSameSettings() {
        // Package prefix of the expected activity class names.
        String host = "com.seltavik.ld.lang.activity.";
        // pairs[i] holds a category and game, and targets[i] holds the class its retry must open;
        // both arrays must keep the same length and order.
        int[][] pairs = {{0, 11}, {0, 12}, {1, 11}, {1, 12}, {0, 10}, {0, 6}, {1, 3}, {1, 4}, {1, 9}, {3, 3}, {3, 11}, {2, 12}};
        String[] targets = {"ImageMatchGame", "TextMatchGame", "ImageMatchGame", "TextMatchGame", "ImageGame",
                "WarOfWordsActivity", "GuessTheWordActivity", "ScrambleActivity", "ScrambleActivity", "GuessTheWordActivity",
                "ScrambleActivity", "ScrambleActivity"};
        for (int i = 0; i < pairs.length; i++) {
            // Score 120 with total time 40 and no time left; none of these affect which class
            // retry opens.
            Activity card = card(pairs[i][0], pairs[i][1], 120, 40, 0);
            card.findViewById(R.id.ll_retry).performClick();
            // getNextStartedActivity consumes the intent, so each pass reads only its own card's
            // start.
            Intent retry = shadowOf(card).getNextStartedActivity();
            assertEquals(host + targets[i], retry.getComponent().getClassName());
            assertEquals(pairs[i][0], retry.getIntExtra("selCategory", -1));
            assertEquals(pairs[i][1], retry.getIntExtra("selGame", -1));
            assertEquals(2, retry.getIntExtra("level", -1));
            assertEquals(5, retry.getIntExtra("totalQuestions", -1));
            // The settings the game started with come back in the retry intent.
            assertTrue(retry.getBooleanExtra("praticular_game_sound_set", false));
            // The card finishes itself, so the retried game replaces it.
            assertTrue(card.isFinishing());
        }
    }
}
