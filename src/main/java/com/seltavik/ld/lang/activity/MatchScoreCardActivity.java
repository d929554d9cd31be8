/*
 * Shows the result of a finished game round. onCreate reads the score, time and attempt counts
 * from the launching intent and turns the score into a percent of 250 to pick the stars and
 * trophy. It then computes the average time per question and fills the labelled fields. The game
 * chosen by selCategory and selGame sets the toolbar title, and the two match games also raise a
 * usage counter in shared preferences. The share button saves a screenshot into an app-specific
 * folder and offers it to other apps, while retry reopens the matching game with the same settings
 * and closes this card.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Texts are built by joining numbers and units directly, which this annotation keeps lint from
 * flagging across the whole class.
 */
@SuppressLint("SetTextI18n")
public class MatchScoreCardActivity extends ActionBarHomeActivity {
    private RelativeLayout rootLayout;
    private LayoutInflater layoutInflater;
    private ImageView star1Image, star2Image, star3Image;
    private ImageView trophyImage;
    private ImageView shareImage, retryImage;
    private LinearLayout shareLayout;
    private LinearLayout retryLayout;
    private TextView scoreDetailText;
    private TextView scoreLabel, totalTimeLabel, wrongAttemptLabel, totalAttemptLabel, avgTimeLabel;
    private TextView scoreValue, totalTimeValue, averageTimeValue, wrongAttemptsValue, totalAttemptValue;
    private TextView shareLabel, retryLabel;
    private String toolbarTitle;
    /**
     * Score as a percent of maxScore; this alone decides how many stars light up and which trophy
     * is shown.
     */
    private float scorePercent;
    private float averageTime = 0;
    private int totalTime = 0;
    private int totalQuestions = 0;
    private int wrongAttempts = 0;
    private int totalAttempts = 0;
    private int selCategory = 0;
    private int selGame = 0;
    private int score = 0;
    /**
     * Kept as a float so that score / maxScore divides in floating point; with an int the quotient
     * would be truncated to 0 for every score below 250.
     */
    private float maxScore = 250;
    /**
     * Seconds still left on the clock, read only after a match challenge; for every other game it
     * stays 0, so the full total time counts.
     */
    private int leftTime = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HashMap<String, String> labels;

