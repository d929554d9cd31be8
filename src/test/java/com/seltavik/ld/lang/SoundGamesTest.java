/*
 * Plays Sound Champ, Sound Dice and Pronounce from the game chooser under Robolectric. It checks
 * their scores, wrong-attempt counts, the audio played, and the shared audio score card. Private
 * game state such as currentQuestion, mediaPlayer and the static recogniser flags is read or reset
 * by reflection. Expected scores come from a separate ScoreTracker, fed the same attempts the test
 * makes. Some tests first run the download service against a local PackServer to unpack the German
 * audio pack; others start without it and reach the missing-audio dialog. Main-looper time is
 * moved on by hand with after, so delayed moves to the next question take place.
 */
package com.seltavik.ld.lang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.AudioQuizScoreCardActivity;
import com.seltavik.ld.lang.activity.AudioSpeechGame;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.DatabaseHelper;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import packserver.PackServer;

import static com.seltavik.ld.lang.ScrambleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sound Champ, Sound Dice and Pronounce from the chooser, and their score card. */
@RunWith(RobolectricTestRunner.class)
public class SoundGamesTest {
    /**
     * Set only by downloadAudioPack, and stopped after the test when it was started.
     */
    private PackServer server;

    @Before
    public void resetTheRecogniserFlags() throws Exception {
        // Pronounce keeps its microphone and listening flags in statics, which outlive a test here.
        for (String flag : new String[] {"micPermissionGranted", "recognizerBusy", "listeningActive"}) {
            // These fields are static, so a null receiver is passed; each test starts with all
            // three set to false.
            field(AudioSpeechGame.class, flag).setBoolean(null, false);
        }
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible allows private access.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object read(Activity game, String name) {
        try {
            // The lookup uses the game's runtime class, so the field must be declared on the
            // concrete activity. Reflection errors become an AssertionError, which fails the test.
            return field(game.getClass(), name).get(game);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The German audio pack, downloaded from the package server's stand-in as the pack screen does. */
    private void downloadAudioPack() throws Exception {
        // Port 0 lets the server pick a free port, and it is seeded from the bundled SQL file.
        server = new PackServer(0, "src/main/assets/seed.sql").start();
        // Committed before the service starts, so the download reads this server's address.
        HomePhoneActivityTest.prefs().edit().putString("package_server", server.url()).commit();
        Intent download = new Intent().putStringArrayListExtra("packNames", new ArrayList<>(Arrays.asList("German Audio")));
        // The service is created and sent one start command directly, without an activity. The
        // test then waits until the secondary download flag clears.
        Robolectric.buildService(DownloadPackageService.class, download).create().startCommand(0, 1);
        GameDriver.waitFor(() -> !ViewUtils.isSecondaryDownloadRunning(null));
    }

    /** The chooser's row, Start on its level screen with the categories as they come: the game's first question. */
    private static Activity startGame(int row) {
        GameLevelActivity level = GameDriver.levelScreen(row);
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppDriver.next(level);
        // Start returns before the first question is set, so the test waits until the question
        // text is no longer empty.
        GameDriver.waitFor(() -> !text(game, R.id.tv_question).isEmpty());
        return game;
    }

    private static Question question(Activity game) {
        return (Question) read(game, "currentQuestion");
    }

    /** The file that the game's player was last given. */
    private static DataSource playing(Activity game) {
        // Reads the data source last given to whichever MediaPlayer the game holds at this moment.
        return shadowOf((android.media.MediaPlayer) read(game, "mediaPlayer")).getDataSource();
    }

    private static DataSource voice(Activity game, String audioFile) {
        // Audio files are expected under the extraction path in a voice folder; the result
        // compares equal to the source the game's player was given.
        String path = HomePhoneActivityTest.prefs().getString("extractionPath", "") + "voice/" + audioFile;
        return DataSource.toDataSource(game, Uri.fromFile(new File(path)));
    }

    /** Sound Champ's option buttons whose word is (right) or is not the answer. */
    private static ArrayList<Button> options(Activity game, boolean right) {
        ArrayList<Button> buttons = new ArrayList<>();
        for (int id : new int[] {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4}) {
            Button button = game.findViewById(id);
            // Button text is compared with the answer, ignoring case, after upper-casing it in the
            // English locale. right=true returns the matching button and false returns the others.
            if (button.getText().toString().equalsIgnoreCase(question(game).word.toUpperCase(java.util.Locale.ENGLISH)) == right) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private static void after(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String score(ScoreTracker expected) {
        // Rounded, because the screen shows the score as a whole number.
        return String.valueOf(Math.round(expected.getScore()));
    }

    /** The game with the audio pack downloaded; Travel, a paid pack's words, starts unticked. */
    private Activity startWithAudioPack(int row, String titleKey) throws Exception {
        downloadAudioPack();
        Activity game = startGame(row);
        assertEquals(ActionBarHomeActivity.getLabels().get(titleKey), GameLevelActivityTest.title(game));
        return game;
    }

    @Test
    public void soundChampPlaysEachWordAndScoresTheRightWrittenForm() throws Exception {
        Activity game = startWithAudioPack(5, "lblAudioGameSoundChamp");
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        ScoreTracker expected = new ScoreTracker();

        // The first question's clip plays as soon as the game starts.
        assertEquals(voice(game, question(game).audioFile), playing(game));
        options(game, true).get(0).performClick();
        // The tracker's argument is the number of attempts used on the question, here one right
        // pick.
        expected.addScore(1);
        // The game moves on to the next question after a delay, which this time covers.
        after(1000);
        assertEquals(score(expected), text(game, R.id.tv_score));

        assertEquals("the next word plays", voice(game, question(game).audioFile), playing(game));
        for (Button wrong : options(game, false)) wrong.performClick();
        // All three wrong options were picked, so three wrong attempts are counted and the score
        // does not change.
        assertEquals("3", text(game, R.id.tv_wrong_attempts));
        after(1000);
        assertEquals("three wrong picks score nothing", score(expected), text(game, R.id.tv_score));

        Object first = read(game, "mediaPlayer");
        after(200);
        game.findViewById(R.id.btn_sound).performClick();
        // Replay must build a new player, so the reference held before differs from the one after.
        assertFalse("replay plays the word again", first == read(game, "mediaPlayer"));
        assertEquals(voice(game, question(game).audioFile), playing(game));
        options(game, false).get(0).performClick();
        options(game, true).get(0).performClick();
        // One wrong pick and then the right one: two attempts on this question.
        expected.addScore(2);
        after(1000);

        // The skipped question adds nothing, and the right pick on the next question scores as one
        // attempt.
        game.findViewById(R.id.btn_skip).performClick();
        options(game, true).get(0).performClick();
        expected.addScore(1);
        after(1000);

        Activity card = AppDriver.next(game);
        assertTrue(card instanceof AudioQuizScoreCardActivity);
        assertEquals(labels.get("lblAudioGameSoundChamp"), GameLevelActivityTest.title(card));
        assertEquals(score(expected), text(card, R.id.tv_score));
        // Three wrong picks on question 2 and one on question 3 make four.
        assertEquals("4", text(card, R.id.tv_wrong_attempts));
        ListView answers = card.findViewById(R.id.lv_answers);
        assertEquals(5, answers.getCount());
        // Index 3 is the fourth, skipped question, which shows the lblAudioGameWrongButton label.
        View skipped = answers.getAdapter().getView(3, null, answers);
        assertEquals(labels.get("lblAudioGameWrongButton"), ((TextView) skipped.findViewById(R.id.tv_answer)).getText().toString());
        ShadowAlertDialog.reset();
        skipped.findViewById(R.id.iv_audio).performClick();
        // Dialogs were reset first, so no new alert means the row's clip was found and played.
        assertNull("the word replays", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void soundDiceRevealsEachPlayedClipAndScoresThePickedOne() throws Exception {
        Activity game = startWithAudioPack(6, "lblAudioGameSoundDIce");
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        Question word = question(game);
        // substring(3, length − 1) strips the leading number prefix and the last character. For
        // example, "1. X." becomes "X", which must equal the label with the quoted word put in.
        assertEquals(labels.get("lblSoundDiceQuestionText").replace("{word}", "'" + word.word + "'"),
                text(game, R.id.tv_question).substring(3, text(game, R.id.tv_question).length() - 1));
        int[] clips = {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4};
        int[] names = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};
        int right = -1;
        // Each clip button reveals its own name label. The clip whose data source equals the
        // word's file marks the right index.
        for (int k = 0; k < 4; k++) {
            assertEquals(View.GONE, game.findViewById(names[k]).getVisibility());
            game.findViewById(clips[k]).performClick();
            assertEquals(View.VISIBLE, game.findViewById(names[k]).getVisibility());
            if (voice(game, word.audioFile).equals(playing(game))) right = k;
            if (k == 0) {
                // While clip 0 plays, tapping clip 1 is refused with a toast and its label stays
                // hidden.
                game.findViewById(clips[1]).performClick();
                assertEquals("one clip at a time", labels.get("msgStopAudioOfTurboPlay"), ShadowToast.getTextOfLatestToast());
                assertEquals(View.GONE, game.findViewById(names[1]).getVisibility());
            }
            after(200);
        }
        // Picks any index other than the right one for a wrong guess.
        int wrong = right == 0 ? 1 : 0;
        game.findViewById(names[wrong]).performClick();
        game.findViewById(names[wrong]).performClick();
        // Tapping the same wrong label twice is counted once.
        assertEquals("a label counts once", "1", text(game, R.id.tv_wrong_attempts));
        game.findViewById(names[right]).performClick();
        assertEquals(labels.get("lblAudioGameRightAnswer"), text(game, names[right]));
        ScoreTracker expected = new ScoreTracker();
        expected.addScore(2);
        after(1000);
        assertEquals("one wrong pick and the right one", score(expected), text(game, R.id.tv_score));

        // Four skips use up the rest of the five questions and end the game.
        for (int i = 0; i < 4; i++) game.findViewById(R.id.btn_skip).performClick();
        Activity card = AppDriver.next(game);
        assertEquals(labels.get("lblAudioGameSoundDIce"), GameLevelActivityTest.title(card));
        assertEquals(score(expected), text(card, R.id.tv_score));
        assertEquals(5, ((ListView) card.findViewById(R.id.lv_answers)).getCount());
    }

    @Test
    public void soundDiceHoldsItsClockWhileThePlayerIsAway() throws Exception {
        // No audio pack is needed, because only the clock is checked.
        Activity game = startGame(6);
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(game);
        AppDriver.idle();
        String clock = text(game, R.id.tv_time);
        // Real time passes while paused, and idling afterwards would show any second that fell
        // due.
        Thread.sleep(1600);
        AppDriver.idle();
        assertEquals("no second counts while the player is away", clock, text(game, R.id.tv_time));
        system.callActivityOnResume(game);
        // Resuming shows the paused overlay; the clock only moves again after btn_resume.
        assertEquals(View.VISIBLE, game.findViewById(R.id.tv_paused).getVisibility());
        game.findViewById(R.id.btn_resume).performClick();
        GameDriver.waitFor(() -> !clock.equals(text(game, R.id.tv_time)));
    }

    private static Bundle heard(String text) {
        Bundle results = new Bundle();
        // The given text is the top result and "Hut" the second; the game is expected to judge
        // only the top result.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text, "Hut")));
        return results;
    }

    @Test
    public void pronounceAsksForTheMicrophoneAndComparesWhatTheRecogniserHeard() {
        Activity game = startGame(7);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        assertEquals(labels.get("lblPronounceGameText"), GameLevelActivityTest.title(game));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is delivered by hand with the request code the game uses, and the game answers
        // with the lblClickMikemsg toast.
        game.onRequestPermissionsResult(503, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(labels.get("lblClickMikemsg"), ShadowToast.getTextOfLatestToast());

        Question word = question(game);
        // Built from lblAudioSpeechQuestionMsg, with @ replaced by the quoted word and # by
        // 'German', then a "1. " prefix and a closing period added.
        assertEquals("1. " + labels.get("lblAudioSpeechQuestionMsg").replace("@", "'" + word.word + "'").replace("#", "'German'") + ".",
                text(game, R.id.tv_question));
        View microphone = game.findViewById(R.id.outside_imageview);
        microphone.performClick();
        ShadowSpeechRecognizer recogniser = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("de", recogniser.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A lower-cased match is accepted as right, so case is ignored and the score becomes 50.
        recogniser.triggerOnResults(heard(word.word.toLowerCase()));
        assertEquals("the top result, in any case", "50", text(game, R.id.tv_score));
        after(500);

        microphone.performClick();
        recogniser.triggerOnResults(heard("Quatsch"));
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        // A wrong guess counts one wrong attempt and takes the score from 50 to 40.
        assertEquals("40", text(game, R.id.tv_score));
        after(500);

        DrawerLinksTest.goOffline();
        microphone.performClick();
        // Offline, the microphone shows the internet error toast instead of listening, and the
        // score stays the same.
        assertEquals(labels.get("msgInternetErrorAlert"), ShadowToast.getTextOfLatestToast());
        // Two questions were answered, so three skips finish the round of five.
        for (int i = 0; i < 3; i++) game.findViewById(R.id.btn_skip).performClick();
        Activity card = AppDriver.next(game);
        assertEquals("40", text(card, R.id.tv_score));
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
    }

    @Test
    public void pronounceLeavesATickedNumbersCategoryOutOfItsWords() {
        GameLevelActivity level = GameDriver.levelScreen(7);
        // A ticked Numbers category, the last one, is left out of the words' filter.
        new DatabaseHelper(level).getWritableDatabase().execSQL("INSERT INTO categories (id, name) VALUES (99, 'Numbers')");
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppDriver.next(level);
        GameDriver.waitFor(() -> !text(game, R.id.tv_question).isEmpty());
        assertTrue(text(game, R.id.tv_question).startsWith("1. "));
    }

    @Test
    public void aWordWhoseAudioFileIsMissingShowsTheMissingAudioDialog() {
        startGame(5);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        // Without the audio pack, Sound Champ shows the missing-audio alert on start, with the
        // language as its title.
        assertEquals("German", shadowOf(missing).getTitle().toString());
        assertEquals(labels.get("msgAudioNotFound"), shadowOf(missing).getMessage().toString());
        ShadowAlertDialog.reset();
        // Sound Dice shows the same message only once a clip is tapped.
        startGame(6).findViewById(R.id.btn_option0).performClick();
        assertEquals(labels.get("msgAudioNotFound"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theCardRetriesTheSameGameWithItsSoundChoiceAndSharesOnline() {
        Activity game = startGame(7);
        game.findViewById(R.id.btn_sound_on).performClick();
        // Five skips end the round with no score.
        for (int i = 0; i < 5; i++) game.findViewById(R.id.btn_skip).performClick();
        Activity card = AppDriver.next(game);
        assertEquals("0", text(card, R.id.tv_score));

        card.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is a screenshot shared through the app's
        // file provider; the file must not be empty.
        Uri shot = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seltavik.ld.lang.german.provider", shot.getAuthority());
        assertTrue(new File(shot.getPath()).length() > 0);
        DrawerLinksTest.goOffline();
        card.findViewById(R.id.btn_share).performClick();
        // Offline, sharing shows an alert with the internet error message instead of the chooser.
        assertEquals(ActionBarHomeActivity.getLabels().get("msgInternetErrorAlert"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        card.findViewById(R.id.btn_retry).performClick();
        // Retry restarts the same game with the extras of the first run: category, game, level and
        // a five-question round.
        Intent retry = shadowOf(card).peekNextStartedActivity();
        assertEquals(AudioSpeechGame.class.getName(), retry.getComponent().getClassName());
        assertEquals(2, retry.getIntExtra("selCategory", -1));
        assertEquals(8, retry.getIntExtra("selGame", -1));
        assertEquals(1, retry.getIntExtra("level", -1));
        assertEquals(5, retry.getIntExtra("totalQuestions", -1));
        Activity again = AppDriver.next(card);
        GameDriver.waitFor(() -> !text(again, R.id.tv_question).isEmpty());
        // activity_call_by_scorecard is cleared once the retried game is running.
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("activity_call_by_scorecard", true));
        // The sound choice made before the first run carries over to the retried game.
        assertEquals("the sound stays off", R.drawable.btn_sound_off,
                shadowOf(again.findViewById(R.id.btn_sound_on).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theAudioQueriesKeepToTheBandAndTheListedCategories() {
        Activity home = AppDriver.launch();
        HashSet<String> food = new HashSet<>();
        for (com.seltavik.ld.lang.model.WordItem word : GameUtils.getCategoryWords(home, "Food")) food.add(word.word);
        // Food words of 6 to 12 letters, up to 100. Each must come from Food and keep to that
        // length.
        ArrayList<Question> words = GameUtils.getAudioQuestions(6, 12, home, 100, new StringBuffer("'FOOD'"));
        assertFalse(words.isEmpty());
        for (Question word : words) {
            assertTrue(word.word, food.contains(word.word) && word.word.length() >= 6 && word.word.length() <= 12);
            ArrayList<String> options = GameUtils.getOptions(6, 12, word.id);
            // Each word's text options are three distinct words in the same length band, none
            // equal to the answer.
            assertEquals(3, new HashSet<>(options).size());
            for (String option : options) {
                assertFalse(option.equalsIgnoreCase(word.word));
                assertTrue(option, option.length() >= 6 && option.length() <= 12);
            }
            ArrayList<String> clips = GameUtils.getWrongOptions(word.id, home);
            // The wrong clips are three distinct files, none of them the word's own audio.
            assertEquals(3, new HashSet<>(clips).size());
            assertFalse(clips.contains(word.audioFile));
        }
        // With a limit of 5 over two categories and a 3 to 5 letter band, exactly five words come
        // back.
        assertEquals(5, GameUtils.getAudioQuestions(3, 5, home, 5, new StringBuffer("'ANIMALS','BODY'")).size());
        assertEquals("de", GameUtils.getLanguageCode(2));
    }
}
