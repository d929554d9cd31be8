/*
 * Robolectric tests that play the image quiz and the picture-choice game from the chooser's level
 * screen to the image score card, and that call the GameUtils image queries and ScoreTracker
 * directly. A PackServer built from seed.sql runs for each test, and its url is stored under
 * package_server in the app's prefs. start opens a game in practice or challenge mode, and play
 * advances the main looper 100 ms per poll until a condition holds. field reads or sets the game
 * fragment's fields by reflection, and choices waits for question n and returns its option views
 * with the right one first.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.activity.ImageGame;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.activity.TextImagesGameActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import packserver.PackServer;

import static com.seltavik.ld.lang.ScrambleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image Quiz (game 10) and Guess Visual (game 13) with the image pack from the package server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImageGamesTest {
    /**
     * Option views shared by both games; in choices the view at index i is compared against
     * optionTexts entry i, so the order here pairs views with that list.
     */
    private static final int[] OPTIONS = {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4};
    private PackServer server;

    @Before
    public void startServer() throws Exception {
        // seed.sql supplies the server's data; commit writes the url synchronously, before any
        // activity of the test is launched.
        server = new PackServer(0, "src/main/assets/seed.sql").start();
        HomePhoneActivityTest.prefs().edit().putString("package_server", server.url()).commit();
    }

    @After
    public void stopServer() {
        // @After runs even when a test fails, so a failed test still stops its server.
        server.stop();
    }

    /**
     * Expected texts come from the app's own label table, so the asserts follow the active base
     * language instead of fixed strings.
     */
    private static String label(String key) {
        return ActionBarHomeActivity.getLabels().get(key);
    }

    /** The game's level screen (its chooser row), practice with that many questions or the challenge, then Start. */
    private static Activity start(int row, int questions) {
        // row is the game's position as GameDriver.levelScreen counts it; questions 0 means
        // challenge mode.
        GameLevelActivity level = GameDriver.levelScreen(row);
        level.findViewById(questions == 0 ? R.id.btn_selecte_chanllenge : R.id.btn_selecte_game).performClick();
        // Only practice sets a question count, and the seek bar is moved after the mode button,
        // e.g. start(8, 5) taps practice and then sets progress 5.
        if (questions > 0) ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(questions);
        level.findViewById(R.id.btn_start).performClick();
        // AppDriver.next returns the activity that tapping Start launched.
        return AppDriver.next(level);
    }

    /** Lets the clock of the main thread and the loads run until the condition holds. */
    private static void play(BooleanSupplier condition) {
        GameDriver.waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms ahead, running timers and callbacks
            // due by then, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The game fragment's field of that name, first set to value unless that is null. */
    private static Object field(Activity game, String name, Integer value) throws Exception {
        // GuessTheWordTest's helpers find the game fragment and its declared field by name.
        Fragment fragment = GuessTheWordTest.fragment(game);
        java.lang.reflect.Field field = GuessTheWordTest.field(fragment, name);
        // setInt means value works only on int fields; null only reads.
        if (value != null) field.setInt(fragment, value);
        // The value is read after any write, so field(game, "timeLeft", 0) returns 0.
        return field.get(fragment);
    }

    /** Waits for question n's four choices, then returns the answer's view first and the wrong ones after it. */
    private static ArrayList<View> choices(Activity game, int n) throws Exception {
        // Requiring the "n. " prefix and all four options shown keeps the previous question's
        // views from being read; isShown is false while a view or any ancestor is hidden.
        play(() -> text(game, R.id.tv_question).startsWith(n + ". ")
                && Arrays.stream(OPTIONS).allMatch(id -> game.findViewById(id).isShown()));
        // Read only after the wait, so it belongs to question n.
        Question question = (Question) field(game, "currentQuestion", null);
        @SuppressWarnings("unchecked")
        ArrayList<String> pictures = game.findViewById(R.id.image_word) == null ? (ArrayList<String>) field(game, "optionTexts", null) : null;
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < OPTIONS.length; i++) {
            View view = game.findViewById(OPTIONS[i]);
            // An option is right when its image name equals the question's imageName, or its text
            // equals the word upper-cased with the English locale, e.g. word "Hund" matches a
            // button showing "HUND".
            boolean right = pictures != null ? pictures.get(i).equals(question.imageName)
                    : ((Button) view).getText().toString().equals(question.word.toUpperCase(Locale.ENGLISH));
            // Right views go to index 0 and wrong ones are appended, e.g. with option 2 right:
            // [w0], [w0, w1], [r, w0, w1], [r, w0, w1, w3].
            views.add(right ? 0 : views.size(), view);
        }
        return views;
    }

    @Test
    public void imageQuizPracticeScoresTheRightWordEndsAQuestionAfterThreeWrongAndShowsTheAnswersWithPictures() throws Exception {
        // The quiz needs the pack's pictures on disk; the one test that skips this expects the
        // internet-error dialog instead.
        MatchGamesTest.downloadImagePack();
        Activity game = start(8, 5);
        assertEquals(label("lblVisualRoundQuiz"), GameLevelActivityTest.title(game));
        // Questions 1, 3, 4 and 5 are answered right at the first pick; question 2 gets all three
        // wrong picks.
        for (int n = 1; n <= 5; n++) {
            ArrayList<View> choices = choices(game, n);
            assertNotNull(((ImageView) game.findViewById(R.id.image_word)).getDrawable());
            // Checked before question 3 is answered: question 1 gave 40, question 2 gave nothing.
            if (n == 3) assertEquals("one right answer so far", "40", text(game, R.id.tv_score));
            if (n == 2) {
                // Three wrong picks end question 2; the next choices call returns only once "3. "
                // shows, which proves the game moved on.
                for (View wrong : choices.subList(1, 4)) wrong.performClick();
                assertEquals("3", text(game, R.id.tv_wrong_attempts));
            } else {
                choices.get(0).performClick();
            }
        }
        // Polls until the game has queued the score card's intent.
        play(() -> shadowOf(game).peekNextStartedActivity() != null);

        Activity card = AppDriver.next(game);
        assertTrue(card instanceof ImageScoreCardActivity);
        assertEquals(label("lblImageBasedQuiz"), GameLevelActivityTest.title(card));
        // Four first-pick right answers at 40 each: 4 × 40 = 160.
        assertEquals("160", text(card, R.id.tv_score));
        assertEquals("3", text(card, R.id.tv_wrong_attempts));
        // The total depends on the elapsed clock, so only its form, whole seconds followed by "
        // s", is checked.
        assertTrue(text(card, R.id.tv_total_time).matches("\\d+ s"));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(5, answers.getCount());
        // Row 1 is question 2, the one ended by wrong picks.
        View missed = answers.getAdapter().getView(1, null, answers);
        assertEquals(card.getResources().getColor(R.color.wrong_answer), ((android.widget.TextView) missed.findViewById(R.id.tv_answer)).getCurrentTextColor());
        ImageView picture = missed.findViewById(R.id.iv_picture);
        // The row's picture loads after the view is built, so the test waits for its drawable.
        play(() -> picture.getDrawable() != null);
    }

    @Test
    public void imageQuizChallengeAsksTwentyFiveInAHundredSecondsEndsByTimeAndRetries() throws Exception {
        MatchGamesTest.downloadImagePack();
        Activity game = start(8, 0);
        choices(game, 1);
        // GameDriver.clockNear is polled at 99 in this 100-second round.
        play(() -> GameDriver.clockNear(game, 99));
        // The challenge holds 25 questions, the count behind the average time below.
        assertEquals(25, ((ArrayList<?>) field(game, "questions", null)).size());
        game.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(label("msgExit"), shadowOf(leave).getMessage().toString());
        // The negative button keeps the player in the game.
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue("No stays in the game", !game.isFinishing());
        // Setting timeLeft to 0 ends the round by time without running the countdown down.
        field(game, "timeLeft", 0);
        play(() -> shadowOf(game).peekNextStartedActivity() != null);

        Activity card = AppDriver.next(game);
        assertEquals(label("lblChallengeImageBasedQuiz"), GameLevelActivityTest.title(card));
        // The card reports the full 100 s although the round was cut short.
        assertEquals("100 s", text(card, R.id.tv_total_time));
        // 100 s over 25 questions gives 4 s each, formatted with the default locale, e.g. "4.00 s"
        // under English.
        assertEquals(String.format("%.02f", 4f) + " s", text(card, R.id.tv_average_time));
        card.findViewById(R.id.btn_retry).performClick();
        Intent retry = shadowOf(card).peekNextStartedActivity();
        assertEquals(ImageGame.class.getName(), retry.getComponent().getClassName());
        // The challenge comes back with selCategory 1; the last test maps both 0 and 1 with game
        // 10 to ImageGame.
        assertEquals(1, retry.getIntExtra("selCategory", -1));
        Activity again = AppDriver.next(card);
        choices(again, 1);
    }

    @Test
    public void guessVisualPracticeScoresTheRightPictureAndSkipsOn() throws Exception {
        MatchGamesTest.downloadImagePack();
        // Row 11 is the picture-choice game, here in practice with 3 questions.
        Activity game = start(11, 3);
        assertEquals(label("lblGuessVisualForWord"), GameLevelActivityTest.title(game));
        ArrayList<View> first = choices(game, 1);
        String word = ((Question) field(game, "currentQuestion", null)).word;
        // The question reads "1. " plus the label with {word} replaced by the word in single
        // quotes, then a period.
        assertEquals("1. " + label("lblTextImageGameQuestionText").replace("{word}", "'" + word + "'") + ".", text(game, R.id.tv_question));
        // Every option here is an ImageView, and each must have its picture loaded.
        for (View choice : first) assertNotNull(((ImageView) choice).getDrawable());
        first.get(0).performClick();
        choices(game, 2);
        assertEquals("40", text(game, R.id.tv_score));
        // Skipping question 2 scores nothing and moves on to question 3.
        game.findViewById(R.id.btn_skip).performClick();
        choices(game, 3).get(0).performClick();
        play(() -> shadowOf(game).peekNextStartedActivity() != null);

        Activity card = AppDriver.next(game);
        assertEquals(label("lblGuessVisualForWord"), GameLevelActivityTest.title(card));
        // Questions 1 and 3 right at 40 each: 80.
        assertEquals("80", text(card, R.id.tv_score));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(3, answers.getCount());
        // Row 1 is the skipped question, coloured like a wrong answer.
        View skipped = answers.getAdapter().getView(1, null, answers);
        assertEquals(card.getResources().getColor(R.color.wrong_answer), ((android.widget.TextView) skipped.findViewById(R.id.tv_answer)).getCurrentTextColor());
    }

    @Test
    public void guessVisualChallengeCountsDownAndEndsByTime() throws Exception {
        MatchGamesTest.downloadImagePack();
        Activity game = start(11, 0);
        choices(game, 1);
        play(() -> GameDriver.clockNear(game, 99));
        // This game's countdown field is timePerQuestion rather than timeLeft; zero ends the
        // round.
        field(game, "timePerQuestion", 0);
        play(() -> shadowOf(game).peekNextStartedActivity() != null);
        // peek leaves the intent queued so AppDriver.next can still start the card from it.
        Intent end = shadowOf(game).peekNextStartedActivity();
        // The result carries all 25 questions though only question 1 was shown.
        assertEquals(25, end.getIntExtra("totalQuestions", -1));
        Activity card = AppDriver.next(game);
        assertEquals("100 s", text(card, R.id.tv_total_time));
        // Only the one question reached gets an answer row.
        assertEquals(1, ((ListView) card.findViewById(R.id.lv_answers)).getCount());
    }

    @Test
    public void skipMovesOnAtEveryQuestionNotOnlyTheFirst() throws Exception {
        MatchGamesTest.downloadImagePack();
        // Row 8 runs in practice with 3 questions, row 11 in challenge mode.
        for (int row : new int[] {8, 11}) {
            Activity game = start(row, row == 8 ? 3 : 0);
            for (int n = 1; n <= 2; n++) {
                choices(game, n);
                game.findViewById(R.id.btn_skip).performClick();
            }
            // Reaching "3. " proves the second skip moved on as well as the first.
            choices(game, 3);
        }
    }

    @Test
    public void withoutTheImagePackTheQuizOffersRetryAndOk() {
        Activity game = start(8, 0);
        // Holds only while the latest dialog is showing with the msgInternetErrorAlert label.
        BooleanSupplier hey = () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && label("msgInternetErrorAlert").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        play(hey);
        // The positive button retries the load.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing Robolectric's record of the latest dialog makes the next wait pass only on a
        // new dialog.
        ShadowAlertDialog.reset();
        play(hey);
        assertTrue("retry asks for the same picture", text(game, R.id.tv_question).startsWith("1. "));
        // The negative button closes the game, as the finishing check shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aLaterPictureMissingFromThePackStillStopsTheChallengeWithRetry() throws Exception {
        MatchGamesTest.downloadImagePack();
        Activity game = start(8, 0);
        ArrayList<View> first = choices(game, 1);
        @SuppressWarnings("unchecked")
        Question second = ((ArrayList<Question>) field(game, "questions", null)).get(1);
        // The picture is deleted from the pack's extraction folder under voice/; assertTrue proves
        // the file existed and was removed.
        assertTrue(new File(HomePhoneActivityTest.prefs().getString("extractionPath", "") + "voice/" + second.imageName).delete());
        first.get(0).performClick();
        play(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(label("msgInternetErrorAlert"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The game stays on question 2 behind the dialog instead of ending.
        assertTrue(text(game, R.id.tv_question).startsWith("2. "));
    }

    @Test
    public void theImageQueriesKeepToTheBandAndTheListedCategoriesAndOfferThreeOtherChoices() {
        Activity home = AppDriver.launch();
        ArrayList<String> pictures = new ArrayList<>();
        for (String category : new String[] {"Food", "Body"}) {
            // Word, image file and category are joined with "|" so each question can be checked
            // against all three at once.
            for (WordItem item : GameUtils.getCategoryWords(home, category)) pictures.add(item.word + "|" + item.imageFile + "|" + category);
        }
        // From the asserts: words of 6 to 12 letters, 30 questions, and categories as a
        // comma-separated list of single-quoted upper-case names; the question's category still
        // has to come back as "Food" or "Body" to match the entries above.
        ArrayList<Question> questions = GameUtils.getImageQuestions(6, 12, 30, new StringBuffer("'FOOD','BODY'"));
        assertEquals("each of the two holds 25 a band", 30, questions.size());
        for (Question question : questions) {
            assertTrue(question.word, pictures.contains(question.word + "|" + question.imageName + "|" + question.category));
            assertTrue(question.word, question.word.length() >= 6 && question.word.length() <= 12);
            assertNotNull(question.translation);
        }
        // An empty category list yields no questions.
        assertEquals(0, GameUtils.getImageQuestions(3, 5, 5, new StringBuffer()).size());

        Question question = GameUtils.getImageQuestions(3, 5, 1, new StringBuffer("'ANIMALS'")).get(0);
        ArrayList<String> words = GameUtils.getOptions(3, 5, question.id);
        ArrayList<String> images = GameUtils.getOptionImages(3, 5, question.id, home);
        for (ArrayList<String> options : Arrays.asList(words, images)) {
            // Each list holds three distinct values.
            assertEquals(3, new java.util.HashSet<>(options).size());
            // Neither list may offer the right word or the right picture.
            assertTrue(options.toString(), !options.contains(question.word) && !options.contains(question.imageName));
        }
        for (String word : words) assertTrue(word, word.length() >= 3 && word.length() <= 5);
    }

    @Test
    public void aRightAnswerScoresFortyLessTenForEachPickBeforeIt() {
        ScoreTracker tracker = new ScoreTracker();
        // addScore takes the pick number: pick k adds 40 - 10 × (k - 1), so pick 1 adds 40.
        tracker.addScore(1);
        assertEquals(40f, tracker.getScore(), 0);
        // Pick 3 adds 40 - 20 = 20, giving 60.
        tracker.addScore(3);
        assertEquals(60f, tracker.getScore(), 0);
        // Pick 6 would give 40 - 50 = -10, which adds nothing, leaving 60.
        tracker.addScore(6);
        assertEquals("never less than nothing", 60f, tracker.getScore(), 0);
    }

    @Test
    public void theImageCardRetriesIntoTheHostOfItsGameAndSharesAScreenshot() {
        AppDriver.launch();
        // Each pair is selCategory and selGame; game 10 retries into ImageGame and game 13 into
        // TextImagesGameActivity, whatever the category.
        int[][] pairs = {{0, 10}, {1, 10}, {0, 13}, {1, 13}};
        Class<?>[] hosts = {ImageGame.class, ImageGame.class, TextImagesGameActivity.class, TextImagesGameActivity.class};
        Activity card = null;
        for (int i = 0; i < pairs.length; i++) {
            // Each card is built straight from an intent, with one answer row as a pipe-separated
            // record in details.
            Intent result = new Intent(RuntimeEnvironment.getApplication(), ImageScoreCardActivity.class)
                    .putExtra("selCategory", pairs[i][0]).putExtra("selGame", pairs[i][1]).putExtra("level", 2)
                    .putExtra("totalQuestions", 7).putExtra("score", 70f).putExtra("praticular_game_sound_set", true)
                    .putExtra("details", new ArrayList<>(Arrays.asList("Hund|dog|animals/hund.png|true|Animals")));
            card = Robolectric.buildActivity(ImageScoreCardActivity.class, result).setup().get();
            card.findViewById(R.id.btn_retry).performClick();
            // getNextStartedActivity removes the intent, so each round checks only the one its own
            // tap started.
            Intent retry = shadowOf(card).getNextStartedActivity();
            assertEquals(hosts[i].getName(), retry.getComponent().getClassName());
            assertEquals(pairs[i][0], retry.getIntExtra("selCategory", -1));
            assertEquals(pairs[i][1], retry.getIntExtra("selGame", -1));
            assertEquals(2, retry.getIntExtra("level", -1));
            assertEquals(7, retry.getIntExtra("totalQuestions", -1));
            assertTrue(retry.getBooleanExtra("praticular_game_sound_set", false));
            // The retry also marks in prefs that the game was opened from a score card.
            assertTrue(HomePhoneActivityTest.prefs().getBoolean("activity_call_by_scorecard", false));
        }

        // card is the last one built, for game 13 with selCategory 1.
        card.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text holds the score 70 as a whole number with spaces around it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" 70 "));
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot is shared as a content URI from the app's file provider.
        assertEquals("com.seltavik.ld.lang.german.provider", shot.getAuthority());
        // Offline, the share tap shows the internet-error dialog instead of a chooser.
        DrawerLinksTest.goOffline();
        card.findViewById(R.id.btn_share).performClick();
        assertEquals(label("msgInternetErrorAlert"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
