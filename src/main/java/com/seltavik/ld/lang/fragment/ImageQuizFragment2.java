/*
 * Runs a timed picture quiz. A background task loads questions for the chosen categories and
 * difficulty range. Each question then shows a picture, taken from a local voice folder if the
 * file exists or else downloaded with Picasso, with four shuffled word buttons. A correct answer,
 * a skip or three wrong picks each record a result line in details, add the question's seconds to
 * totalTime, cancel the per-question timer and advance currentIndex before showQuestion draws the
 * next one. Controls stay hidden and the timer halted until the picture loads, and pause, resume,
 * the error dialog and lifecycle callbacks share the timerHalted and canResume flags. After the
 * last question the score, time, wrong attempts and details go to the score card activity and this
 * screen finishes.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be an Activity: onAttach casts the context to one, and most methods use that
 * stored reference for intents, preferences, dialogs and UI-thread posts.
 */
public final class ImageQuizFragment2 extends Fragment {

    Activity activity;
    /**
     * showQuestion fills indexes 0 to 3 from the answer plus the question's stored options, so
     * each question needs at least three wrong options.
     */
    private Button[] optionButtons;
    private ActionBarHomeActivity homeActivity;
    /**
     * Text keyed by label name, read from ActionBarHomeActivity.getLabels() and used for the
     * dialog messages and button texts.
     */
    HashMap<String, String> labels;
    private SoundPlayer soundPlayer;
    private TextView questionText, timeText, scoreText;
    private Button soundButton, pauseButton, resumeButton, skipButton;
    private TextView pausedText;
    private ImageView pausedOverlay;
    private ImageView wordImage;
    LinearLayout questionContainer;
    private LoadQuestionsTask loadTask = null;
    private ArrayList<Question> questions;
    private ArrayList<String> selectedCategories;
    /**
     * Quoted, upper-cased category names joined by commas and passed to
     * GameUtils.getImageQuestions. For example, categories food and animals give 'FOOD','ANIMALS'.
     */
    private StringBuffer categoryFilter;

