/*
 * Builds the result card from the finishing game's intent extras. The score, times, wrong attempts
 * and answer details fill the labelled views, and AnswersAdapter draws the answers for the game
 * and category. titleKey and host are the hooks a subclass overrides for its title and for the
 * game that retry reopens. retryPending blocks repeated retry taps until the screen resumes.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.ld.lang.adapter.AnswersAdapter;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Result of a picture game, Image Quiz (game 10) or Guess Visual (game 13): score, total and
 * average time, wrong attempts and the answers with their pictures. Retry starts the same game
 * with the same settings; share sends a screenshot of the card with the score. The sound games'
 * card extends it with its own title and games.
 */
public class ImageScoreCardActivity extends ActionBarHomeActivity {
    /**
     * Every shared screenshot starts with this prefix, so share can find and delete the earlier
     * ones.
     */
    private static final String SCREENSHOT_PREFIX = "score_screenShot_";
    private HashMap<String, String> labels;
    private SharedPreferences prefs;
    private int score, totalQuestions;
    /**
     * Package-visible so the sound games' card can choose its title and game from them.
     */
    int category, game;
    private boolean retryPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_score);
        labels = getLabels();
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        // The score arrives as a float and is rounded to the nearest whole number: 7.5 shows as 8.
        score = Math.round(getIntent().getFloatExtra("score", 0));
        int totalTime = getIntent().getIntExtra("totalTime", 0);
        totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
        category = getIntent().getIntExtra("selCategory", 0);
        // Without selGame the card is taken to be the image quiz, game 10.
        game = getIntent().getIntExtra("selGame", 10);
        setText(R.id.tvScoredetail, labels.get("lblScoreCard"));
        setText(R.id.tv_score_text, labels.get("lblGameScore"));
        setText(R.id.tv_totaltime_text, labels.get("lblGameScoreCardTotalTime"));
        setText(R.id.tv_avgtime_text, labels.get("lblGameScoreCardAvgTime"));
        setText(R.id.tv_wrongatempt_text, labels.get("lblGameWrongAtempt"));
        setText(R.id.tv_Answers, labels.get("lblGameScoreCardTitle"));
        setText(R.id.tv_score, "" + score);
        setText(R.id.tv_total_time, totalTime + " s");
        // The cast keeps the fraction: 95 s over 10 questions shows as 9.50 s.
        setText(R.id.tv_average_time, String.format("%.02f", (float) totalTime / totalQuestions) + " s");
        setText(R.id.tv_wrong_attempts, "" + getIntent().getIntExtra("wrongAttempts", 0));
        // The picture games keep no high scores.
        findViewById(R.id.rlhigh_Score).setVisibility(View.GONE);
        ((ListView) findViewById(R.id.lv_answers)).setAdapter(
                new AnswersAdapter(this, getIntent().getStringArrayListExtra("details"), game, category));
        setupToolbar(labels.get(titleKey()), (Toolbar) findViewById(R.id.custom_toolbar));
        findViewById(R.id.btn_retry).setOnClickListener(this::retry);
        findViewById(R.id.btn_share).setOnClickListener(this::share);
    }

    String titleKey() {
        // Game 13 has its own title; for any other game, category 1, the challenge, picks the
        // challenge title.
        return game == 13 ? "lblGuessVisualForWord" : category == 1 ? "lblChallengeImageBasedQuiz" : "lblImageBasedQuiz";
    }

    /** The activity that plays the game again. */
    Class<?> host() {
        // Game 13 is replayed in TextImagesGameActivity, any other game in ImageGame.
        return game == 13 ? TextImagesGameActivity.class : ImageGame.class;
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** Starts the game again with the same mode, level, question count and sound choice. */
    private void retry(View view) {
        // A second tap before the game starts would open a second game; the flag ignores it.
        if (retryPending) {
            return;
        }
        retryPending = true;
        AnalyticsTracker.init(this);
        AnalyticsTracker.logEvent("Game Retry");
        // The preference is written before the game's screen is started.
        prefs.edit().putBoolean("activity_call_by_scorecard", true).apply();
        Intent intent = new Intent(this, host());
        intent.putExtra("selCategory", category);
        intent.putExtra("selGame", game);
        intent.putExtra("level", getIntent().getIntExtra("level", 1));
        intent.putExtra("totalQuestions", totalQuestions);
        intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set", false));
        startActivity(intent);
        // The card closes, so back from the new game does not return to this old result.
        finish();
    }

    /** Online only: a screenshot of the card (replacing earlier ones) with the score and the store link. */
    private void share(View view) {
        if (!ViewUtils.isNetworkAvailable(this)) {
            ViewUtils.showAlert(labels.get("msgInternetErrorAlert"), this);
            return;
        }
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "score_screenshot_sharing_files/");
        // listFiles returns null when the folder does not exist yet, as on the first share.
        File[] earlier = dir.listFiles((folder, name) -> name.startsWith(SCREENSHOT_PREFIX));
        if (earlier != null) {
            for (File file : earlier) file.delete();
        }
        // The folder is created after the cleanup, and the time in the name gives each screenshot
        // a new name.
        dir.mkdirs();
        File shot = new File(dir, SCREENSHOT_PREFIX + System.currentTimeMillis() + ".jpg");
        FileUtils.saveBitmap(FileUtils.takeScreenshot(this), shot.toString());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "Speak German");
        // Each @ in the label becomes a space before the score and the store address are added.
        share.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ") + " " + score
                + " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.german");
        // The read permission lets the chosen app open the screenshot through the FileProvider
        // URI.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.seltavik.ld.lang.german.provider", shot));
        startActivity(Intent.createChooser(share, labels.get("lblSharingTitle")));
    }

    @Override
    public void onResume() {
        // Cleared on each resume so retry works again whenever the card is back in front.
        retryPending = false;
        super.onResume();
    }
}
