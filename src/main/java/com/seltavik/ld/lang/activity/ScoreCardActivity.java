/*
 * Shows the result of a finished round that the game screen passes in as Intent extras, saves the
 * score through DailyWordHelper and marks a new record with a badge and a sound. onCreate does all
 * the work up front: it reads the extras, compares the score with the stored top scores, saves it,
 * reloads the list that showHighScores later displays, bumps a score-card counter in
 * SharedPreferences and wires the buttons. Retry relaunches a game screen picked from the category
 * and game numbers, guarded by retryPending. Share writes a screenshot into an app-specific folder
 * and sends it through a chooser. onResume clears the retry guard and deletes old screenshots.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.adapter.AnswersAdapter;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScoreCardActivity extends ActionBarHomeActivity {
    private ListView answersList;
    private TextView scoreView;
    private TextView totalTimeView;
    private TextView answersTitle;
    private TextView scoreDetailText;
    private TextView scoreLabel;
    private TextView totalTimeLabel;
    private TextView wrongAttemptsLabel;
    private TextView avgTimeLabel;
    private TextView highScoreLabel;
    private ImageView retryButton;
    private ImageView highScoreButton;
    private ImageView shareButton;
    private Button backButton;
    private ImageView newRecordImage;
    private RelativeLayout rootLayout;
    private RelativeLayout scoreLayout;
    private RelativeLayout highScoreLayout;
    private RelativeLayout highScoreBoxLayout;
    private RelativeLayout goldTrophyLayout;
    private RelativeLayout silverTrophyLayout;
    private RelativeLayout bronzeTrophyLayout;
    private TextView avgTimeView, wrongAttemptsView;
    private TextView firstScoreView, secondScoreView, thirdScoreView;
    private LayoutInflater layoutInflater;
    /**
     * Seconds per question, computed once in onCreate as totalTime / totalQuestions and shown with
     * two decimals.
     */
    private float avgTime = 0;
    /**
     * Score as a whole number: the float "score" extra is cast to int, so fractions are dropped,
     * not rounded.
     */
    private int score = 0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private String gameTitle;
    /**
     * Set on the first retry tap so further taps before this screen leaves do not launch a second
     * game; onResume sets it back to false.
     */
    private boolean retryPending;
    private HashMap<String, String> labels;
    /**
     * Stored scores for the current category and game. The list is read once before saving, to
     * decide on the badge, and again after; showHighScores displays that second list.
     */
    private ArrayList<Float> topScores;
    /**
     * Per-answer strings from the "details" extra, handed unchanged to AnswersAdapter; null if the
     * extra is absent.
     */
    private ArrayList<String> answerDetails;
    private MediaPlayer resultSound;
    /**
     * totalQuestions is also forwarded by retryGame so a retried round keeps the same length.
     */
    private int totalTime = 0, totalQuestions = 0, wrongAttempts = 0;
    /**
     * category and game pick the toolbar title in onCreate and the target screen in retryGame, and
     * key the stored high scores.
     */
    private int category = 0, game = 0;
    /**
     * Shared by shareScore, which builds file names from them, and deleteScreenshots, which
     * deletes only files matching both; changing one without the other leaves old screenshots
     * behind.
     */
    private String screenshotPrefix = "score_screenShot_";
    private String screenshotExtension = ".jpg";
    /**
     * Subfolder of the app's external files directory, created in onCreate; screenshotFile holds
     * the most recent file written there by shareScore.
     */
    private File sharingDir = null;
    private File screenshotFile = null;

    /**
     * Builds the whole score card in one pass. The order matters: the badge check must read the
     * top scores before this score is saved, and the list shown later must be read after.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ViewUtils reports appState 0, the app is restarted and this screen finishes before
        // any layout is inflated, so none of the view fields are set on that path.
        ViewUtils.checkAppState();
		if (ViewUtils.appState == 0) {
			ViewUtils.restartApp(ScoreCardActivity.this);
			finish();
			return;
		}
        setContentView(R.layout.activity_score);
        rootLayout = findViewById(R.id.rl_score_card);
        labels = getLabels();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        answersList = findViewById(R.id.lv_answers);
        scoreView = findViewById(R.id.tv_score);
        totalTimeView = findViewById(R.id.tv_total_time);
        answersTitle = findViewById(R.id.tv_Answers);
        scoreDetailText = findViewById(R.id.tvScoredetail);
        highScoreLabel = findViewById(R.id.tvHighscore);
        totalTimeLabel = findViewById(R.id.tv_totaltime_text);
        // ScrollingMovementMethod lets each long label scroll inside its fixed box instead of
        // being clipped.
        totalTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptsLabel = findViewById(R.id.tv_wrongatempt_text);
        wrongAttemptsLabel.setMovementMethod(new ScrollingMovementMethod());
        avgTimeLabel = findViewById(R.id.tv_avgtime_text);
        avgTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        scoreLabel = findViewById(R.id.tv_score_text);
        scoreLabel.setMovementMethod(new ScrollingMovementMethod());
        avgTimeView = findViewById(R.id.tv_average_time);
        wrongAttemptsView = findViewById(R.id.tv_wrong_attempts);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setVerticalScrollBarEnabled(true);
        highScoreButton = findViewById(R.id.btn_highscore);
        highScoreButton.setVerticalScrollBarEnabled(true);
        backButton = findViewById(R.id.btn_back);
        // The back button gets its own Scroller and movement method so its label can also scroll.
        backButton.setScroller(new Scroller(this));
        backButton.setVerticalScrollBarEnabled(true);
        backButton.setMovementMethod(new ScrollingMovementMethod());
        shareButton = findViewById(R.id.btn_share);
        shareButton.setVerticalScrollBarEnabled(true);
        newRecordImage = findViewById(R.id.iv_newrecord);
        scoreLayout = (RelativeLayout) findViewById(R.id.rl3);
        highScoreLayout = (RelativeLayout) findViewById(R.id.rl2);
        highScoreBoxLayout = (RelativeLayout) findViewById(R.id.rlhigh_Score);
        goldTrophyLayout = (RelativeLayout) findViewById(R.id.rl_goldTrophy);
        silverTrophyLayout = (RelativeLayout) findViewById(R.id.rl_silverTrophy);
        bronzeTrophyLayout = (RelativeLayout) findViewById(R.id.rl_BronzeTrophy);
        firstScoreView = (TextView) findViewById(R.id.tv_firstscore);
        secondScoreView = (TextView) findViewById(R.id.tv_secondscore);
        thirdScoreView = (TextView) findViewById(R.id.tv_thirdscore);
        // All visible text comes from the labels map by key; a key missing from the map yields
        // null for that view.
        answersTitle.setText(labels.get("lblGameScoreCardTitle"));
        scoreDetailText.setText(labels.get("lblScoreCard"));
        scoreLabel.setText(labels.get("lblGameScore"));
        totalTimeLabel.setText(labels.get("lblGameScoreCardTotalTime"));
        wrongAttemptsLabel.setText(labels.get("lblGameWrongAtempt"));
        avgTimeLabel.setText(labels.get("lblGameScoreCardAvgTime"));
        highScoreLabel.setText(labels.get("lblGameScoreCardHighScore"));
        backButton.setText(labels.get("lblGameScoreCardBack"));
        // Clearing the transformation method removes the button's default all-caps styling, so the
        // label keeps its own casing.
        backButton.setTransformationMethod(null);
        // This file also holds the game-sound setting, the score-card counter and the retry flag
        // used below.
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Releases any player left from an earlier create on this instance before a new one is
        // made; onDestroy releases the one created here.
        if (resultSound != null) {
            resultSound.release();
            resultSound = null;
        }
        resultSound = MediaPlayer.create(this, R.raw.highscore);
        resultSound.setLooping(false);
        resultSound.setVolume(100.0f, 200.0f);
        // Example: a score extra of 87.9 becomes 87. A missing extra gives 0, which counts as no
        // score for the badge and save steps below.
        score = (int) getIntent().getFloatExtra("score", 0);
        totalTime = getIntent().getIntExtra("totalTime", 0);
        totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
        answerDetails = getIntent().getStringArrayListExtra("details");
        wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
        category = getIntent().getIntExtra("selCategory", 0);
        game = getIntent().getIntExtra("selGame", 0);
        // This class calls DailyWordHelper.init right before each group of helper calls.
        DailyWordHelper.init(this);
        // Read before saving, so the comparisons below are against earlier rounds only.
        topScores = DailyWordHelper.getHighScores(category, game);
        // Show the new-record badge (and play its sound) when this score enters the stored top scores
        if (topScores.size() == 0 && score != 0) {
            newRecordImage.setVisibility(View.VISIBLE);
            // The sound plays only while the game sound (Settings) is on, which is the default when
            // it was never set.
            if (preferences.getBoolean("sp_set_game_sound", true)) {
                resultSound.start();
            }
        } else if (topScores.size() == 1 && topScores.get(0) != score && score != 0) {
            newRecordImage.setVisibility(View.VISIBLE);
            if (preferences.getBoolean("sp_set_game_sound", true)) {
                resultSound.start();
            }
        } else if (topScores.size() == 2 && topScores.get(0) != score && topScores.get(1) != score
                && score != 0) {
            newRecordImage.setVisibility(View.VISIBLE);
            if (preferences.getBoolean("sp_set_game_sound", true)) {
                resultSound.start();
            }
        } else if (topScores.size() > 2 && topScores.get(2) < score) {
            newRecordImage.setVisibility(View.VISIBLE);
            if (preferences.getBoolean("sp_set_game_sound", true)) {
                resultSound.start();
            }
        }
        // A zero score is never saved, so a round with no points leaves the stored list unchanged.
        if (score != 0) {
            DailyWordHelper.init(this);
            DailyWordHelper.saveHighScore(score, category, game);
        }
        // Reloaded so topScores now includes this score if the helper kept it; showHighScores
        // relies on this list.
        DailyWordHelper.init(this);
        topScores = DailyWordHelper.getHighScores(category, game);
        // With nothing stored, the high-score button and its box are removed from the layout, so
        // that button cannot be tapped.
        if (topScores.size() == 0) {
            highScoreButton.setVisibility(View.GONE);
            highScoreBoxLayout.setVisibility(View.GONE);
        }
        // Math.round on an int gives back the same value, so the score shows as a plain integer.
        scoreView.setText("" + Math.round(score));
        totalTimeView.setText(totalTime + " s");
        // Float division: 45 s over 10 questions gives 4.5, shown as "4.50 s". With 0 questions,
        // 0/0 gives NaN and a positive time gives Infinity, which String.format prints as such.
        // String.format without a Locale uses the device default, so the decimal separator may be
        // a comma.
        avgTime = (float) totalTime / (float) totalQuestions;
        avgTimeView.setText(String.format("%.02f", avgTime) + " s");
        wrongAttemptsView.setText("" + wrongAttempts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        answersList.setAdapter(new AnswersAdapter(this, answerDetails, game, category));
        // Each listed category and game pair sets the toolbar title and adds one to
        // counter_for_score_card. Any other pair leaves gameTitle null and the counter unchanged.
        // Reading the counter back through preferences is current because apply() updates the
        // in-memory values at once.
        switch (category) {
            case 0:
                switch (game) {
                    case 0:
                        gameTitle = labels.get("lblGameArmyOfCategories");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                    case 1:
                        gameTitle = labels.get("lblGameWordBattle");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                    case 2:
                        gameTitle = labels.get("lblGameWarOfWords");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                }
                break;
            case 1:
                switch (game) {
                    case 0:
                        gameTitle = labels.get("lblChallengeArmyOfCategories");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                    case 1:
                        gameTitle = labels.get("lblChallengeWordBattle");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                    case 2:
                        gameTitle = labels.get("lblChallengeWarOfWords");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                    case 3:
                        gameTitle = labels.get("lblChallengeGuessTheWord");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                    case 4:
                        gameTitle = labels.get("lblChallengeScramble");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                }
                break;
            // Category 2 has no case here, and category 3 only knows games 3 and 4.
            case 3:
                switch (game) {
                    case 3:
                        gameTitle = labels.get("lblGameGuessTheWord");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                    case 4:
                        gameTitle = labels.get("lblGameScramble");
                        preferencesEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        preferencesEditor.apply();
                        break;
                }
                break;
        }
        // gameTitle may be null here for a pair not listed above.
        setupToolbar(gameTitle, toolbar);
        // Each handler receives the tapped View but none of them use it.
        retryButton.setOnClickListener(view -> ScoreCardActivity.this.retryGame(view));
        highScoreButton.setOnClickListener(view -> ScoreCardActivity.this.showHighScores(view));
        backButton.setOnClickListener(view -> ScoreCardActivity.this.closeHighScores(view));
        // getExternalFilesDir gives an app-specific folder, and mkdirs creates the subfolder and
        // any missing parents. Its return value is not checked, so a failed create only shows up
        // when the screenshot is saved.
        sharingDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "score_screenshot_sharing_files/");
        if (!sharingDir.exists()) {
            sharingDir.mkdirs();
        }
        shareButton.setOnClickListener(view -> ScoreCardActivity.this.shareScore(view));
    }

    /**
     * Shares only when a network is available; otherwise shows an alert with the
     * msgInternetErrorAlert label.
     */
    private void shareScore(View view) {
        Uri bmpUri = null;
        if (ViewUtils.isNetworkAvailable(this)) {
            // Old screenshots are removed first, so normally only the new one remains in the
            // folder.
            deleteScreenshots();
            // The name adds System.currentTimeMillis(), as in score_screenShot_<millis>.jpg, so
            // each share writes a new file that deleteScreenshots can still match.
            try {
                // If taking or saving the screenshot throws, nothing is shared.
                screenshotFile = new File(sharingDir.getAbsolutePath(), screenshotPrefix + System.currentTimeMillis() + screenshotExtension);
                FileUtils.saveBitmap(FileUtils.takeScreenshot(this), screenshotFile.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }
            // From API 24 (Android 7.0) a file URI may not leave the app, so a FileProvider content
            // URI is shared. Its authority string must match the provider declaration exactly, or
            // getUriForFile throws. Older versions share a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bmpUri = FileProvider.getUriForFile(ScoreCardActivity.this, "com.seltavik.ld.lang.german.provider", screenshotFile);
            } else {
                bmpUri = Uri.fromFile(screenshotFile);
            }
            System.out.println("uri :- " + bmpUri);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Speak German");
            // replaceAll treats "@" as a regular expression and swaps every @ in the label for a
            // space; the score and the store address follow it.
            shareIntent.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ")
                    + " " + score + " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.german");
            // setFlags replaces any earlier flags with the read grant, then addFlags adds the
            // write grant, so the intent carries both for the shared URI.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            startActivity(Intent.createChooser(shareIntent, labels.get("lblSharingTitle")));
        } else {
            ViewUtils.showAlert(labels.get("msgInternetErrorAlert"), ScoreCardActivity.this);
        }
    }

    /**
     * Swaps the two panels back, hiding scoreLayout and showing highScoreLayout, the reverse of
     * showHighScores.
     */
    private void closeHighScores(View view) {
        scoreLayout.setVisibility(View.INVISIBLE);
        highScoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Logs an analytics event, swaps the panels and fills up to three score slots from the list
     * reloaded in onCreate after saving.
     */
    private void showHighScores(View view) {
        AnalyticsTracker.init(this);
        AnalyticsTracker.logEvent("Check High Score");
        highScoreLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.VISIBLE);
        // Trophy rows hidden here are never shown again; this holds because topScores does not
        // change after onCreate.
        switch (topScores.size()) {

            case 0:
                firstScoreView.setText("");
                secondScoreView.setText("");
                thirdScoreView.setText("");
                break;
            // With one score, only the first slot is filled and the silver and bronze rows are
            // removed.
            case 1:
                firstScoreView.setText("" + Math.round(topScores.get(0)));
                silverTrophyLayout.setVisibility(View.GONE);
                bronzeTrophyLayout.setVisibility(View.GONE);
                break;
            case 2:
                firstScoreView.setText("" + Math.round(topScores.get(0)));
                secondScoreView.setText("" + Math.round(topScores.get(1)));
                bronzeTrophyLayout.setVisibility(View.GONE);
                break;
            // With three or more scores, only indices 0 to 2 are shown; Math.round turns, for
            // example, 87.6 into 88.
            default:
            firstScoreView.setText("" + Math.round(topScores.get(0)));
            secondScoreView.setText("" + Math.round(topScores.get(1)));
            thirdScoreView.setText("" + Math.round(topScores.get(2)));
            break;
        }
    }

    /**
     * Relaunches a game screen for the same category and game, passing on level (default 1),
     * totalQuestions and the praticular_game_sound_set flag (default false), then finishes.
     * Category 0 always opens WarOfWordsActivity. In category 1, games 0 to 2 open
     * WarOfWordsActivity, game 3 opens GuessTheWordActivity and the rest open ScrambleActivity. In
     * category 3, game 3 opens GuessTheWordActivity and the rest open ScrambleActivity. Any other
     * category opens ScrambleActivity.
     */
    private void retryGame(View view) {
        switch (category) {
            case 0:
                switch (game) {
                    case 0:
                        Intent intent = new Intent(this,
                                WarOfWordsActivity.class);
                        intent.putExtra("selCategory", category);
                        intent.putExtra("selGame", game);
                        intent.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent.putExtra("totalQuestions", totalQuestions);
                        intent.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        // retryPending blocks a second launch when the button is tapped again
                        // before finish() takes effect; the intent is still built each time but
                        // started only once.
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            // activity_call_by_scorecard is written true before the new screen
                            // starts; apply() updates the in-memory value at once, so any read of
                            // it after this line already sees true.
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent);
                            finish();
                        }
                        break;

                    // Games 1 and 2, and any other game number, repeat the same launch with only
                    // selGame differing.
                    case 1:
                        Intent intent2 = new Intent(this,
                                WarOfWordsActivity.class);
                        intent2.putExtra("selCategory", category);
                        intent2.putExtra("selGame", game);
                        intent2.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent2.putExtra("totalQuestions", totalQuestions);
                        intent2.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent2);
                            finish();
                        }
                        break;
                    case 2:
                        Intent intent3 = new Intent(this,
                                WarOfWordsActivity.class);
                        intent3.putExtra("selCategory", category);
                        intent3.putExtra("selGame", game);
                        intent3.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent3.putExtra("totalQuestions", totalQuestions);
                        intent3.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent3);
                            finish();
                        }
                        break;
                    default:
                        Intent intent4 = new Intent(this,
                                WarOfWordsActivity.class);
                        intent4.putExtra("selCategory", category);
                        intent4.putExtra("selGame", game);
                        intent4.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent4.putExtra("totalQuestions", totalQuestions);
                        intent4.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent4);
                            finish();
                        }
                        break;
                }
                break;
            // In category 1, games 0 to 2 reuse WarOfWordsActivity, while games 3 and 4 go to
            // their own screens.
            case 1:
                switch (game) {
                    case 0:
                        Intent intent = new Intent(this,
                                WarOfWordsActivity.class);
                        intent.putExtra("selCategory", category);
                        intent.putExtra("selGame", game);
                        intent.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent.putExtra("totalQuestions", totalQuestions);
                        intent.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case 1:
                        Intent intent2 = new Intent(this,
                                WarOfWordsActivity.class);
                        intent2.putExtra("selCategory", category);
                        intent2.putExtra("selGame", game);
                        intent2.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent2.putExtra("totalQuestions", totalQuestions);
                        intent2.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent2);
                            finish();
                        }
                        break;
                    case 2:
                        Intent intent3 = new Intent(this,
                                WarOfWordsActivity.class);
                        intent3.putExtra("selCategory", category);
                        intent3.putExtra("selGame", game);
                        intent3.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent3.putExtra("totalQuestions", totalQuestions);
                        intent3.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent3);
                            finish();
                        }
                        break;
                    // The Guess the Word target for category 1.
                    case 3:
                        Intent intent4 = new Intent(this,
                                GuessTheWordActivity.class);
                        intent4.putExtra("selCategory", category);
                        intent4.putExtra("selGame", game);
                        intent4.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent4.putExtra("totalQuestions", totalQuestions);
                        intent4.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent4);
                            finish();
                        }
                        break;
                    // Game 4 and any unlisted game in category 1 open ScrambleActivity, which
                    // loads its challenge fragment because selCategory is 1.
                    case 4:
                        Intent intent5 = new Intent(this,
                                ScrambleActivity.class);
                        intent5.putExtra("selCategory", category);
                        intent5.putExtra("selGame", game);
                        intent5.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent5.putExtra("totalQuestions", totalQuestions);
                        intent5.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent5);
                            finish();
                        }
                        break;
                    default:
                        Intent intent6 = new Intent(this,
                                ScrambleActivity.class);
                        intent6.putExtra("selCategory", category);
                        intent6.putExtra("selGame", game);
                        intent6.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent6.putExtra("totalQuestions", totalQuestions);
                        intent6.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent6);
                            finish();
                        }
                        break;
                }
                break;
            // Category 3 has only Guess the Word and Scramble targets.
            case 3:
                switch (game) {
                    case 3:
                        Intent intent = new Intent(this,
                                GuessTheWordActivity.class);
                        intent.putExtra("selCategory", category);
                        intent.putExtra("selGame", game);
                        intent.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent.putExtra("totalQuestions", totalQuestions);
                        intent.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent);
                            finish();
                        }
                        break;
                    // Here selCategory is 3, so ScrambleActivity shows ScrambleFragment2 with the
                    // lblGameScramble title.
                    case 4:
                        Intent intent2 = new Intent(this,
                                ScrambleActivity.class);
                        intent2.putExtra("selCategory", category);
                        intent2.putExtra("selGame", game);
                        intent2.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent2.putExtra("totalQuestions", totalQuestions);
                        intent2.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent2);
                            finish();
                        }
                        break;
                    default:
                        Intent intent3 = new Intent(this,
                                ScrambleActivity.class);
                        intent3.putExtra("selCategory", category);
                        intent3.putExtra("selGame", game);
                        intent3.putExtra("level", getIntent().getIntExtra("level", 1));
                        intent3.putExtra("totalQuestions", totalQuestions);
                        intent3.putExtra("praticular_game_sound_set",
                                getIntent().getBooleanExtra("praticular_game_sound_set", false));
                        if (!retryPending) {
                            retryPending = true;
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Game Retry");
                            preferencesEditor.putBoolean("activity_call_by_scorecard",
                                    true).apply();
                            startActivity(intent3);
                            finish();
                        }
                        break;
                }
                break;
            // Any other category, including 2, falls back to ScrambleActivity.
            default:
                Intent intent4 = new Intent(this,
                        ScrambleActivity.class);
                intent4.putExtra("selCategory", category);
                intent4.putExtra("selGame", game);
                intent4.putExtra("level", getIntent().getIntExtra("level", 1));
                intent4.putExtra("totalQuestions", totalQuestions);
                intent4.putExtra("praticular_game_sound_set",
                        getIntent().getBooleanExtra("praticular_game_sound_set", false));
                if (!retryPending) {
                    retryPending = true;
                    AnalyticsTracker.init(this);
                    AnalyticsTracker.logEvent("Game Retry");
                    preferencesEditor.putBoolean("activity_call_by_scorecard",
                            true).apply();
                    startActivity(intent4);
                    finish();
                }
                break;
        }
    }

    // Removes screenshots left over from earlier shares
    private void deleteScreenshots() {
        // Matches only names built by shareScore, so other files in the folder stay; a file whose
        // delete fails is simply tried again on the next call.
        try {
            if (sharingDir.isDirectory() && sharingDir.listFiles() != null) {
                for (File file : sharingDir.listFiles()) {
                    if (file.getName().startsWith(screenshotPrefix) && file.getName().endsWith(screenshotExtension)) {
                        System.out.println("File deteted:" + file.getAbsolutePath());
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the MediaPlayer so its native resources are freed before the activity goes.
     */
    @Override
    public void onDestroy() {
        if (resultSound != null) {
            resultSound.release();
            resultSound = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on first show and on every return, such as after the share chooser closes, so retry
     * becomes possible again and screenshots from earlier shares are removed.
     */
    @Override
    public void onResume() {
        retryPending = false;
        deleteScreenshots();
        super.onResume();
    }

    /**
     * Logs a "Score Card" event each time the screen starts; errors from the tracker are printed
     * and do not block super.onStart.
     */
    @Override
    public void onStart() {
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
            AnalyticsTracker.logEvent("Score Card");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Only initialises the tracker; no event is logged on stop.
     */
    @Override
    public void onStop() {
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