    /**
     * Together with upperLimit, this is the range passed to GameUtils for question and option
     * queries. Level 1 picks the easy limits and 2 the hard ones. The no-level value gives 0 and
     * 0, and any other level falls back to easy.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Game id from the selGame extra, default 10. Questions are loaded, and skip records a detail
     * line, only when it is 10.
     */
    private int selectedGame = 0;
    /**
     * Sum of the seconds counter of each finished question, added on a correct answer, a skip or a
     * third wrong pick, and sent to the score card.
     */
    private int totalTime = 0;
    /**
     * Per-question counter, reset to 1 by showQuestion. Each tick displays it and then increments
     * it, so after the display has shown 5, seconds is 6, and 6 is what gets added to totalTime.
     */
    private int seconds = 1;
    private int level = 0;
    /**
     * Number of questions to play. It starts from the totalQuestions extra and onPostExecute
     * lowers it to the number loaded. totalQuestionsCount keeps the requested number, so
     * showQuestion can tell when the set came up short.
     */
    private int questionCount = 0;
    private int currentIndex = 0;
    /**
     * showQuestion resets this to 0 before any option listener is set, so the -1 start is never
     * compared. The click that brings it to 1 ends the question.
     */
    private int correctClicks = -1;
    /**
     * Counts every answer click on the current question, wrong or right, and is handed to
     * scoreTracker.addScore on the right one; a first-try answer passes 1.
     */
    private int clickCount = 0;
    /**
     * Wrong picks across the whole game, shown in wrongAttemptsText and sent to the score card.
     */
    private int wrongAttempts = 0;
    private int totalQuestionsCount = 0;
    /**
     * questionOpen is 1 while a question is on screen; skip acts only then and sets it to 0 until
     * showQuestion sets it back.
     */
    private int questionOpen = 1;
    /**
     * Lets onResume skip the paused overlay on the first resume after creation and show it on each
     * later one.
     */
    private boolean firstResume = true;
    private TextView wrongAttemptsText;
    public boolean ready = false;
    private boolean soundOn = true;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * One entry per finished question, inserted at its index, in the form
     * word|translation|imageName|true or false|category, and sent as the details extra.
     */
    private ArrayList<String> details;
    /**
     * Folder for local picture files: the saved extractionPath preference followed by voice/.
     * showQuestion looks here before downloading.
     */
    private String voicePath;
    Timer timer;
    /**
     * While true, the timer tick does nothing and seconds stops counting. hideControls, pause,
     * onPause and the error dialog set it; showControls, resume and onPostExecute clear it.
     */
    boolean timerHalted = false;
    /**
     * 0 from the start of showQuestion until a Picasso success callback sets it to 1. Resume
     * re-enables the question views only when it is 1.
     */
    int canResume = 1;
    private Question currentQuestion;
    private ScoreTracker scoreTracker;
    /**
     * Wrong picks on the current question, reset by showQuestion; reaching 3 ends the question as
     * failed.
     */
    private static int consecutiveWrong;
    /**
     * Blocks repeated skip taps. The first tap clears it, and showControls sets it again once the
     * next question's picture loads or the two-second fallback runs.
     */
    boolean skipEnabled = true;
    /**
     * Keeps the score card from being started a second time if showQuestion reaches its end branch
     * again.
     */
    private boolean scoreCardLaunched = false;
    /**
     * Prevents a second internet error dialog while one is open; the retry button clears it.
     */
    boolean internetErrorShown = false;
    boolean loadFailed = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        optionButtons = new Button[4];
        labels = ActionBarHomeActivity.getLabels();
        homeActivity = new ActionBarHomeActivity();
        selectedGame = activity.getIntent().getIntExtra("selGame", 10);
        questionText = (TextView) getView().findViewById(R.id.tv_question);
        wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText(wrongAttempts + "");
        timeText = (TextView) getView().findViewById(R.id.tv_time);
        scoreText = (TextView) getView().findViewById(R.id.tv_score);
        skipButton = (Button) getView().findViewById(R.id.btn_skip);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        pauseButton = (Button) getView().findViewById(R.id.btn_pause);
        pausedOverlay = (ImageView) getView().findViewById(R.id.iv_transparent);
        pausedText = (TextView) getView().findViewById(R.id.tv_paused);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        wordImage = (ImageView) getView().findViewById(R.id.image_word);
        questionContainer = (LinearLayout) getView().findViewById(R.id.ll_parent);
        optionButtons[0] = (Button) getView().findViewById(R.id.btn_option0);
        optionButtons[1] = (Button) getView().findViewById(R.id.btn_option1);
        optionButtons[2] = (Button) getView().findViewById(R.id.btn_option3);
        optionButtons[3] = (Button) getView().findViewById(R.id.btn_option4);
        resumeButton.setText(labels.get("lblResume"));
        pausedText.setText(labels.get("lblGamePaused"));
        // Holds the game sound setting, the extraction path and the activity_call_by_scorecard
        // flag read below.
        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        selectedCategories = new ArrayList<>();

