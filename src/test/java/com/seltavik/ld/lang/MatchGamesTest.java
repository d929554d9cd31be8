/*
 * Robolectric tests of the image-match and word-match games, from the chooser's rows through the
 * first-time hint to the match score card, with static helpers that ImageGamesTest also uses.
 * downloadImagePack fetches the image pack from Settings while a PackServer runs for that download
 * only. start opens a game and waits for its six answers; passHint taps through the two-step coach
 * mark, which uses up prompt 0. tapPair then matches a prompt with a right or wrong option read
 * from the fragment by reflection, and playToTheEnd or runOut end the round and return the score
 * card.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import packserver.PackServer;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import static com.seltavik.ld.lang.GuessTheWordTest.field;
import static com.seltavik.ld.lang.GuessTheWordTest.fragment;
import static com.seltavik.ld.lang.ScrambleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image Match (game 11) and Word Match (game 12), from the chooser's rows to the match score card. */
@RunWith(RobolectricTestRunner.class)
public class MatchGamesTest {
    /**
     * Positions passed to GameDriver.levelScreen.
     */
    static final int IMAGE_MATCH_ROW = 9;
    static final int WORD_MATCH_ROW = 10;
    /**
     * Five prompts against six options, one option more than there are prompts.
     */
    static final int[] PROMPTS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};
    static final int[] OPTIONS = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d,
            R.id.tv_option_e, R.id.tv_option_f};

    /** Taps a score card's share button as on an Android 7.1 device; the screenshot's URI that it shares. */
    static Uri shareOnAndroid7(Activity card, int button) {
        int sdk = Build.VERSION.SDK_INT;
        // N_MR1 is API level 25; the level is swapped only around the click, and finally restores
        // it even if the click throws, so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            card.findViewById(button).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent chooser = shadowOf(card).getNextStartedActivity();
        // The chooser's EXTRA_INTENT is the share intent, and its EXTRA_STREAM the screenshot's
        // URI.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Downloads the image pack from Settings, from the package server's stand-in on this machine. */
    static void downloadImagePack() throws Exception {
        // The server is needed only for the download; finally stops it whether or not the download
        // succeeds.
        PackServer server = new PackServer(0, "src/main/assets/seed.sql").start();
        try {
            HomePhoneActivityTest.prefs().edit().putString("package_server", server.url()).commit();
            SettingsActivity settings = SettingsActivityTest.openSettings();
            // Tapping images_download asks for confirmation, accepted with the positive button.
            settings.findViewById(R.id.images_download).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
            // The settings screen starts the download as a service, run here through
            // PackagesTest.runStartedService.
            PackagesTest.runStartedService(settings);
        } finally {
            server.stop();
        }
    }

    /** The game's level screen in the mode given, then Start: the game once its answers show. */
    static Activity start(int row, boolean challenge) {
        GameLevelActivity level = GameDriver.levelScreen(row);
        // No question count is set, so the level screen's default applies.
        level.findViewById(challenge ? R.id.btn_selecte_chanllenge : R.id.btn_selecte_game).performClick();
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppDriver.next(level);
        // tv_option_f is the last of the six options, so text there means the answers are filled.
        GameDriver.waitFor(() -> text(game, R.id.tv_option_f).length() > 0);
        return game;
    }

    /** Skips the countdown to its last second (the clock's own count set to 1): the score card. */
    static Activity runOut(Activity game) throws Exception {
        // Writes the fragment's leftTime field by reflection.
        field(fragment(game), "leftTime").setInt(fragment(game), 1);
        GameDriver.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return AppDriver.next(game);
    }

    /** The coach mark shown over the game, or null. */
    static GuideView hint(Activity game) {
        // The coach mark is looked for among the direct children of the window's decor view only.
        ViewGroup window = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof GuideView) return (GuideView) window.getChildAt(i);
        }
        return null;
    }

    static String hintText(Activity game) {
        // The hint's first child is the TextView with its message.
        return ((TextView) hint(game).getChildAt(0)).getText().toString();
    }

    /** Taps the first-time hint through its two steps, which match the first prompt for the player. */
    static void passHint(Activity game, String firstKey) {
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        // The first step's text depends on the game: lblImageHintFirst or lblWordHintFirst.
        assertEquals(labels.get(firstKey), hintText(game));
        hint(game).performClick();
        assertEquals(labels.get("lblHintSecond"), hintText(game));
        hint(game).performClick();
        // After the second tap the coach mark is gone from the decor view.
        assertNull(hint(game));
        // Prompt 0 is disabled because the hint has matched it.
        assertFalse(game.findViewById(R.id.image1).isEnabled());
    }

    /** What the player sees of prompt i: a word's text, or (for a picture) its file name. */
    @SuppressWarnings("unchecked")
    static String prompt(Activity game, int i) throws Exception {
        View view = game.findViewById(PROMPTS[i]);
        // Word prompts are TextViews; picture prompts are not, so their file name is taken from
        // the fragment's imageNames at the same index, which must follow the PROMPTS order.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : ((ArrayList<String>) field(fragment(game), "imageNames").get(fragment(game))).get(i);
    }

    /** The right answer to a prompt: a word's translation, or a picture's word. */
    @SuppressWarnings("unchecked")
    static String answer(Activity game, String prompt) throws Exception {
        // Each question is tried against the prompt as a word first, then as an imageName.
        for (Question2 question : (ArrayList<Question2>) field(fragment(game), "questions").get(fragment(game))) {
            if (prompt.equals(question.word)) return question.translation;
            if (prompt.equals(question.imageName)) return question.word;
        }
        // A prompt that fits no question fails the test with the prompt as message.
        throw new AssertionError(prompt);
    }

    /** Taps prompt i, then the option whose text is (or, when right is false, is not) its answer. */
    static void tapPair(Activity game, int i, boolean right) throws Exception {
        String answer = answer(game, prompt(game, i));
        // The prompt is picked first; an option tapped with no prompt picked does nothing, as the
        // resume test checks.
        game.findViewById(PROMPTS[i]).performClick();
        for (int id : OPTIONS) {
            TextView option = game.findViewById(id);
            // Disabled options are skipped; with right false the first enabled option whose text
            // is not the answer is tapped.
            if (option.isEnabled() && answer.equals(option.getText().toString()) == right) {
                option.performClick();
                return;
            }
        }
        // No fitting enabled option fails the test.
        throw new AssertionError("no option for " + answer);
    }

    /** One wrong answer, then every prompt after the hint's right: the score card a second later, with 250 less 10. */
    static Activity playToTheEnd(Activity game) throws Exception {
        // Prompt 1 gets a wrong option; prompt 0 was matched by the hint.
        tapPair(game, 1, false);
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        // The wrong answer comes before any right one, and the score stays at 0 rather than going
        // negative.
        assertEquals("no score below zero", "0", text(game, R.id.tv_score));
        // Starts at 1 since prompt 0 is already matched.
        for (int i = 1; i < PROMPTS.length; i++) tapPair(game, i, true);
        assertEquals("240", text(game, R.id.tv_score));
        // Moves the clock a full second so the card's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Activity card = AppDriver.next(game);
        assertTrue(card instanceof MatchScoreCardActivity);
        assertEquals("240", text(card, R.id.tv_score));
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        // Four right pairs plus one wrong make 5 attempts.
        assertEquals("the hint's pair is not counted", "5", text(card, R.id.tv_total_attempt));
        return card;
    }

    /**
     * Each match game, played once through its hint and then retried from the score card: the player
     * leaves it, comes back and taps Resume, then taps the answers before picking a prompt. They do
     * nothing until a prompt is picked, and then it matches as ever.
     */
    @Test
    public void afterResumeTheAnswersWaitForAPromptInEachMatchGame() throws Exception {
        downloadImagePack();
        // Image practice, image challenge, word practice, word challenge: i below 2 is image
        // match, odd i is challenge.
        String[] hints = {"lblImageHintFirst", "lblImageHintFirst", "lblWordHintFirst", "lblWordHintFirst"};
        for (int i = 0; i < hints.length; i++) {
            Activity game = start(i < 2 ? IMAGE_MATCH_ROW : WORD_MATCH_ROW, i % 2 == 1);
            passHint(game, hints[i]);
            Activity card = playToTheEnd(game);
            card.findViewById(R.id.ll_retry).performClick();
            Intent retry = shadowOf(card).getNextStartedActivity();
            // The retried game is built directly from the retry intent's class and extras, keeping
            // the controller to drive its lifecycle.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(retry.getComponent().getClassName()).asSubclass(Activity.class), retry).setup();
            Activity again = screen.get();
            GameDriver.waitFor(() -> text(again, R.id.tv_option_f).length() > 0);
            // The hint shows only the first time, so the retried game starts without it.
            assertNull(hint(again));

            // Leaving and coming back makes the game show its Resume button.
            screen.pause().stop().restart().start().resume();
            assertEquals(View.VISIBLE, again.findViewById(R.id.btn_resume).getVisibility());
            again.findViewById(R.id.btn_resume).performClick();
            // Tapping all six answers with no prompt picked must not count as wrong.
            for (int id : OPTIONS) again.findViewById(id).performClick();
            assertEquals(hints[i], "0", text(again, R.id.tv_wrong_attempts));
            // A right pair afterwards still counts no wrong attempt and disables prompt 0.
            tapPair(again, 0, true);
            assertEquals(hints[i], "0", text(again, R.id.tv_wrong_attempts));
            assertFalse(hints[i], again.findViewById(R.id.image1).isEnabled());
        }
    }

    @Test
    public void wordMatchPracticeScoresMatchesCountsWrongOnesAndEndsOnTheScoreCard() throws Exception {
        // Word match needs no image pack, so nothing is downloaded.
        Activity game = start(WORD_MATCH_ROW, false);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        assertEquals(labels.get("lblWordMatch"), GameLevelActivityTest.title(game));
        passHint(game, "lblWordHintFirst");
        Activity card = playToTheEnd(game);
        assertEquals(labels.get("lblWordMatch"), GameLevelActivityTest.title(card));
    }

    @Test
    public void imageMatchPracticeHintsOnceScoresMatchesAndRetriesFromTheScoreCard() throws Exception {
        downloadImagePack();
        Activity game = start(IMAGE_MATCH_ROW, false);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        assertEquals(labels.get("lblIMageMatch"), GameLevelActivityTest.title(game));
        passHint(game, "lblImageHintFirst");
        Activity card = playToTheEnd(game);
        // A score of 240 earns the third star and the rank-1 trophy.
        assertEquals(R.drawable.star_active, MatchRulesTest.image(card, R.id.star3));
        assertEquals(R.drawable.rank1_trophy, MatchRulesTest.image(card, R.id.im_awarded));

        card.findViewById(R.id.ll_retry).performClick();
        Intent retry = shadowOf(card).peekNextStartedActivity();
        // Practice comes back with selCategory 0, selGame 11, level 1 and 5 questions.
        assertEquals(0, retry.getIntExtra("selCategory", -1));
        assertEquals(11, retry.getIntExtra("selGame", -1));
        assertEquals(1, retry.getIntExtra("level", -1));
        assertEquals(5, retry.getIntExtra("totalQuestions", -1));
        Activity again = AppDriver.next(card);
        GameDriver.waitFor(() -> text(again, R.id.tv_option_f).length() > 0);
        assertNull("the hint shows once", hint(again));
        // Without the hint nothing is pre-matched, so prompt 0 stays enabled.
        assertTrue(again.findViewById(R.id.image1).isEnabled());
    }

    @Test
    public void imageMatchChallengeCountsDownFromFiftyAndTimeUpEndsOnTheScoreCard() throws Exception {
        downloadImagePack();
        Activity game = start(IMAGE_MATCH_ROW, true);
        passHint(game, "lblImageHintFirst");
        // The challenge countdown starts from 50.
        GameDriver.waitFor(() -> GameDriver.clockNear(game, 50));
        Activity card = runOut(game);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        assertEquals(labels.get("lblIMageMatch") + " " + labels.get("lblGameCategoryChallenge"), GameLevelActivityTest.title(card));
        // The card shows the full 50 s; 50 s over 5 prompts gives 10.00 s each.
        assertEquals("50 s", text(card, R.id.tv_total_time));
        assertEquals("10.00 s", text(card, R.id.tv_average_time));
        // The default is true, so the check fails if the game never writes false.
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("FROM_IMAGE_MATCH_CHALLENGE", true));
    }

    @Test
    public void wordMatchChallengeCountsDownAndTheCardSharesOnlineOnly() throws Exception {
        Activity game = start(WORD_MATCH_ROW, true);
        passHint(game, "lblWordHintFirst");
        // One right pair after the hint, which brings the score to 100.
        tapPair(game, 1, true);
        GameDriver.waitFor(() -> GameDriver.clockNear(game, 49));
        Activity card = runOut(game);
        assertEquals("100", text(card, R.id.tv_score));
        assertEquals("50 s", text(card, R.id.tv_total_time));
        assertEquals("10.00 s", text(card, R.id.tv_average_time));

        card.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        // Share opens a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shot = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's path must name a non-empty file on disk.
        assertTrue(new File(shot.getPath()).length() > 0);
        assertEquals("Android 7 shares it through the provider too", "com.seltavik.ld.lang.german.provider",
                shareOnAndroid7(card, R.id.ll_share).getAuthority());
        // Offline, share shows the internet-error dialog instead of the chooser.
        DrawerLinksTest.goOffline();
        card.findViewById(R.id.ll_share).performClick();
        assertEquals(ActionBarHomeActivity.getLabels().get("msgInternetErrorAlert"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
