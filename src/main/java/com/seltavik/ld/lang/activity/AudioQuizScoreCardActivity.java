package com.seltavik.ld.lang.activity;

import android.content.Intent;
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
 * Result of a sound game (Sound Champ 5, Sound Dice 6, Pronounce 8): score, total and average
 * time, wrong attempts and the answers, on the word games' score card layout without its high
 * scores. Retry starts the same game with the same settings and sound choice; share sends a
 * screenshot of the card, as the other score cards do.
 */
public class AudioQuizScoreCardActivity extends ActionBarHomeActivity {
    private HashMap<String, String> labels;
    private int game;
    private int score;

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
        Intent intent = getIntent();
        game = intent.getIntExtra("selGame", 0);
        score = Math.round(intent.getFloatExtra("score", 0));
        int totalTime = intent.getIntExtra("totalTime", 0);
        setupToolbar(labels.get(game == 5 ? "lblAudioGameSoundChamp" : game == 6 ? "lblAudioGameSoundDIce" : "lblPronounceGameText"),
                (Toolbar) findViewById(R.id.custom_toolbar));
        show(R.id.tvScoredetail, labels.get("lblScoreCard"));
        show(R.id.tv_score_text, labels.get("lblGameScore"));
        show(R.id.tv_totaltime_text, labels.get("lblGameScoreCardTotalTime"));
        show(R.id.tv_avgtime_text, labels.get("lblGameScoreCardAvgTime"));
        show(R.id.tv_wrongatempt_text, labels.get("lblGameWrongAtempt"));
        show(R.id.tv_Answers, labels.get("lblGameScoreCardTitle"));
        show(R.id.tv_score, String.valueOf(score));
        show(R.id.tv_total_time, totalTime + " s");
        show(R.id.tv_average_time, String.format("%.02f", (float) totalTime / intent.getIntExtra("totalQuestions", 0)) + " s");
        show(R.id.tv_wrong_attempts, String.valueOf(intent.getIntExtra("wrongAttempts", 0)));
        ((ListView) findViewById(R.id.lv_answers)).setAdapter(new AnswersAdapter(this,
                intent.getStringArrayListExtra("details"), game, intent.getIntExtra("selCategory", 0)));
        findViewById(R.id.rlhigh_Score).setVisibility(View.GONE);
        findViewById(R.id.btn_retry).setOnClickListener(view -> retry());
        findViewById(R.id.btn_share).setOnClickListener(view -> share());
    }

    private void show(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /** The game again, with this round's extras: mode, game, level, count and sound choice. */
    private void retry() {
        AnalyticsTracker.init(this);
        AnalyticsTracker.logEvent("Game Retry");
        getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE).edit()
                .putBoolean("activity_call_by_scorecard", true).apply();
        Class<?> host = game == 5 ? AudioGameSample1.class : game == 6 ? AudioGameSample2.class : AudioSpeechGame.class;
        startActivity(new Intent(this, host).putExtras(getIntent()));
        finish();
    }

    /** Online only: a screenshot of the card, shared through the FileProvider with the score. */
    private void share() {
        if (!ViewUtils.isNetworkAvailable(this)) {
            ViewUtils.showAlert(labels.get("msgInternetErrorAlert"), this);
            return;
        }
        File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "score_screenshot_sharing_files");
        folder.mkdirs();
        File[] earlier = folder.listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) earlier[i].delete();
        File shot = new File(folder, "score_screenShot_" + System.currentTimeMillis() + ".jpg");
        FileUtils.saveBitmap(FileUtils.takeScreenshot(this), shot.toString());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_SUBJECT, "Speak German")
                .putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ") + " " + score
                        + " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.german")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.seltavik.ld.lang.german.provider", shot))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, labels.get("lblSharingTitle")));
    }
}