        // GameUtils.init is called with the activity before each GameUtils query, here and in the
        // loader.
        GameUtils.init(activity);
        selectedCategories = GameUtils.getSelectedCategories();
        categoryFilter = new StringBuffer();
        // Puts a comma after every name but the last; an empty selection leaves the buffer empty.
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (i != (selectedCategories.size() - 1)) {
                categoryFilter.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                categoryFilter.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }
        System.out.println("selected categories : " + categoryFilter);
        questionCount = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger
                (R.integer.default_questions));
        totalQuestionsCount = questionCount;
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger
                (R.integer.default_level));
        voicePath = prefs.getString("extractionPath", "") + "voice/";

        // The no-level check comes after levels 1 and 2, so a level of 1 or 2 takes the easy or
        // hard branch first.
        if (level == 1) {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
        } else if (level == activity.getResources().getInteger(R.integer.no_level_selected)) {
            lowerLimit = 0;
            upperLimit = 0;
        } else {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
        }
        questions = new ArrayList<>();
        scoreTracker = new ScoreTracker();
        details = new ArrayList<>();
        soundPlayer = new SoundPlayer(activity);
        // execute runs onPreExecute on this thread before returning, so progressDialog already
        // exists when its cancel listener is set below. The rest of this setup runs while the
        // questions load.
        loadTask = new LoadQuestionsTask();
        loadTask.execute();

        // Cancelling the loading dialog, by back press since outside touches are ignored, stops
        // the load and closes the screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                activity.finish();
            }
        });
        // Sound starts from the saved sp_set_game_sound setting, which defaults to on.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // The flag is cleared at once, so it applies to this start only. The sound choice in the
        // praticular_game_sound_set extra then overrides the saved setting; showQuestion sends an
        // extra with this same key to the score card.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // The toggle changes only soundOn for this game and writes nothing to preferences.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn == true) {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        // Pause disables the question layout and halts the timer. pausedText is left hidden here;
        // only onResume shows it.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.disableViews(questionContainer);
                timerHalted = true;
                pausedOverlay.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });
        // The overlay always closes. The timer and question views come back only when canResume is
        // 1; before the picture has loaded, timerHalted stays set.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausedOverlay.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                if (canResume == 1) {
                    timerHalted = false;
                    ViewUtils.enableViews(questionContainer);
                }
            }
        });
        // A skip acts once per shown question: skipEnabled blocks repeat taps, and questionOpen
        // blocks a skip after the question has already ended.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipEnabled) {
                    skipEnabled = false;
                    hideControls();
                    if (questionOpen == 1) {
                        // Only game 10 records the skipped question, marked false, at its index.
                        if (selectedGame == 10) {
                            details.add(currentIndex, currentQuestion.word + "|" + currentQuestion
                                    .translation + "|" + currentQuestion.imageName + "|" + "false|" +
                                    currentQuestion.category);
                        }
                        hideControls();
                        // The elapsed seconds are added before the timer is cancelled.
                        // showQuestion then builds a new Timer, because a cancelled
                        // java.util.Timer cannot schedule again.
                        totalTime = totalTime + seconds;
                        timer.cancel();
                        timeText.setText("");
                        questionOpen = 0;
                        ++currentIndex;
                        showQuestion();
                    }
                }
            }
        });
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
    }

    final void showQuestion() {
        // A step that arrives after the screen has gone, such as the next question a second after an
        // answer, shows nothing: the fragment has no activity then.
        if (getActivity() == null) {
            return;
        }
        // This branch is also reached when the load returned fewer questions than asked. For
        // example, with 10 requested and 7 loaded, questionCount is 7, and after the seventh
        // question the insufficient-questions dialog shows before the score card opens.
        if (currentIndex >= questionCount) {
            if (activity != null) {
                ViewUtils.disableViews(questionContainer);
                if (timer != null) {
                    timer.cancel();
                }
                wrongAttemptsText.setText(wrongAttempts + "");
                final Intent intent = new Intent(activity, ImageScoreCardActivity.class);
                intent.putExtra("totalQuestions", totalQuestionsCount);
                intent.putExtra("level", level);
                intent.putExtra("totalTime", totalTime);
                intent.putExtra("score", scoreTracker.getScore());
                intent.putExtra("wrongAttempts", wrongAttempts);
                // details is an ArrayList, so this putExtra overload stores it as a Serializable.
                intent.putExtra("details", details);
                intent.putExtra("praticular_game_sound_set", soundOn);
                intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
                intent.putExtra("selGame", selectedGame);
                if (!scoreCardLaunched) {
                    scoreCardLaunched = true;
                    if (questionCount < totalQuestionsCount) {
                        new AlertDialog.Builder(activity)
                                .setMessage(labels
                                        .get("msgInsufficientQuestionInGame"))
                                .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface
                                        .OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        startActivity(intent);
                                        activity.finish();
                                    }

                                }).setCancelable(false).show();
                    } else {
                        startActivity(intent);
                        activity.finish();
                    }
                }
            }
        } else {
            // The options and picture stay hidden, and the timer halted, until the picture loads,
            // so a blank question cannot be answered.
            hideControls();

            correctClicks = 0;
            consecutiveWrong = 0;
            clickCount = 0;
            resetOptionColors();
            // The options of the last question were disabled with the layout; the new ones stay
            // hidden until their picture shows.
            ViewUtils.enableViews(questionContainer);
            currentQuestion = questions.get(currentIndex);
            String questionLabel = labels.get("lblImageBasedQuizQuestion");
            int questionNumber = currentIndex + 1;
            String question = questionNumber + ". " + questionLabel;
            questionText.setText(question);
            scoreText.setText(Math.round(scoreTracker.getScore()) + "");
            // The correct word is added to the stored wrong options, and the list is shuffled so
            // the answer lands on a random button.
            ArrayList<String> options = new ArrayList<>();
            options.add(currentQuestion.word);
            options.addAll(currentQuestion.options);
            Collections.shuffle(options);
            System.out.println("size of OlOptions " + options.size());
            // Opens the question for skip before its controls are shown again.
            questionOpen = 1;
            for (int i = 0; i < 4; i++) {
                ActionBarHomeActivity.setLabel(activity, optionButtons[i], ViewUtils.formatLabel(options.get(i)
                        .toUpperCase(Locale.ENGLISH)));
                // A new listener is set on each show, replacing the previous question's.
                optionButtons[i].setOnClickListener(new AnswerClickListener());
            }
            // seconds restarts here, and a fresh Timer replaces the cancelled one from the last
            // question.
            seconds = 1;
            timer = new Timer();
            hideControls();
            // Resume cannot re-enable the question until one of the success callbacks below sets
            // this back to 1.
            canResume = 0;
            // The local file, named by imageName, is tried first. Otherwise the picture is
            // downloaded from remote storage with spaces escaped, so red apple.png is requested as
            // red%20apple.png.
            File file = new File(voicePath + currentQuestion.imageName);
            if (file.exists()) {
                // A failed local load does nothing, so the controls then appear only through the
                // two-second fallback below.
                Picasso.get().load(file).tag("ImageGametag").into(wordImage,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                canResume = 1;
                                showControls();
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                // A failed download opens the internet error dialog, which halts the timer and
                // offers retry or leave.
                Picasso.get().load("https://storage.googleapis.com/edutainment_ventures/" + currentQuestion.imageName.replaceAll(" ", "%20")).tag("ImageGametag").into(wordImage,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                canResume = 1;
                                showControls();
                            }

                            @Override
                            public void onError() {
                                loadFailed = true;
                                showInternetErrorDialog();
                            }
                        });
            }
            // After two seconds the controls show even if the picture is still pending, which also
            // clears timerHalted and starts the count.
            Handler timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showControls();
                }
            }, 2000);
            // Ticks start after 500 ms and repeat each second on the Timer thread, and the work is
            // posted to the UI thread. A tick that runs after currentIndex has reached
            // questionCount moves on to the end branch of showQuestion instead of counting.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!timerHalted) {
                        try {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (currentIndex < questionCount) {
                                                timeText.setText(seconds + "");
                                                seconds++;
                                            } else {
                                                currentIndex++;
                                                showQuestion();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 500, 1000);
        }
    }

    /**
     * The timer is halted and internetErrorShown set even when the activity is finishing and no
     * dialog appears. The leave button closes the screen. Retry cancels this question's timer and
     * calls showQuestion for the same index, which retries the download with a fresh Timer.
     */
    private void showInternetErrorDialog() {
        if (!internetErrorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView titleView = new TextView(activity);
            titleView.setText("HEY !");
            titleView.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
            titleView.setPadding(10, 10, 10, 10);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(20.0f);
            builder.setCustomTitle(titleView);
            builder.setMessage(labels.get("msgInternetErrorAlert"));
            builder.setCancelable(false);
            builder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            builder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    internetErrorShown = false;
                    timer.cancel();
                    showQuestion();
                }
            });
            AlertDialog dialog = null;
            if (!activity.isFinishing()) {
                dialog = builder.show();
            }
            internetErrorShown = true;
            timerHalted = true;
            if (dialog != null) {
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns every option to blue, removing the right and wrong colors left from the previous
     * question.
     */
    private void resetOptionColors() {
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i]
                    .setBackgroundResource(R.drawable.game_button_blue);
        }

    }

    /**
     * Called when the picture loads and by the two-second fallback. It makes the question
     * answerable and lets the timer count again.
     */
    public void showControls() {
        skipEnabled = true;
        skipButton.setClickable(true);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.VISIBLE);
        }
        wordImage.setVisibility(View.VISIBLE);
        timerHalted = false;
        pauseButton.setEnabled(true);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showControls, except that the pause button is only disabled, not hidden, and
     * skipEnabled is left as it is; the skip handler clears that itself.
     */
    public void hideControls() {
        skipButton.setClickable(false);
        skipButton.setEnabled(false);
        skipButton.setVisibility(View.INVISIBLE);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.INVISIBLE);
        }
        wordImage.setVisibility(View.INVISIBLE);
        timerHalted = true;
        pauseButton.setEnabled(false);
    }

    @Override
    public final void onStart() {
        // Re-enables the question layout on each start.
        ViewUtils.enableViews(questionContainer);
        super.onStart();
    }

    /**
     * A button that has been answered is disabled, so each option can count as right or wrong
     * once.
     */
    private class AnswerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickCount++;
            System.out.println("Button count = " + clickCount);
            // The button text is compared with the answer upper-cased as the buttons show it (ß as SS).
            if (((Button) v).getText().toString().equalsIgnoreCase(currentQuestion.word.toUpperCase(Locale.ENGLISH))) {
                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }
                correctClicks++;
                ((Button) v)
                        .setBackgroundResource(R.drawable.right_answer_box);
                ((Button) v).setEnabled(false);
                // Only the first correct click ends the question. It records true, disables the
                // layout, adds the elapsed seconds, cancels the timer and scores with the click
                // count; a right pick on the third try passes 3. The next question follows after
                // one second, so the green box stays visible.
                if (correctClicks == 1) {
                    details.add(currentIndex, currentQuestion.word + "|" + currentQuestion
                            .translation + "|" + currentQuestion.imageName + "|" + "true|" + currentQuestion
                            .category);
                    ViewUtils.disableViews(questionContainer);
                    ++currentIndex;
                    totalTime = totalTime + seconds;
                    timer.cancel();
                    scoreTracker.addScore(clickCount);
                    Handler timerHandler = new Handler();
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion();
                        }
                    }, 1000);
                }
            } else {
                // The count happens before the button is disabled below, so each wrong option adds
                // at most one wrong attempt.
                if (((Button) v).isEnabled()) {
                    wrongAttempts++;
                    consecutiveWrong++;
                }
                ((Button) v).setBackgroundResource(R.drawable.wrong_answer_box);
                ((Button) v).setEnabled(false);

                wrongAttemptsText.setText(wrongAttempts + "");
                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                // With four buttons, three wrong picks leave only the answer. The question then
                // ends as false with no score added, after a one-second pause.
                if (consecutiveWrong == 3) {
                    details.add(currentIndex, currentQuestion.word + "|" + currentQuestion
                            .translation + "|" + currentQuestion.imageName + "|" + "false|" + currentQuestion
                            .category);
                    ViewUtils.disableViews(questionContainer);
                    ++currentIndex;
                    totalTime = totalTime + seconds;
                    timer.cancel();
                    Handler timerHandler = new Handler();
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion();
                        }
                    }, 1000);
                }
            }

        }
    }

    /**
     * A raw AsyncTask: onPreExecute runs on the calling thread, doInBackground on a worker, and
     * onPostExecute on the UI thread.
     */
    final class LoadQuestionsTask extends AsyncTask {
        /**
         * Counts null entries met while options are filled in. Any count above zero makes
         * onPostExecute show the short-set alert instead of starting the game.
         */
        int missingCount = 0;

        @Override
        protected final void onPreExecute() {
            // The overlay covers the question area while loading; onActivityCreated adds the
            // dialog's cancel listener right after execute returns.
            progressDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            pausedOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadQuestions();
        }

        /**
         * For game 10, this fetches questions for the limits and filter, then each question's
         * wrong options by its id. If fewer questions come back than asked, get reads past the
         * end, and the exception is caught and printed. Whatever was loaded stays in questions,
         * and onPostExecute trims questionCount to its size.
         */
        private Void loadQuestions() {
            try {
                if (selectedGame == 10) {
                    int i = 0;
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    GameUtils.init(activity);
                    questions = GameUtils.getImageQuestions(lowerLimit, upperLimit, questionCount, categoryFilter);
                    while (i < questionCount) {
                        if (questions.get(i) != null) {
                            GameUtils.init(activity);
                            questions.get(i).setOptions(GameUtils.getOptions(lowerLimit, upperLimit, questions.get(i).id));
                            System.out.println("Size of questions arraylist" + questions.size());
                            i++;
                        } else {
                            // A missing entry is checked again at the same index until 20 misses are counted
                            missingCount++;
                            if (missingCount == 20) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            progressDialog.dismiss();
            timerHalted = false;
            // Trimming lets showQuestion reach its end branch, and its insufficient-questions
            // dialog, after the last loaded question.
            if (questionCount > questions.size()) {
                questionCount = questions.size();
            }
            // With missing entries, only an alert shows: the overlay stays and no question is
            // started.
            if (missingCount > 0) {
                ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
            } else {
                pausedOverlay.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                showQuestion();
            }
        }
    }

    @Override
    public final void onResume() {
        // The first call follows creation. Each later one means the screen came back, so the game
        // shows as paused until the resume button is pressed.
        if (firstResume) {
            firstResume = false;
        } else {
            pausedOverlay.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(questionContainer);
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The Timer keeps firing while the screen is away, but its ticks do nothing, so seconds
        // stops counting.
        timerHalted = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A load still running is stopped, so it shows nothing and starts no timer after this.
        loadTask.cancel(true);
        if (timer != null) {
            timer.cancel();
        }
    }
}
