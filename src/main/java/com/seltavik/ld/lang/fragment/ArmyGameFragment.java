/*
 * Runs a timed quiz screen in which each question has three correct answers hidden among nine
 * option buttons. onActivityCreated wires the views, reads the level, selected categories and
 * sound settings, then starts QuizDataLoadTask, which loads up to 25 questions in the background
 * in one of three ways chosen by gameType. When loading succeeds, a Timer counts a single
 * 100-second budget for the whole game, and showNextQuestion displays the question at answerIndex.
 * Option clicks, the skip button and the timeout advance answerIndex, while answerLog, the scorer
 * and wrongAttempts record the results. After the last question or the timeout, everything is sent
 * to ScoreCardActivity and this activity finishes.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question4;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker2;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class ArmyGameFragment extends Fragment {
    /**
     * One entry per shown question, in the form text|correct answers|true, written when the
     * question is displayed; skip and timeout rewrite the entry to end in |false. It is sent to
     * the score card as "details".
     */
    ArrayList<String> answerLog;
    /**
     * The question on screen. During loading it is also used as scratch space for each fetched
     * question, and showNextQuestion later replaces it from the loaded list.
     */
    Question4 currentQuestion;
    Activity activity;
    LinearLayout gameLayout;
    /**
     * Comma-separated, single-quoted, upper-cased category names built in onActivityCreated and
     * passed to the gameType 0 query.
     */
    private StringBuffer categoryFilter;
    ScoreTracker2 scorer;
    SoundPlayer soundPlayer;
    /**
     * Starts at 25 requested questions. onPostExecute lowers it to the number actually loaded.
     */
    int totalQuestions;
    /**
     * Seconds left for the whole game, not per question. It starts at 100, is decremented once per
     * unpaused tick and is passed to scorer.addScore when a question is completed.
     */
    int timeLeft;
    TextView timeView;
    TextView scoreView;
    /**
     * True only when the clock ran out while questions remained; it suppresses the short-game
     * dialog at the end.
     */
    boolean timedOut;
    private ArrayList<Question4> questions;
    private ActionBarHomeActivity homeActivity;
    private HashMap<String, String> labels;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ProgressDialog loadingDialog;
    private TextView questionNumberView;
    private TextView questionView;
    private TextView scoreLabelView;
    private TextView wrongAttemptsView;
    private TextView timeLabelView;
    private TextView wordView;
    private TextView pausedView;
    private TextView wrongAttemptsLabelView;
    private Button skipButton;
    private Button pauseButton;
    private Button resumeButton;
    private Button soundButton;
    private Button[] optionButtons;
    private ImageView hintView;
    private ImageView pauseOverlay;
    private int level = 0;
    /**
     * Difficulty bounds passed to every GameUtils question query. Both are 0 when no level was
     * selected.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Index of the current question in questions and answerLog, which also equals the number of
     * questions already finished. It must be incremented before showNextQuestion so that call
     * loads the next question or ends the game.
     */
    int answerIndex = 0;
    /**
     * Number of correct options picked for the current question. It is reset to 0 for each
     * question, and reaching 3 completes the question.
     */
    private int correctStreak = -1;
    /**
     * Counts each wrong button once, because a button is disabled after it is marked. The count is
     * shown on screen and passed to the score card.
     */
    private int wrongAttempts = 0;
    private Timer timer;
    private ArrayList<String> selectedCategories;

    /**
     * Read from the "selGame" extra. 0 loads whole question lists from getCategoryQuestions, 1
     * uses getCategoryWordQuestion, and any other value uses getWordQuestion.
     */
    int gameType = 0;
    /**
     * Checked on the timer thread before each tick, so while it is true timeLeft does not move.
     * The pause button and onPause set it; the resume button and onPostExecute clear it.
     */
    boolean paused = false;
    /**
     * Lets the first call of onResume() through without showing the paused overlay; every later
     * call covers the game until Resume is pressed.
     */
    private boolean firstResume = true;
    boolean soundOn = false;
    String categoryName = "";
    /**
     * Score-card text for gameType 0, ending in "|". It is prepended to the correct answers in
     * answerLog and keeps its previous value when the label has no placeholder.
     */
    String answerPrefix = "";
    private QuizDataLoadTask loadTask = null;
    /**
     * Makes sure the score card is launched once even if showNextQuestion reaches the end more
     * than once, for example through a queued timer tick and a delayed next-question call.
     */
    private boolean finishRequested = false;
    /**
     * Keeps the requested count so the end of the game can tell that fewer questions were loaded
     * than asked for.
     */
    private int initialTotal = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_army, container, false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The context is kept as an Activity because later code needs its intent, its resources,
        // runOnUiThread and finish.
        this.activity = (Activity) context;
    }

    @Override
    public void onStart() {
        // Runs after onActivityCreated has set gameLayout, so the layout exists here and is
        // re-enabled each time the fragment starts.
        ViewUtils.enableViews(gameLayout);
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retrieve labels
        this.labels = ActionBarHomeActivity.getLabels();
        this.homeActivity = new ActionBarHomeActivity();
        // Falls back to 0 when the extra is missing.
        this.gameType = this.activity.getIntent().getIntExtra(
                "selGame", 0);
        getView().findViewById(R.id.tv_slash).setVisibility(View.INVISIBLE);
        this.wrongAttemptsView = getView()
                .findViewById(R.id.tv_wrong_attempts);
        // Shows the initial count of 0.
        this.wrongAttemptsView.setText("" + this.wrongAttempts);

        // Reference the widgets from UI
        this.timeLabelView = (TextView) getView()
                .findViewById(R.id.tv_time_txt);
        this.questionNumberView = getView()
                .findViewById(R.id.tv_ques_no);
        this.timeView = getView()
                .findViewById(R.id.tv_time);
        this.scoreView = getView()
                .findViewById(R.id.tv_score);
        this.wordView = (TextView) getView()
                .findViewById(R.id.tv_word_txt);
        this.scoreLabelView = (TextView) getView()
                .findViewById(R.id.tv_score_text);
        this.wrongAttemptsLabelView = (TextView) getView()
                .findViewById(R.id.tv_wrongatempt_txt);
        this.questionView = (TextView) getView()
                .findViewById(R.id.tv_question);
        // Lets long question text scroll inside its view instead of being cut off.
        this.questionView.setMovementMethod(new ScrollingMovementMethod());
        this.skipButton = getView()
                .findViewById(R.id.btn_skip);
        this.pauseButton = getView()
                .findViewById(R.id.btn_pause);
        this.gameLayout = getView()
                .findViewById(R.id.ll_parent);
        this.pausedView = getView().findViewById(R.id.tv_paused);
        this.resumeButton = getView()
                .findViewById(R.id.btn_resume);
        this.pauseOverlay = getView()
                .findViewById(R.id.iv_transparent);
        this.soundButton = getView().findViewById(R.id.btn_sound);
        this.hintView = getView()
                .findViewById(R.id.iv_hint);

        // Set labels
        this.timeLabelView.setText(this.labels.get("lblGameTime") + ": ");
        this.wrongAttemptsLabelView.setText(this.labels.get("lblGameWrongAtempt") + ": ");
        this.scoreLabelView.setText(this.labels.get("lblGameScore") + ": ");
        this.wordView.setText(this.labels.get("lblWord") + ": ");
        this.pausedView.setText(this.labels.get("lblGamePaused"));
        this.resumeButton.setText(this.labels.get("lblResume"));
        this.skipButton.setText(this.labels.get("lblGameSkip"));

        /*
         * Reference option widgets.
         */
        this.optionButtons = new Button[9];
        // The nine buttons are filled in this order, and every later loop over options assumes
        // exactly nine entries.
        this.optionButtons[0] = (Button) getView()
                .findViewById(R.id.btn_option0);
        this.optionButtons[1] = (Button) getView()
                .findViewById(R.id.btn_option1);
        this.optionButtons[2] = (Button) getView()
                .findViewById(R.id.btn_option2);
        this.optionButtons[3] = (Button) getView()
                .findViewById(R.id.btn_option3);
        this.optionButtons[4] = (Button) getView()
                .findViewById(R.id.btn_option4);
        this.optionButtons[5] = (Button) getView()
                .findViewById(R.id.btn_option5);
        this.optionButtons[6] = (Button) getView()
                .findViewById(R.id.btn_option6);
        this.optionButtons[7] = (Button) getView()
                .findViewById(R.id.btn_option7);
        this.optionButtons[8] = (Button) getView()
                .findViewById(R.id.btn_option8);

        // Falls back to the default_level resource when the intent carries no level.
        this.level = this.activity.getIntent().getIntExtra("level", this.activity.getResources().getInteger(R.integer.default_level));
        this.answerLog = new ArrayList<>();

        this.prefs = this.activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Activity.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.timeLeft = 100;
        this.totalQuestions = 25;
        this.initialTotal = this.totalQuestions;


        // Retrieve game difficulty setting
        if (this.level == 1) {
            // Level 1 takes the easy bounds and level 2 the hard bounds.
            this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
            this.upperLimit = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
        } else if (this.level == 2) {
            this.lowerLimit = this.activity.getResources().getInteger(R.integer.hard_lower_limit);
            this.upperLimit = this.activity.getResources().getInteger(R.integer.hard_upper_limit);
        } else if (this.level == this.activity.getResources().getInteger(R.integer.no_level_selected)) {
            // The no-level value removes the bounds by using 0 and 0. Any level other than 1, 2 or
            // that value falls back to the easy bounds in the else branch.
            this.lowerLimit = 0;
            this.upperLimit = 0;
        } else {
            this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
            this.upperLimit = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
        }

        /*
         * Retrieve all selected categories.
         */
        this.selectedCategories = new ArrayList<>();

        // Each GameUtils call in this class is preceded by init with the activity, and the loader
        // repeats this before every query.
        GameUtils.init(this.activity);
        this.selectedCategories = GameUtils.getSelectedCategories();

        /*
         * Append all categories as a string to be passed to the query
         */
        this.categoryFilter = new StringBuffer();
        // Joins the names with commas and no trailing comma. For example, ["fruit","colour"] gives
        // 'FRUIT','COLOUR', and an empty selection leaves the buffer empty.
        for (int i = 0; i < this.selectedCategories.size(); i++) {
            if (i != this.selectedCategories.size() - 1) {
                this.categoryFilter.append("'"
                        + this.selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                this.categoryFilter.append("'"
                        + this.selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }
        System.out.println("selected categories ; = " + this.categoryFilter);
        this.questions = new ArrayList<>();
        this.scorer = new ScoreTracker2();
        this.soundPlayer = new SoundPlayer(this.activity);

        // Get the questions and options
        this.loadTask = new QuizDataLoadTask();
        // execute() runs onPreExecute synchronously on this thread, and onPreExecute creates
        // loadingDialog. That is why the cancel listener below can only be attached after this
        // call.
        this.loadTask.execute();

        // Stop loading data if hard-back is pressed
        this.loadingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Pressing back while loading cancels the dialog, because it is cancelable
                        // but ignores outside touches. This stops the load and closes the whole
                        // activity.
                        loadTask.cancel(true);
                        activity.finish();
                    }
                });

        // Set on click listeners
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Freezes the game by disabling the layout and setting paused, so timer ticks are
                // skipped. Unlike onResume, it leaves the "paused" label hidden.
                ViewUtils.disableViews(gameLayout);
                paused = true;
                pauseOverlay.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        // Hides the overlay, label and button and clears paused, so the next tick resumes the
        // countdown.
        this.resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                pauseOverlay.setVisibility(View.INVISIBLE);
                pausedView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                paused = false;
                ViewUtils.enableViews(gameLayout);
            }
        });

        /*
         * manage sound and play accordingly.
         */
        if (this.prefs.getBoolean("sp_set_game_sound", true)) {
            // The stored game-sound preference defaults to on and also plays the start sound.
            this.soundOn = true;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            this.soundPlayer.play(R.raw.gamestart);
        } else {
            this.soundOn = false;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When the stored flag is set, it is cleared at once with apply() so only this start uses
        // it. The "praticular_game_sound_set" extra, which this fragment puts on the score-card
        // intent, then overrides the stored preference.
        if (this.prefs.getBoolean(
                "activity_call_by_scorecard", false)) {
            this.prefsEditor
                    .putBoolean("activity_call_by_scorecard",
                            false).apply();
            if (this.activity.getIntent().getBooleanExtra(
                    "praticular_game_sound_set", true) == true) {
                this.soundOn = true;
                this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                this.soundPlayer.play(R.raw.gamestart);
            } else {
                this.soundOn = false;
                this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // Toggles only this game's soundOn and the icon without writing to preferences. The value
        // travels to the score card in the end-of-game intent.
        this.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ArmyGameFragment.this.soundOn) {
                    ArmyGameFragment.this.soundOn = false;
                    ArmyGameFragment.this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    ArmyGameFragment.this.soundOn = true;
                    ArmyGameFragment.this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });

        // Skipping needs a loaded currentQuestion with at least three correct answers, because
        // every branch reads entries 0 to 2.
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // update log as skipped question
                if (ArmyGameFragment.this.gameType == 0) {
                    // Rewrites the entry added in showNextQuestion with the same text, now ending
                    // in |false. Each of the three formats matches the one used for that gameType
                    // when the question was shown.
                    ArmyGameFragment.this.answerLog.set(ArmyGameFragment.this.answerIndex, ArmyGameFragment.this.answerPrefix
                            + ArmyGameFragment.this.currentQuestion.correctAnswers.get(0).text + ", "
                            + ArmyGameFragment.this.currentQuestion.correctAnswers.get(1).text + ", "
                            + ArmyGameFragment.this.currentQuestion.correctAnswers.get(2).text + "|false");
                } else if (ArmyGameFragment.this.gameType == 1) {
                    ArmyGameFragment.this.answerLog.set(ArmyGameFragment.this.answerIndex,
                            ArmyGameFragment.this.currentQuestion.categories.get(0).text
                                    + " words" + " from '"
                                    + ArmyGameFragment.this.currentQuestion.title + "'"
                                    + " category -|"
                                    + ArmyGameFragment.this.currentQuestion.correctAnswers.get(0).text
                                    + ", "
                                    + ArmyGameFragment.this.currentQuestion.correctAnswers.get(1).text
                                    + ", "
                                    + ArmyGameFragment.this.currentQuestion.correctAnswers.get(2).text
                                    + "|false");
                } else {
                    ArmyGameFragment.this.answerLog
                            .set(ArmyGameFragment.this.answerIndex,
                                    "'"
                                            + ArmyGameFragment.this.currentQuestion.title
                                            + "'" + " in "
                                            + ArmyGameFragment.this.categoryName + " called |"
                                            + ArmyGameFragment.this.currentQuestion.correctAnswers.get(0).text
                                            + ", "
                                            + ArmyGameFragment.this.currentQuestion.correctAnswers.get(1).text
                                            + ", "
                                            + ArmyGameFragment.this.currentQuestion.correctAnswers.get(2).text
                                            + "|false");
                }

                // Blocks further clicks until showNextQuestion enables the layout again.
                ViewUtils.disableViews(gameLayout);
                ArmyGameFragment.this.answerIndex++;
                // The displayed score becomes the rounded result of applyPenalty(), which is also
                // used for timeouts and wrong clicks.
                ArmyGameFragment.this.scoreView.setText(""
                        + Math.round(ArmyGameFragment.this.scorer.applyPenalty()));
                ArmyGameFragment.this.showNextQuestion();
            }
        });
    }

    @Override
    public void onResume() {
        // After the first call, this always covers the game with the paused overlay. paused itself
        // is set in onPause(), so the timer is already stopped.
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            this.pauseOverlay.setVisibility(View.VISIBLE);
            this.pausedView.setVisibility(View.VISIBLE);
            this.resumeButton.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(gameLayout);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting paused here makes the timer thread skip ticks while the screen is hidden. Only
        // the Resume button clears it again, after onResume has shown the overlay.
        this.paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is stopped, so it shows nothing and starts no timer after this.
        this.loadTask.cancel(true);

        // The timer exists only if loading finished and started it.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /*
     * Counts the remaining time down; on time-out the current question is
     * logged as skipped and the game ends.
     */
    private void onTimerTick() {
        // Any exception in a tick is printed and ends that tick only, because the catch is inside
        // the UI-thread runnable and the Timer keeps scheduling.
        try {
            if (this.timeLeft > 0) {
                // Shows the value and then decrements it, so the screen counts 100 down to 1. On
                // the tick after 1 is shown, timeLeft is 0 and the else branch ends the game.
                this.timeView.setText("" + this.timeLeft);
                this.timeLeft--;
                // Compares after the decrement: showing 10 leaves 9, so the clock sound plays on
                // the ticks that show 10 down to 1.
                if (this.soundOn && this.timeLeft < 10) {
                    this.soundPlayer.play(R.raw.clock_sound);
                }
            } else {
                // The question on screen at timeout is logged as not answered, in the same format
                // as a skip.
                if (this.gameType == 0) {
                    this.answerLog.set(this.answerIndex, this.answerPrefix
                            + this.currentQuestion.correctAnswers.get(0).text + ", "
                            + this.currentQuestion.correctAnswers.get(1).text + ", "
                            + this.currentQuestion.correctAnswers.get(2).text + "|false");
                } else if (this.gameType == 1) {
                    this.answerLog.set(this.answerIndex, this.currentQuestion.categories.get(0).text
                            + " words from '" + this.currentQuestion.title + "' category -|"
                            + this.currentQuestion.correctAnswers.get(0).text + ", "
                            + this.currentQuestion.correctAnswers.get(1).text + ", "
                            + this.currentQuestion.correctAnswers.get(2).text + "|false");
                } else {
                    this.answerLog.set(this.answerIndex, "'" + this.currentQuestion.title + "' in "
                            + this.categoryName + " called |"
                            + this.currentQuestion.correctAnswers.get(0).text + ", "
                            + this.currentQuestion.correctAnswers.get(1).text + ", "
                            + this.currentQuestion.correctAnswers.get(2).text + "|false");
                }
                // Clears the time view and disables the layout so no answer can arrive while the
                // game ends.
                ViewUtils.disableViews(gameLayout);
                this.timeView.setText("");
                // Only a timeout with questions left counts. If the last question was already
                // finished, timedOut stays false.
                if (this.answerIndex < this.totalQuestions) {
                    this.timedOut = true;
                }
                // Jumping answerIndex to the total makes showNextQuestion take its end-of-game
                // branch.
                this.answerIndex = this.totalQuestions;
                this.scoreView.setText("" + Math.round(this.scorer.applyPenalty()));
                this.showNextQuestion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either displays the question at answerIndex or, once answerIndex reaches totalQuestions,
     * stops the timer and hands the results to ScoreCardActivity. Each question adds one answerLog
     * entry and gives the nine buttons fresh labels and listeners.
     */
    private void showNextQuestion() {
        // A step that arrives after the screen has gone, such as the next question a second after an
        // answer, shows nothing: the fragment has no activity then.
        if (getActivity() == null) {
            return;
        }

        // End of game. This is reached after the last answer, after a skip on the last question,
        // on timeout, or immediately when zero questions were loaded.
        if (this.answerIndex >= this.totalQuestions) {
            if (this.activity != null) {
                ViewUtils.disableViews(gameLayout);
                // Stops the countdown so no more ticks reach onTimerTick.
                this.timer.cancel();
                // Show score card on quiz completion
                final Intent intent = new Intent(this.activity,
                        ScoreCardActivity.class)
                        .putExtra("totalQuestions",
                                this.totalQuestions)
                        .putExtra("level", this.level)
                        .putExtra("totalTime", 100)
                        .putExtra("score", this.scorer.score)

                        .putExtra("wrongAttempts", this.wrongAttempts)
                        .putExtra("details", this.answerLog)
                        .putExtra("praticular_game_sound_set",
                                this.soundOn)
                        .putExtra(
                                "selCategory",
                                this.activity.getIntent().getIntExtra(
                                        "selCategory", 1))
                        .putExtra("selGame", this.gameType);
                // Only the first end-of-game call starts the score card. Later calls fall through
                // to the return.
                if (!this.finishRequested) {
                    this.finishRequested = true;

                    // checking if any questions was not added unlike those were
                    // requested
                    if (this.totalQuestions < this.initialTotal) {
                        // A short game, for example 18 loaded of 25, shows a non-cancelable notice
                        // first, and only its OK button opens the score card and finishes. A
                        // timed-out short game goes straight to the score card.
                        if (!this.timedOut) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    this.activity)
                                    .setMessage(
                                            this.labels.get("msgInsufficientQuestionInGame"))
                                    .setPositiveButton(
                                            this.labels.get("lblOkAlert"),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                    startActivityForResult(intent,
                                                            709);
                                                    activity.finish();
                                                }
                                            }).setCancelable(false);
                            alertDialogBuilder.show();
                        } else {
                            this.startActivityForResult(intent, 709);
                            this.activity.finish();
                        }
                    } else {
                        // Full-length game: the score card opens and this activity finishes
                        // without a notice.
                        this.startActivityForResult(intent, 709);
                        this.activity.finish();
                    }
                }
            }
            return;
        }
        // Hides the hint left by a wrong click and re-enables the layout that the previous answer,
        // skip or timeout disabled.
        this.hintView.setVisibility(View.INVISIBLE);
        ViewUtils.enableViews(gameLayout);
        /*
         * Clear previous question's button styles and attribute.
         */
        this.resetOptionStyles();
        // Each question needs three new correct picks.
        this.correctStreak = 0;

        // Setup current question
        this.currentQuestion = this.questions.get(this.answerIndex);

        /*
         * Display question and save question as text in answerlog. Don't display
         * correct answers to user, but save in the list.
         */
        if (this.gameType == 0) {
            // Needs three categories. It builds, for example, 'A', 'B' and 'C', where the joining
            // word comes from the lblAnd label, and keeps the result for the skip and timeout log
            // text.
            this.categoryName = "'" + ViewUtils.formatLabel(this.currentQuestion.categories.get(0).text) + "', '" +
                    ViewUtils.formatLabel(this.currentQuestion.categories.get(1).text) + "' " + this.labels.get(
                    "lblAnd") + " '" + ViewUtils.formatLabel(this.currentQuestion.categories.get(2).text) + "'";
            // concat keeps the bold span, which joining as a String would drop.
            final CharSequence question = TextUtils.concat(this.labels
                    .get("lblArmyOfCategoriesQuestion")
                    + " - ",
                    Html.fromHtml("<b>"
                    + this.categoryName));
            // The score-card label's placeholder is replaced with the category list, and "|" is
            // appended to separate it from the answers.
            String ansLabel = this.labels
                    .get("lblArmyOfCategoriesScoreCardAns");
            if (ansLabel.contains(getString(R.string.translation_identifier))) {
                this.answerPrefix = ansLabel.replace(
                        getString(R.string.translation_identifier),
                        this.categoryName) + "|";
            }
            // Questions are shown once each, in order, so answerIndex equals the list size here
            // and add() appends. The entry ends in |true unless a skip or timeout rewrites it.
            this.answerLog.add(this.answerIndex, this.answerPrefix
                    + this.currentQuestion.correctAnswers.get(0).text + ", "
                    + this.currentQuestion.correctAnswers.get(1).text + ", "
                    + this.currentQuestion.correctAnswers.get(2).text + "|true");
            this.questionView.setText(question);
        } else if (this.gameType == 1) {
            // gameType 1 uses fixed English text. Its log entry separates the question from the
            // answers with " -|".
            final String question = "Identify "
                    + this.currentQuestion.categories.get(0).text + " words from '"
                    + this.currentQuestion.title + "' category.";
            this.answerLog.add(this.answerIndex, this.currentQuestion.categories.get(0).text
                    + " words" + " from '" + this.currentQuestion.title + "'"
                    + " category -|"
                    + this.currentQuestion.correctAnswers.get(0).text + ", "
                    + this.currentQuestion.correctAnswers.get(1).text + ", "
                    + this.currentQuestion.correctAnswers.get(2).text + "|true");
            this.questionView.setText(question);
        } else {
            // The other types list three plain category names joined with ", " and " and " for
            // both the question and the log.
            this.categoryName = this.currentQuestion.categories.get(0).text + ", "
                    + this.currentQuestion.categories.get(1).text + " and "
                    + this.currentQuestion.categories.get(2).text;
            final String question = "What is " + this.currentQuestion.title
                    + " called in " + this.categoryName + "?";
            this.answerLog.add(this.answerIndex, "'" + this.currentQuestion.title + "' in "
                    + this.categoryName + " called |"
                    + this.currentQuestion.correctAnswers.get(0).text + ", "
                    + this.currentQuestion.correctAnswers.get(1).text + ", "
                    + this.currentQuestion.correctAnswers.get(2).text + "|true");
            this.questionView.setText(question);
        }

        // Set question number and score
        this.questionNumberView.setText("" + (this.answerIndex + 1));
        // Shows the stored score, not applyPenalty(), which skip, timeout and wrong clicks use.
        this.scoreView.setText("" + Math.round(this.scorer.score));

        /*
         * Merge all options, shuffle and assign to options and add listeners.
         */
        final List<Word> allOptions = new ArrayList<>();
        // The three correct answers are mixed with the other options. Only the first nine entries
        // are shown, so the other options are shuffled behind the answers first: surplus ones are
        // dropped at random, and every correct answer stays among the nine.
        allOptions.addAll(this.currentQuestion.correctAnswers);
        allOptions.addAll(this.currentQuestion.otherOptions);
        Collections.shuffle(allOptions.subList(this.currentQuestion.correctAnswers.size(), allOptions.size()));
        // Requires at least nine options in total, or subList(0, 9) throws. For example, 3 correct
        // and 10 others give 13 entries: the 10 others are shuffled, the first 6 of them fill the
        // nine with the answers, and those nine are shuffled together.
        Collections.shuffle(allOptions.subList(0, 9)); // shuffle options
        for (int i = 0; i < 9; i++) {
            // The label is the upper-cased text passed through formatLabel, and
            // OptionClickListener later compares against this displayed text.
            ActionBarHomeActivity.setLabel(activity, this.optionButtons[i], ViewUtils.formatLabel(allOptions.get(i).text.toUpperCase(Locale.ENGLISH)));
            // A new listener is set for each question. It reads currentQuestion when clicked, not
            // when created.
            this.optionButtons[i].setOnClickListener(new OptionClickListener());
        }
    }

    /**
     * Must run before the new labels appear, so green or red marks from the previous question do
     * not carry over to all nine buttons.
     */
    private void resetOptionStyles() {
        for (int k = 0; k < this.optionButtons.length; k++) {
            this.optionButtons[k].setBackgroundResource(R.drawable.game_option_outline);
            this.optionButtons[k].setTextColor(this.activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * Runs on the Timer's own thread. A paused tick returns there, so timeLeft freezes. Otherwise
     * onTimerTick is posted to the UI thread, because it changes views.
     */
    final class QuizTimerTask extends TimerTask {

        @Override
        public void run() {

            // Check if game is paused
            if (ArmyGameFragment.this.paused) {
                return;
            }

            ArmyGameFragment.this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ArmyGameFragment.this.onTimerTick();
                }
            });
        }
    }

    /**
     * Builds the question list off the UI thread. onPreExecute covers the screen with a loading
     * dialog, and onPostExecute either starts the game or shows an alert.
     */
    final class QuizDataLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Number of question lookups that returned null. The loops stop at 20, and onPostExecute
         * refuses to start the game at 10 or more. For gameType 0 it stays 0.
         */
        int failCount = 0;

        @Override
        protected Void doInBackground(Void... params) {

            /*
             * This case handles category combination questions.
             */
            if (ArmyGameFragment.this.gameType == 0) {
                // gameType 0 gets the whole list in one call, bounded by the level limits, the
                // requested count and the category filter.
                GameUtils.init(ArmyGameFragment.this.activity);
                ArmyGameFragment.this.questions =
                        GameUtils.getCategoryQuestions(ArmyGameFragment.this.activity,
                                ArmyGameFragment.this.lowerLimit,
                                ArmyGameFragment.this.upperLimit,
                                ArmyGameFragment.this.totalQuestions,
                                ArmyGameFragment.this.categoryFilter, ArmyGameFragment.this.selectedCategories);
            } else if (ArmyGameFragment.this.gameType == 1) {
                /*
                 * This case handles associated category questions.
                 */
                for (int i = 0; i < ArmyGameFragment.this.totalQuestions; i++) {
                    // Each iteration is a single attempt with no retry. For example, 25 iterations
                    // with 4 nulls load 21 questions, and failCount 4 lets the game start with 21.
                    GameUtils.init(ArmyGameFragment.this.activity);
                    ArmyGameFragment.this.currentQuestion = GameUtils.getCategoryWordQuestion(
                            ArmyGameFragment.this.lowerLimit,
                            ArmyGameFragment.this.upperLimit);
                    if (null != ArmyGameFragment.this.currentQuestion) {
                        /*
                         * Retrieve options based on category id
                         */
                        GameUtils.init(ArmyGameFragment.this.activity);
                        // Fills the distractors from the first category's id, also passing the
                        // question's own id.
                        ArmyGameFragment.this.currentQuestion.otherOptions = GameUtils
                                .getCategoryOptions(
                                        ArmyGameFragment.this.currentQuestion.categories
                                                .get(0).id,
                                        ArmyGameFragment.this.currentQuestion.id);
                        // Only questions that were found are added, so questions can end up
                        // shorter than totalQuestions.
                        ArmyGameFragment.this.questions.add(ArmyGameFragment.this.currentQuestion);
                    } else {
                        failCount++;
                        if (this.failCount == 20) {
                            break;
                        }
                    }
                }
            } else {

                /*
                 * Handle association with words
                 */
                for (int i = 0; i < ArmyGameFragment.this.totalQuestions; i++) {

                    /*
                     * get a question
                     */
                    GameUtils.init(ArmyGameFragment.this.activity);
                    // Needs at least three correct answers, because their ids are read below.
                    ArmyGameFragment.this.currentQuestion = GameUtils.getWordQuestion(ArmyGameFragment.this.lowerLimit, ArmyGameFragment.this.upperLimit);
                    if (null != ArmyGameFragment.this.currentQuestion) {

                        /*
                         * get other option words based on above question's
                         * three correct option ids
                         */
                        String ids = ArmyGameFragment.this.currentQuestion.correctAnswers.get(0).id + ","
                                + ArmyGameFragment.this.currentQuestion.correctAnswers.get(1).id + ","
                                + ArmyGameFragment.this.currentQuestion.correctAnswers.get(2).id;
                        // For example, ids 4, 9 and 15 give "4,9,15", and the other options are
                        // then fetched with those three ids excluded.
                        GameUtils.init(ArmyGameFragment.this.activity);

                        /*
                         * fill up the other option list of the above question
                         */
                        ArmyGameFragment.this.currentQuestion.otherOptions =
                                GameUtils.getOptionsExcluding(ids);
                        ArmyGameFragment.this.questions.add(ArmyGameFragment.this.currentQuestion);
                    } else {
                        failCount++;
                        if (this.failCount == 20) {
                            break;
                        }
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after loading and removes the loading dialog.
            ArmyGameFragment.this.loadingDialog.dismiss();
            // Clears paused so the timer about to start counts from its first tick.
            ArmyGameFragment.this.paused = false;
            // Shrinks the game to what was loaded. initialTotal still holds 25, so the end can
            // report the shortfall.
            if (ArmyGameFragment.this.totalQuestions > ArmyGameFragment.this.questions
                    .size()) {
                ArmyGameFragment.this.totalQuestions = ArmyGameFragment.this.questions.size();
            }
            // With 10 or more failed lookups, an alert is shown and no timer or question starts.
            // The overlay from onPreExecute stays over the game.
            if(failCount >=10) {
                ViewUtils.showAlert(ArmyGameFragment.this.labels.get("msgQuizLessQuestionAlert"), ArmyGameFragment.this.activity);
                return;
            }
            // The overlay, the paused label and the resume button are hidden only on a successful
            // load.
            ArmyGameFragment.this.pauseOverlay.setVisibility(View.INVISIBLE);
            ArmyGameFragment.this.pausedView.setVisibility(View.INVISIBLE);
            ArmyGameFragment.this.resumeButton.setVisibility(View.INVISIBLE);
            // The first tick comes 500 ms after scheduling, and later ticks follow every 1000 ms
            // at a fixed rate.
            ArmyGameFragment.this.timer = new Timer();
            // Display questions to user
            ArmyGameFragment.this.timer.scheduleAtFixedRate(new QuizTimerTask(), 500, 1000);
            // Shows question 0, or goes straight to the end if nothing was loaded.
            ArmyGameFragment.this.showNextQuestion();
        }

        @Override
        protected void onPreExecute() {
            // Runs synchronously inside execute() on the UI thread. The indeterminate dialog can
            // be dismissed with back, which triggers the cancel listener, but not by touching
            // outside it.
            ArmyGameFragment.this.loadingDialog = ProgressDialog.show(ArmyGameFragment.this.activity,
                    null, ArmyGameFragment.this.labels.get("msgDataLoading"), true);
            ArmyGameFragment.this.loadingDialog.setCancelable(true);
            ArmyGameFragment.this.loadingDialog.setCanceledOnTouchOutside(false);
            // Covers the game while loading. The overlay is removed only when onPostExecute starts
            // the game.
            ArmyGameFragment.this.pauseOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

    }

    /**
     * Judges a click by comparing the button's displayed text with the three correct answers.
     * Three correct picks finish the question, and a wrong pick costs a penalty and reveals the
     * hint.
     */
    final class OptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final TextView clickedOption = (TextView) view;
            // Compares case-insensitively with each of the three correct texts upper-cased in the
            // English locale, matching how the labels were upper-cased.
            if (clickedOption.getText().toString()
                    .equalsIgnoreCase(ArmyGameFragment.this.currentQuestion.correctAnswers.get(0).text.toUpperCase(Locale.ENGLISH))
                    || clickedOption.getText()
                    .toString()
                    .equalsIgnoreCase(ArmyGameFragment.this.currentQuestion.correctAnswers.get(1).text.toUpperCase(Locale.ENGLISH))
                    || clickedOption.getText()
                    .toString()
                    .equalsIgnoreCase(ArmyGameFragment.this.currentQuestion.correctAnswers.get(2).text.toUpperCase(Locale.ENGLISH))) {

                if(ArmyGameFragment.this.soundOn) {
                    ArmyGameFragment.this.soundPlayer.play(R.raw.right);
                }
                // Disabling the button below keeps the same right answer from being counted twice
                // toward the streak.
                ArmyGameFragment.this.correctStreak++;
                clickedOption.setBackgroundResource(R.drawable.correct_option);
                clickedOption
                        .setTextColor(ArmyGameFragment.this.activity.getResources().getColor(R.color.white));
                clickedOption.setEnabled(false);

                // The third distinct correct pick completes the question.
                if (ArmyGameFragment.this.correctStreak == 3) {
                    ViewUtils.disableViews(gameLayout);
                    // The layout is disabled first and answerIndex moves on at once, so the
                    // delayed call below shows the next question or ends the game.
                    ArmyGameFragment.this.answerIndex++;

                    // Scoring uses the seconds left and the title length. The new score appears
                    // when the next question is shown.
                    ArmyGameFragment.this.scorer.addScore(ArmyGameFragment.this.timeLeft,
                            ArmyGameFragment.this.currentQuestion.title.length());
                    // The Handler is created on the UI thread inside onClick, so the delayed call
                    // also runs there. The one-second pause leaves the three green answers
                    // visible, and showNextQuestion returns early if the screen has gone by then.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            ArmyGameFragment.this.showNextQuestion();

                        }
                    }, 1000L);

                }
            } else {
                // A wrong answer is counted only while its button is still enabled, so one wrong
                // option adds one attempt.
                if (clickedOption.isEnabled()) {
                    ArmyGameFragment.this.wrongAttempts++;
                }
                clickedOption.setBackgroundResource(R.drawable.incorrect_option);
                clickedOption.setTextColor(ArmyGameFragment.this.activity.getResources().getColor(R.color.white));
                clickedOption.setEnabled(false);
                ArmyGameFragment.this.wrongAttemptsView.setText(""
                        + ArmyGameFragment.this.wrongAttempts);
                // A wrong click reveals the hint image, which the next question hides again.
                ArmyGameFragment.this.hintView.setVisibility(View.VISIBLE);

                if (ArmyGameFragment.this.soundOn)
                    ArmyGameFragment.this.soundPlayer.play(R.raw.wrong);

                // The hint is shown but not clickable.
                ViewUtils.disableViews(ArmyGameFragment.this.hintView);
                // Every wrong click shows the rounded result of applyPenalty(), as skip and
                // timeout do.
                ArmyGameFragment.this.scoreView.setText(""
                        + Math.round(ArmyGameFragment.this.scorer.applyPenalty()));
            }
        }
    }
}