    /**
     * Each screenshot is named with this prefix, a millisecond timestamp and the suffix;
     * deleteOldScreenshots removes only files that start and end with these two strings.
     */
    private String screenshotPrefix = "score_screenShot_";
    private String screenshotSuffix = ".jpg";
    /**
     * Set in onCreate to a subfolder of the app's external files folder; both the share path and
     * the cleanup read it, so the share folder and the cleanup target stay the same.
     */
    private File sharingDir = null;
    private File screenshotFile = null;
    /**
     * Set by the first retry tap so that further taps before onResume do nothing, which prevents
     * starting the next game more than once.
     */
    private boolean retryPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app state is 0 after the check, the app restarts and this screen closes at
        // once, before any layout, preference or intent extra is touched.
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(MatchScoreCardActivity.this);
            finish();
            return;
        }
        // The editor made here collects every preference write of this screen, including the
        // challenge flags and the score card counter.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        setContentView(R.layout.activity_match_score_card);
        initBaseLayout();
        labels = getLabels();
        rootLayout = findViewById(R.id.rl_match_score_card);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        star1Image = findViewById(R.id.star1);
        star2Image = findViewById(R.id.star2);
        star3Image = findViewById(R.id.star3);

        trophyImage = findViewById(R.id.im_awarded);

        scoreDetailText = findViewById(R.id.tvScoredetail);
        scoreValue = findViewById(R.id.tv_score);
        totalTimeValue = findViewById(R.id.tv_total_time);
        totalTimeLabel = findViewById(R.id.tv_totaltime_text);
        // A ScrollingMovementMethod lets a label scroll its own text when a translated label is
        // longer than its box.
        totalTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptLabel = findViewById(R.id.tv_wrongatempt_text);
        wrongAttemptLabel.setMovementMethod(new ScrollingMovementMethod());
        totalAttemptLabel = findViewById(R.id.tv_totalattempt_text);
        totalAttemptLabel.setMovementMethod(new ScrollingMovementMethod());
        avgTimeLabel = findViewById(R.id.tv_avgtime_text);
        avgTimeLabel.setMovementMethod(new ScrollingMovementMethod());
        scoreLabel = findViewById(R.id.tv_score_text);
        scoreLabel.setMovementMethod(new ScrollingMovementMethod());
        averageTimeValue = findViewById(R.id.tv_average_time);
        averageTimeValue.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptsValue = findViewById(R.id.tv_wrong_attempts);
        totalAttemptValue = findViewById(R.id.tv_total_attempt);
        scoreLabel.setMovementMethod(new ScrollingMovementMethod());

        retryLayout = findViewById(R.id.ll_retry);
        retryImage = findViewById(R.id.im_retry);
        retryLabel = findViewById(R.id.tv_retry);

        shareLayout = findViewById(R.id.ll_share);
        shareImage = findViewById(R.id.im_share);
        shareLabel = findViewById(R.id.tv_share);

        scoreDetailText.setText(labels.get("lblScoreCard"));
        scoreLabel.setText(labels.get("lblGameScore"));
        totalTimeLabel.setText(labels.get("lblGameScoreCardTotalTime"));
        wrongAttemptLabel.setText(labels.get("lblGameWrongAtempt"));
        totalAttemptLabel.setText(labels.get("lblGameTotalAtempt"));
        avgTimeLabel.setText(labels.get("lblGameScoreCardAvgTime"));
        shareLabel.setText(labels.get("lblScoreCardShare"));
        retryLabel.setText(labels.get("lblGameScoreCardRetry"));

        // Each count falls back to 0 when the launching intent lacks that extra.
        score = getIntent().getIntExtra("score", 0);
        totalTime = getIntent().getIntExtra("totalTime", 0);
        totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
        wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
        totalAttempts = getIntent().getIntExtra("totalAttempts", 0);
        selCategory = getIntent().getIntExtra("selCategory", 0);
        selGame = getIntent().getIntExtra("selGame", 0);

        // The remaining clock time is read only when one of these challenge flags is set in
        // preferences.
        if(prefs.getBoolean("FROM_IMAGE_MATCH_CHALLENGE",false)
                ||prefs.getBoolean("FROM_TEXT_MATCH_CHALLENGE",false)){
            leftTime = getIntent().getIntExtra("leftTime", 0);
        }

        // Worked example: a score of 125 gives 125 / 250 * 100 = 50 percent, and 200 gives 80
        // percent.
        scorePercent = score / maxScore * 100;

        // Ranges: up to 30 percent gives no star and hides the trophy, up to 50 gives one star and
        // the rank 3 trophy, up to 80 gives two stars and rank 2, and up to 100 gives three stars
        // and rank 1. A percent below 0 or above 100 matches no branch, so the images keep
        // whatever the layout sets; 50 lands in the one-star branch.
        if (0 <= scorePercent && scorePercent <= 30) {
            star1Image.setImageResource(R.drawable.star_deactive);
            star2Image.setImageResource(R.drawable.star_deactive);
            star3Image.setImageResource(R.drawable.star_deactive);
            trophyImage.setVisibility(View.GONE);
        } else if (30 < scorePercent && scorePercent <= 50) {
            star1Image.setImageResource(R.drawable.star_active);
            star2Image.setImageResource(R.drawable.star_deactive);
            star3Image.setImageResource(R.drawable.star_deactive);
            trophyImage.setImageResource(R.drawable.rank3_trophy);
        } else if (50 < scorePercent && scorePercent <= 80) {
            star1Image.setImageResource(R.drawable.star_active);
            star2Image.setImageResource(R.drawable.star_active);
            star3Image.setImageResource(R.drawable.star_deactive);
            trophyImage.setImageResource(R.drawable.rank2_trophy);
        } else if (80 < scorePercent && scorePercent <= 100) {
            star1Image.setImageResource(R.drawable.star_active);
            star2Image.setImageResource(R.drawable.star_active);
            star3Image.setImageResource(R.drawable.star_active);
            trophyImage.setImageResource(R.drawable.rank1_trophy);
        }

        // Plain games count the whole total time. A challenge counts only the clock time actually
        // used, and both flags are queued to be cleared so a later score card is not read as a
        // challenge.
        int timedUsed = totalTime;
        if(prefs.getBoolean("FROM_IMAGE_MATCH_CHALLENGE",false)
                ||prefs.getBoolean("FROM_TEXT_MATCH_CHALLENGE",false)){
            prefsEditor.putBoolean("FROM_TEXT_MATCH_CHALLENGE",false);
            prefsEditor.putBoolean("FROM_IMAGE_MATCH_CHALLENGE",false);
            timedUsed = totalTime - leftTime;
        }
        // Example: totalTime 120, leftTime 30 and 10 questions give 90 used seconds and 9.00 s per
        // question. The division is in float, so 0 questions gives NaN or Infinity instead of
        // throwing.
        averageTime = (float) timedUsed / totalQuestions;

        scoreValue.setText(score + "");
        totalTimeValue.setText(totalTime + " s");
        // This format prints two decimals using the default locale, so the decimal separator
        // follows the device settings.
        averageTimeValue.setText(String.format("%.02f", averageTime) + " s");
        wrongAttemptsValue.setText(wrongAttempts + "");
        totalAttemptValue.setText(totalAttempts + "");

        Toolbar myToolbar = findViewById(R.id.custom_toolbar);
        // Set only for games 11 and 12, in category 0 or 1; it decides whether the score card
        // counter grows.
        boolean matchGame = false;
        // Category 1 uses the challenge labels, and its match games add the challenge label to the
        // game name. Any other category, or a game number without a case, leaves toolbarTitle null
        // when setupToolbar runs.
        switch (selCategory) {
            case 0:
                switch (selGame) {
                    case 2:
                        toolbarTitle = labels.get("lblGameWarOfWords");
                        break;
                    case 0:
                        toolbarTitle = labels.get("lblGameArmyOfCategories");
                        break;
                    case 1:
                        toolbarTitle = labels.get("lblGameWordBattle");
                        break;
                    case 10:
                        toolbarTitle = labels.get("lblImageBasedQuiz");
                        break;
                    case 11:
                        toolbarTitle = labels.get("lblIMageMatch");
                        matchGame = true;
                        break;
                    case 12:
                        toolbarTitle = labels.get("lblWordMatch");
                        matchGame = true;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (selGame) {
                    case 2:
                        toolbarTitle = labels.get("lblChallengeWarOfWords");
                        break;
                    case 1:
                        toolbarTitle = labels.get("lblChallengeWordBattle");
                        break;
                    case 0:
                        toolbarTitle = labels.get("lblChallengeArmyOfCategories");
                        break;

                    case 3:
                        toolbarTitle = labels.get("lblChallengeGuessTheWord");
                        break;

                    case 4:
                        toolbarTitle = labels.get("lblChallengeScramble");
                        break;

                    case 10:
                        toolbarTitle = labels.get("lblChallengeImageBasedQuiz");
                        break;
                    case 11:
                        toolbarTitle = labels.get("lblIMageMatch") + " " +labels.get("lblGameCategoryChallenge");
                        matchGame = true;
                        break;
                    case 12:
                        toolbarTitle = labels.get("lblWordMatch")+ " "+labels.get("lblGameCategoryChallenge");
                        matchGame = true;
                        break;
                    default:
                        break;
                }
                break;

        }

        // Only the image and text match games count towards the score card counter
        if (matchGame) {
            int userUsageCount = prefs.getInt("counter_for_score_card",0);
            userUsageCount++;
            prefsEditor.putInt("counter_for_score_card",userUsageCount);
            // apply writes in the background and also stores the challenge flag changes queued
            // earlier on the same editor.
            prefsEditor.apply();
        }
        setupToolbar(toolbarTitle,myToolbar);

        // The folder sits in the app-specific external storage under its podcasts directory, and
        // mkdirs creates any missing parent folders as well.
        sharingDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                "score_screenshot_sharing_files/");

        if (!sharingDir.exists()) {
            sharingDir.mkdirs();
        }


        // Both handlers are method references, so each click runs the matching private method on
        // this activity.
        shareLayout.setOnClickListener(this::onShareClick);
        retryLayout.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        // Ignores repeat taps until onResume clears the flag.
        if (retryPending) {
            return;
        }
        retryPending = true;

        AnalyticsTracker.init(MatchScoreCardActivity.this);
        AnalyticsTracker.logEvent("Game Retry button clicked. ");

        Intent intent;

        // Games 0, 1 and 2 all reopen WarOfWordsActivity in both categories, and category 3 only
        // knows the guess and scramble games. An unknown game falls back to WarOfWordsActivity in
        // category 0 and to ScrambleActivity elsewhere, as does any unknown category.
        switch (selCategory) {
            case 0:
                switch (selGame) {
                    case 2:
                        intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                        break;
                    case 0:
                        intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                        break;
                    case 1:
                        intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                        break;
                    case 10:
                        intent = new Intent(MatchScoreCardActivity.this, ImageGame.class);
                        break;
                    case 11:
                        intent = new Intent(MatchScoreCardActivity.this, ImageMatchGame.class);
                        break;
                    case 12:
                        intent = new Intent(MatchScoreCardActivity.this, TextMatchGame.class);
                        break;
                    default:
                        intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                        break;
                }
                break;
            case 1:
                switch (selGame) {
                    case 2:
                        intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                        break;
                    case 1:
                        intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                        break;
                    case 0:
                        intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                        break;
                    case 3:
                        intent = new Intent(MatchScoreCardActivity.this, GuessTheWordActivity.class);
                        break;
                    case 4:
                        intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                        break;
                    case 10:
                        intent = new Intent(MatchScoreCardActivity.this, ImageGame.class);
                        break;
                    case 11:
                        intent = new Intent(MatchScoreCardActivity.this, ImageMatchGame.class);
                        break;
                    case 12:
                        intent = new Intent(MatchScoreCardActivity.this, TextMatchGame.class);
                        break;
                    default:
                        intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                        break;
                }
                break;
            case 3:
                switch (selGame) {
                    case 3:
                        intent = new Intent(MatchScoreCardActivity.this, GuessTheWordActivity.class);
                        break;
                    case 4:
                        intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                        break;
                    default:
                        intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                        break;
                }
                break;
            default:
                intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                break;
        }

        // Written to preferences before startActivity runs, marking that the next game is launched
        // from the score card.
        prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
        intent.putExtra("selCategory", selCategory);
        intent.putExtra("selGame", selGame);
        // Level and the sound flag are copied from the intent that opened this card, so the retry
        // runs with the same settings; level defaults to 1.
        intent.putExtra("level", getIntent().getIntExtra("level", 1));
        intent.putExtra("totalQuestions", totalQuestions);
        intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra
                ("praticular_game_sound_set", false));
        startActivity(intent);
        // Closing the card means going back from the retried game does not return to this old
        // result.
        finish();
    }

    private void onShareClick(View view) {
        Context context = MatchScoreCardActivity.this;
        // Without a connection only an alert is shown and no screenshot is taken.
        if (ViewUtils.isNetworkAvailable(context)) {  //check internet connectivity and prompt user if not connected
            // Clearing earlier screenshots first leaves only the file about to be written in the
            // folder.
            deleteOldScreenshots();

            try {
                // The millisecond timestamp gives every screenshot a new file name.
                screenshotFile = new File(sharingDir.getAbsolutePath(),
                        screenshotPrefix + System.currentTimeMillis() + screenshotSuffix);
                // Try to take screenshot.
                FileUtils.saveBitmap(FileUtils.takeScreenshot(MatchScoreCardActivity.this),
                        screenshotFile.toString());
            } catch (NullPointerException e) {
                // The stack trace is printed and the share stops here.
                e.printStackTrace();
                // No screenshot was written, so there is nothing to share.
                return;
            }

            Uri phototUri;
            // From Android N (7.0) on, a file URI may not leave the app, so the file is exposed
            // through FileProvider. The authority string must match the provider declared for the
            // app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //getting photo uri
                phototUri = FileProvider.getUriForFile(context, "com.seltavik.ld.lang.german.provider",
                        screenshotFile);
            } else {

                //getting photo uri
                phototUri = Uri.fromFile(screenshotFile);
            }

            System.out.println("uri :- " + phototUri);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, "Speak German");
            // replaceAll takes a regular expression, and '@' has no special meaning in one, so
            // each '@' in the label becomes a space before the score and the store link are added.
            share.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ") +
                    " " + score +
                    " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.german");
            // setFlags replaces every earlier flag, so it must come before addFlags; together they
            // let the receiving app read and write the content URI.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, phototUri);
            startActivity(Intent.createChooser(share, labels.get("lblSharingTitle")));
        } else {
            // Shows the localized no-internet message instead of sharing.
            ViewUtils.showAlert(labels.get("msgInternetErrorAlert"), this);
        }
    }

    /**
     * Deletes each file in the sharing folder whose name starts with the screenshot prefix and
     * ends with its suffix; other files stay. Any exception, such as a null folder, is printed and
     * ignored, so the cleanup never stops the screen.
     */
    private void deleteOldScreenshots() {

        try {
            //to delete the older screenshots if exists
            if (sharingDir.isDirectory() && sharingDir.listFiles() != null) {
                for (File file : sharingDir.listFiles()) {
                    if (file.getName().startsWith(screenshotPrefix) &&
                            file.getName().endsWith(screenshotSuffix)) {
                        System.out.println("File deteted:" + file.getAbsolutePath());

                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // Clearing the guard lets retry work again once the user comes back to this screen.
        retryPending = false;

        // Screenshots shared earlier are removed when the user returns from the chooser or from
        // another app.
        deleteOldScreenshots();

        super.onResume();
    }

    @Override
    public void onStart() {
        // Analytics errors are printed and never keep the screen from starting.
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
            AnalyticsTracker.logEvent("Score Card");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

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
