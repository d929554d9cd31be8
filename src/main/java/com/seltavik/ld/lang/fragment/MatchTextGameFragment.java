/*
 * Runs a timed word-matching game in which five words fill the left column, six option views are
 * filled with translations from a shuffled question list, and the player taps a word and then the
 * option that translates it. LoadQuestionsTask fetches the questions off the main thread, fills
 * the board, and then starts either a one-time guided hint or the timer directly.
 * AnswerClickListener stores the chosen word in shared fields, and OptionClickListener checks the
 * tapped option against it. On a match, OptionClickListener writes window coordinates into
 * startX..endY and adds a LineDrawView that reads them to draw a connecting line. When
 * correctCount reaches totalQuestions, the results go to MatchScoreCardActivity and this activity
 * finishes; pausing covers the board with an overlay until the resume button is tapped.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class MatchTextGameFragment extends Fragment {

    public static boolean isActive;
    Activity activity;
    /**
     * Display strings looked up by key, such as "lblResume" and "msgDataLoading", taken from
     * ActionBarHomeActivity once the view exists.
     */
    HashMap<String, String> labels;
    /**
     * Five word views; index i shows questions.get(i).word as it stood before the list was
     * shuffled.
     */
    TextView[] wordViews;
    /**
     * Six option views; after the shuffle, index i shows questions.get(i).translation, and
     * setOptionsEnabled relies on that same index when it reads questions.get(i).matched.
     */
    TextView[] optionViews;
    private TextView wrongAttemptsView;
    RelativeLayout matchList;
    private Animation zoomOutAnimation;
    private ProgressDialog progressDialog;
    private LoadQuestionsTask loadTask;
    /**
     * Filled by the background load and left null if the load threw, which onPostExecute checks
     * before building the board.
     */
    ArrayList<Question2> questions;
    /**
     * Set true by a correct match and cleared at the end of every word tap.
     */
    private boolean lastWasCorrect;
    /**
     * Switches LineDrawView between recording the pending segment (false) and only replaying
     * stored ones (true); word taps and matches set it false, and the resume button sets it true.
     */
    private boolean drawingActive;
    /**
     * Resource id of the option the guided hint points at; the guide listener compares the
     * dismissed view's id with it to tell the final hint step from the others.
     */
    int hintViewId;
    /**
     * When true, the next setOptionsEnabled(true) disables every option instead of enabling the
     * unmatched ones, and then clears this flag.
     */
    boolean hintActive;
    /**
     * True while the first-play guide is on screen; onResume then hides the pause overlay again
     * and unpauses.
     */
    boolean hintPending;
    private ImageView transparentView;
    /**
     * Set to 1 in the constructor; the resume button only unpauses the game when it equals 1.
     */
    private int pauseState;
    /**
     * Segments already drawn; every LineDrawView replays them on each draw so that earlier matches
     * stay visible.
     */
    private ArrayList<LineSegment> lines;
    /**
     * Text of the word last tapped; OptionClickListener and the hint find its translation by
     * comparing it with Question2.word.
     */
    String selectedAnswer;
    private LineSegment currentLine;
    /**
     * Scratch copies used to replay stored lines while drawingActive is false, so the pending
     * startX..endY values are still intact when the new segment is drawn.
     */
    private float lineStartX;
    private float lineStartY;
    private float lineEndX;
    private float lineEndY;
    GuideView.Builder hintBuilder;
    GuideView hintDialog;
    private TextView timeView;
    private Timer timer;
    /**
     * Counter shown by the timer; onPostExecute sets it to 1, and each tick shows it and then adds
     * one, so after a tick it is one above the displayed value.
     */
    private int elapsedSeconds;
    private TextView scoreView;
    private ScoreCounter scoreCounter;
    private int level;
    /**
     * Bounds passed to GameUtils.getMatchQuestions, chosen from the level in onActivityCreated;
     * both are 0 when no level was selected.
     */
    private int lowerLimit;
    private int upperLimit;
    private int totalQuestions;
    private int totalTime;
    private SoundPlayer soundPlayer;
    private boolean soundOn;
    private Button soundButton;
    private Button resumeButton;
    private int wrongAttempts;
    private int totalAttempts;
    /**
     * True after a word is tapped and false after a correct match; the resume button passes it to
     * setOptionsEnabled, so options come back only when a word is still waiting for its match.
     */
    private boolean awaitingAnswer;
    /**
     * Lets the score-card launch run at most once, even if the delayed end-of-game runnable is
     * posted more than once.
     */
    private boolean isFinished;
    /**
     * Lets the first onResume, which follows creation, pass without showing the pause overlay.
     */
    private boolean isFirstResume;
    private int selectedViewId;
    /**
     * View id of the word currently highlighted, or 0 when none is; set back to 0 after each
     * correct match.
     */
    private int firstSelectedId;
    private ArrayList<String> selectedCategories;
    private StringBuffer categoryFilter;
    /**
     * Index into wordViews of the tapped word, used to place the line start and to colour the word
     * on a match.
     */
    private int currentIndex;
    /**
     * Count of matches made, including the one made by the guided hint; reaching totalQuestions
     * ends the game.
     */
    int correctCount;
    /**
     * Set by onPause and cleared by resume; while it is true the timer task skips its tick, so
     * paused time is not counted.
     */
    private boolean isPaused;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    TextView hintTextView;
    /**
     * Window coordinates of the segment for the next LineDrawView; a correct match or the hint
     * writes them, and onDraw reads them (and overwrites them in replay mode).
     */
    float startX;
    float startY;
    float endX;
    float endY;
    /**
     * Location and size of the view being measured, reused first for the word and then for the
     * option while the segment is computed.
     */
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;
    private int hintStage;
    /**
     * Game id from the "selGame" extra, defaulting to 10, passed on to the score card.
     */
    private int gameId;

    public MatchTextGameFragment() {
        totalQuestions = 0;
        loadTask = null;
        questions = null;
        lastWasCorrect = false;
        correctCount = 0;
        pauseState = 1;
        hintViewId = 0;
        hintActive = false;
        hintStage = 1;
        hintPending = false;
        isPaused = false;
        wrongAttempts = 0;
        totalAttempts = 0;
        awaitingAnswer = false;
        isFinished = false;
        isFirstResume = true;
        soundOn = true;
        drawingActive = false;
        lowerLimit = 0;
        upperLimit = 0;
        gameId = 0;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * The task first runs after 500 ms and then every 1000 ms on the timer's own thread, so the
     * text update is posted to the UI thread. For example, with elapsedSeconds at 1 the first tick
     * shows 1 and leaves 2. Called either right after loading or at the end of the guided hint,
     * and cancelled in onDestroy or when the game ends.
     */
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // Skipping the post freezes the count, since elapsedSeconds only grows inside the
                // posted runnable.
                if (!isPaused && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            timeView.setText("" + elapsedSeconds);
                            elapsedSeconds++;
                        }
                    });
                }
            }
        }, 500, 1000);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_text_game, container, false);
        preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        labels = ActionBarHomeActivity.getLabels();
        wordViews = new TextView[5];
        optionViews = new TextView[6];
        matchList = (RelativeLayout) getView().findViewById(R.id.match_list);
        transparentView = (ImageView) getView().findViewById(R.id.iv_transparent);
        wordViews[0] = (TextView) getView().findViewById(R.id.image1);
        wordViews[1] = (TextView) getView().findViewById(R.id.image2);
        wordViews[2] = (TextView) getView().findViewById(R.id.image3);
        wordViews[3] = (TextView) getView().findViewById(R.id.image4);
        wordViews[4] = (TextView) getView().findViewById(R.id.image5);
        optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);
        optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);
        optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);
        optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);
        optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);
        optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);
        wrongAttemptsView = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsView.setText("" + wrongAttempts);
        timeView = (TextView) getView().findViewById(R.id.tv_time);
        scoreView = (TextView) getView().findViewById(R.id.tv_score);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        zoomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoomout);
        resumeButton.setText(labels.get("lblResume"));
        gameId = activity.getIntent().getIntExtra("selGame", 10);
        // Lets long words and translations scroll inside their fixed-size views.
        for (int i = 0; i < wordViews.length; i++) {
            wordViews[i].setMovementMethod(new ScrollingMovementMethod());
        }
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }
        lines = new ArrayList<LineSegment>();
        selectedCategories = new ArrayList<String>();
        GameUtils.init(activity);
        selectedCategories = GameUtils.getSelectedCategories();
        // Builds a quoted, comma-separated list of the selected categories
        categoryFilter = new StringBuffer();
        // For example, categories "food" and "animals" give 'FOOD','ANIMALS'; an empty selection
        // leaves the buffer empty.
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (i != selectedCategories.size() - 1) {
                categoryFilter.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) +
                        "',");
                continue;
            }
            categoryFilter.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) +
                    "'");
        }
        System.out.println("selected categories : = " + categoryFilter);
        // Number of matches needed to finish; the default_questions resource applies when the
        // extra is missing.
        totalQuestions = activity
                .getIntent()
                .getIntExtra("totalQuestions",
                        activity.getResources().getInteger(R.integer.default_questions));
        level = activity.getIntent()
                .getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
        // Level 1 and any unrecognised level use the easy bounds and level 2 the hard bounds;
        // no_level_selected is checked only after 1 and 2, so it applies only when it differs from
        // both.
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
        scoreCounter = new ScoreCounter();
        soundPlayer = new SoundPlayer(getContext());
        // execute() runs onPreExecute on this thread before it returns, so progressDialog already
        // exists when the cancel listener is set just below.
        loadTask = new LoadQuestionsTask();
        loadTask.execute();
        // Cancelling the loading dialog stops the load and closes the whole activity rather than
        // leaving an empty board.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                activity.finish();
            }
        });
        // Hides the pause overlay; only when pauseState is 1 does it restart the timer's counting,
        // switch LineDrawView to replay-only, and restore the options, none of them if no word is
        // waiting.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                transparentView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                if (pauseState == 1) {
                    isPaused = false;
                    drawingActive = true;
                    setOptionsEnabled(awaitingAnswer);
                    ViewUtils.enableViews(matchList);
                }
            }
        });
        // Sound starts from the stored preference, which defaults to on.
        if (preferences.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // The flag is cleared as soon as it is read, so the intent's per-game sound setting
        // overrides the preference for this launch only.
        if (preferences.getBoolean("activity_call_by_scorecard", false)) {
            preferencesEditor.putBoolean("activity_call_by_scorecard", false).apply();
            boolean isSoundOnInLevel = activity.getIntent().getBooleanExtra("praticular_game_sound_set",
                    true);
            if (isSoundOnInLevel) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // The toggle changes only soundOn for this game; it is not written back to preferences,
        // but it is passed on to the score card.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (soundOn) {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
    }

    @Override
    public final void onStart() {
        ViewUtils.enableViews(matchList);
        super.onStart();
    }

    @Override
    public final void onResume() {
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            transparentView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(matchList);
        }
        if (hintPending) {
            transparentView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            isPaused = false;
            setOptionsEnabled(true);
            ViewUtils.enableViews(matchList);
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Enabling gives each unmatched option a fresh OptionClickListener and disables matched ones,
     * reading questions.get(i).matched by option index, while a pending hintActive disables all
     * six this once and is then cleared. Disabling turns every option off. Expects questions to be
     * loaded with at least six entries.
     */
    void setOptionsEnabled(boolean enable) {
        if (enable) {
            for (int i = 0; i < optionViews.length; i++) {
                if (!(questions.get(i).matched) && !hintActive) {
                    optionViews[i].setEnabled(true);
                    optionViews[i].setOnClickListener(new OptionClickListener());
                } else {
                    optionViews[i].setEnabled(false);
                    optionViews[i].setClickable(false);
                }
            }
            hintActive = false;
        } else {
            for (int i = 0; i < optionViews.length; i++) {
                optionViews[i].setClickable(false);
                optionViews[i].setEnabled(false);
            }
        }
    }

    /**
     * Handles a tap on a word by enabling the unmatched options, highlighting the word yellow, and
     * recording its text, index and id for OptionClickListener. When a different word is tapped
     * while one is already highlighted, the earlier word gets its plain border back, so only one
     * unmatched word stays highlighted.
     */
    final class AnswerClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            awaitingAnswer = true;
            drawingActive = false;
            setOptionsEnabled(awaitingAnswer);
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
            for (int i = 0; i < wordViews.length; i++) {
                if (view.getId() == wordViews[i].getId()) {
                    selectedAnswer = wordViews[i].getText().toString();
                    currentIndex = i;
                    selectedViewId = view.getId();
                    break;
                }
            }
            if (firstSelectedId == 0) {  //no word selected yet
                firstSelectedId = selectedViewId;
            } else {  //another word is already selected
                if (firstSelectedId != selectedViewId) {  //a different word is clicked
                    if (!lastWasCorrect) {  //previous selection was not matched, so reset its background
                        for (int i = 0; i < wordViews.length; i++) {
                            if (firstSelectedId == wordViews[i].getId()) {
                                wordViews[i]
                                        .setBackgroundDrawable(activity.getResources().getDrawable(
                                                R.drawable.custom_border));
                                break;
                            }
                        }
                        firstSelectedId = selectedViewId;  //the current word becomes the selected one
                    }
                }
            }
            // Cleared on every tap, so only a match made after this tap can set it again.
            lastWasCorrect = false;
        }
    }

    /**
     * A view added to matchList once per match that draws in green with a 10-pixel stroke. With
     * drawingActive false, each draw replays the stored segments, draws the pending startX..endY
     * segment and appends it to lines. With drawingActive true, it only replays lines.
     */
    final class LineDrawView extends View {
        Paint paint = new Paint();

        public LineDrawView(Context context) {
            super(context);
            paint.setColor(Color.parseColor("#009E63"));
            paint.setStrokeWidth(10);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            if (!drawingActive) {
                // Redraw the earlier lines, then draw and remember the new one
                super.onDraw(canvas);
                for (int i = 0; i < lines.size(); i++) {
                    lineStartX = lines.get(i).startX;
                    lineStartY = lines.get(i).startY;
                    lineEndX = lines.get(i).endX;
                    lineEndY = lines.get(i).endY;
                    System.out.println(" coodinates :" + startX + " " + startY + " " + endX + " " +
                            endY);
                    canvas.drawLine(lineStartX,
                            lineStartY,
                            lineEndX,
                            lineEndY,
                            paint);
                }
                canvas.drawLine(startX, startY, endX, endY, paint);
                currentLine = new LineSegment();
                currentLine.startX = startX;
                currentLine.startY = startY;
                currentLine.endX = endX;
                currentLine.endY = endY;
                lines.add(currentLine);
            } else {
                // In replay-only mode, the loop leaves startX..endY holding the last stored
                // segment.
                for (int i = 0; i < lines.size(); i++) {
                    startX = lines.get(i).startX;
                    startY = lines.get(i).startY;
                    endX = lines.get(i).endX;
                    endY = lines.get(i).endY;
                    System.out.println(" coodinates :" + startX + " " + startY + " " + endX + " " +
                            endY);
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
            }
        }
    }

    /**
     * Endpoints of one drawn match line, in window coordinates.
     */
    final class LineSegment {
        float startX;
        float startY;
        float endX;
        float endY;

        private LineSegment() {

        }
    }

    /**
     * Finds the translation of the word chosen in AnswerClickListener and compares it with the
     * tapped option's text. A match records the line endpoints, adds a LineDrawView, colours both
     * views green, marks the question matched, disables the options and scores; a miss flashes the
     * option red and counts a wrong attempt. Both paths count an attempt, and the end of the game
     * is checked after either.
     */
    final class OptionClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            int[] coordinates = new int[2];
            String answer = null;
            String clickedAnswer = null;
            int position = 0;
            for (int i = 0; i < questions.size(); i++) {
                Question2 question = questions.get(i);
                // answer stays null when no question has this word; no option text then equals it,
                // so the tap counts as wrong.
                if (selectedAnswer.equals(question.word)) {
                    answer = question.translation;
                    break;
                }
            }
            for (int i = 0; i < optionViews.length; i++) {
                if (view.getId() == optionViews[i].getId()) {
                    clickedAnswer = optionViews[i].getText().toString();
                    position = i;
                    break;
                }
            }
            System.out.println("answer: " + answer + "  clickedAnswer: " + clickedAnswer);
            if (clickedAnswer.equals(answer)) {
                System.out.println("current question id : " + currentIndex);
                // The line runs from the word's right edge to the option's left edge, and each y
                // is the view's window top minus its height. For example, a word at x 40 with
                // width 200, top 600 and height 80 gives a start of (240, 520).
                wordViews[currentIndex].getLocationInWindow(coordinates);
                viewX = coordinates[0];
                viewY = coordinates[1];
                viewWidth = wordViews[currentIndex].getWidth();
                viewHeight = wordViews[currentIndex].getHeight();
                startX = viewX + viewWidth;
                startY = viewY - viewHeight;
                optionViews[position].getLocationInWindow(coordinates);
                viewX = coordinates[0];
                viewY = coordinates[1];
                viewWidth = optionViews[position].getWidth();
                viewHeight = optionViews[position].getHeight();
                endX = viewX;
                endY = viewY - viewHeight;
                // With drawingActive false, the new LineDrawView records this segment on its first
                // draw.
                drawingActive = false;
                wordViews[currentIndex].setAnimation(null);
                optionViews[position].setEnabled(false);
                wordViews[currentIndex].setEnabled(false);
                wordViews[currentIndex].setClickable(false);
                matchList.addView(new LineDrawView(activity));
                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }
                optionViews[position].setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.custom_bg_green));
                wordViews[currentIndex]
                        .setBackgroundDrawable(activity.getResources()
                                .getDrawable(R.drawable.custom_bg_green));
                optionViews[position].setTextColor(activity.getResources().getColor(R.color.white));
                wordViews[currentIndex].setTextColor(activity.getResources().getColor(R.color.white));
                // The question is found by translation rather than by word, so the flag sits on
                // the entry whose index matches this option in setOptionsEnabled.
                for (int i = 0; i < questions.size(); i++) {
                    Question2 question = questions.get(i);
                    if (clickedAnswer.equals(question.translation)) {
                        question.matched = true;
                        break;
                    }
                }
                totalAttempts++;
                awaitingAnswer = false;
                // With awaitingAnswer false, every option stays disabled until another word is
                // tapped.
                setOptionsEnabled(awaitingAnswer);
                lastWasCorrect = true;
                firstSelectedId = 0;
                correctCount++;
                // ScoreCounter gets the running match count; when the guided hint has already
                // counted one, the first tapped match passes 2.
                scoreCounter.addCorrect(correctCount);
                scoreView.setText("" + Math.round(scoreCounter.score));
            } else {
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));
                // The red flash lasts 100 ms before the plain border returns, and the option stays
                // enabled for another try.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackgroundDrawable(activity.getResources()
                                .getDrawable(R.drawable.custom_border));
                    }
                }, 100);
                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                totalAttempts++;
                scoreCounter.addWrong();
                scoreView.setText("" + Math.round(scoreCounter.score));
                wrongAttempts++;
                wrongAttemptsView.setText("" + wrongAttempts);
            }
            // A wrong tap never changes correctCount, so only a match can bring it to
            // totalQuestions. The one-second delay keeps the last line and colours on screen
            // before the switch.
            if (correctCount == totalQuestions) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // totalTime comes from elapsedSeconds, one above the last value shown; if
                        // the timer never started, totalTime stays 0.
                        if (timer != null) {
                            totalTime = elapsedSeconds;
                            timer.cancel();
                        }
                        int score = Math.round(scoreCounter.score);
                        Intent intent = new Intent(activity, MatchScoreCardActivity.class);
                        intent.putExtra("totalQuestions", totalQuestions);
                        intent.putExtra("level", level);
                        intent.putExtra("totalTime", totalTime);
                        intent.putExtra("score", score);
                        // Sent under the same key this fragment reads back when
                        // activity_call_by_scorecard is set.
                        intent.putExtra("praticular_game_sound_set", soundOn);
                        intent.putExtra("wrongAttempts", wrongAttempts);
                        intent.putExtra("totalAttempts", totalAttempts);
                        intent.putExtra("selCategory",
                                activity.getIntent().getIntExtra("selCategory", 0));
                        intent.putExtra("selGame", gameId);
                        if (!isFinished) {
                            isFinished = true;
                            activity.finish();
                            MatchTextGameFragment.this.startActivity(intent);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Shows a cancelable loading dialog, fetches questions on a background thread, then on the UI
     * thread fills the board and starts either the guided hint or the timer.
     */
    final class LoadQuestionsTask extends AsyncTask {
        @Override
        protected final void onPreExecute() {
            progressDialog = ProgressDialog.show(activity,
                    null,
                    labels.get("msgDataLoading"),
                    true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        /**
         * Passes the level bounds, the option count (6) and categoryFilter to GameUtils; any
         * exception is printed and leaves questions null, since nothing else assigns it.
         */
        private Void loadQuestions() {
            try {
                GameUtils.init(activity);
                questions = GameUtils.getMatchQuestions(lowerLimit, upperLimit, activity,
                        optionViews.length, categoryFilter);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadQuestions();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            progressDialog.dismiss();
            // A load that threw leaves questions null: the player is told, and no game is built.
            if (questions == null) {
                ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
                return;
            }
            // Words come from the first five questions in load order; the list is shuffled only
            // afterwards, so the options appear in a different order from the words.
            for (int i = 0; i < wordViews.length; i++) {
                Question2 question = questions.get(i);
                System.out.println(question.word);
                wordViews[i].setText(question.word);
                wordViews[i].setOnClickListener(new AnswerClickListener());
            }
            Collections.shuffle(questions);
            for (int i = 0; i < optionViews.length; i++) {
                Question2 question = questions.get(i);
                optionViews[i].setText(question.translation);
            }
            // Starting at 1 makes the first tick display 1.
            elapsedSeconds = 1;
            // On first play, walk the user through one match with hints before the timer starts
            if (preferences.getBoolean("HINT_CALL_FOR_TEXT_MATCH_GAME", true)) {
                // The flag is cleared before the guide is shown, so the walkthrough appears only
                // once even if the user leaves partway through.
                preferencesEditor.putBoolean("HINT_CALL_FOR_TEXT_MATCH_GAME", false).apply();
                hintBuilder = new GuideView.Builder(activity);
                hintBuilder.title = labels.get("lblWordHintFirst");
                hintBuilder.gravity = GuideView.Gravity.center;
                // Touching outside dismisses the guide, and each dismissal calls onDismiss with
                // the target view, which picks the next step.
                hintBuilder.dismissType = GuideView.DismissType.outside;
                hintBuilder.targetView = wordViews[0];
                // Chooses by the dismissed view's id: the first word leads to the option step, the
                // hinted option completes the walkthrough, and any other view reopens the guide.
                hintBuilder.guideListener = new GuideView.GuideListener() {
                    @Override
                    public final void onDismiss(View view) {
                        String correctAnswer = null;
                        if (view.getId() == R.id.image1) {
                            hintBuilder.title = labels.get("lblHintSecond");
                            wordViews[0].setBackgroundDrawable(activity.getResources()
                                    .getDrawable(R.drawable.custom_bg_yellow));
                            selectedAnswer = wordViews[0].getText().toString();
                            boolean optionFound = false;
                            // Marking the first word's question matched here makes
                            // setOptionsEnabled keep its option disabled from now on.
                            for (int i = 0; i < questions.size(); i++) {
                                Question2 question = questions.get(i);
                                if (selectedAnswer.equals(question.word)) {
                                    correctAnswer = question.translation;
                                    question.matched = true;
                                    break;
                                }
                            }
                            int position = 0;
                            // If no option shows that translation, optionFound stays false,
                            // hintViewId keeps its previous value, and targetView is set to null.
                            for (int i = 0; i < optionViews.length; i++) {
                                if (optionViews[i].getText().toString().equals(correctAnswer)) {
                                    position = i;
                                    optionFound = true;
                                    break;
                                }
                            }
                            View currentView = null;
                            if (optionFound) {
                                currentView = optionViews[position];
                                // Option indexes 1 to 5 map to tv_option_b through tv_option_f,
                                // and index 0 falls to the default branch, tv_option_a.
                                switch (position) {
                                    default:
                                        hintViewId = R.id.tv_option_a;
                                        break;

                                    case 1: {
                                        hintViewId = R.id.tv_option_b;
                                        break;
                                    }

                                    case 2: {
                                        hintViewId = R.id.tv_option_c;
                                        break;
                                    }

                                    case 3: {
                                        hintViewId = R.id.tv_option_d;
                                        break;
                                    }

                                    case 4: {
                                        hintViewId = R.id.tv_option_e;
                                        break;
                                    }

                                    case 5: {
                                        hintViewId = R.id.tv_option_f;
                                        break;
                                    }
                                }
                            }
                            //Second step: point at the matching option
                            hintBuilder.targetView = currentView;
                            hintBuilder.build();
                            hintDialog = hintBuilder.build();
                            hintDialog.show();
                        } else if (view.getId() == hintViewId) {   //Third step: draw the match and start the game
                            // Uses the same endpoint rule as a tapped match, applied to the first
                            // word and the hinted option.
                            int[] coordinates = new int[2];
                            wordViews[0].getLocationInWindow(coordinates);
                            viewX = coordinates[0];
                            viewY = coordinates[1];
                            viewWidth = wordViews[0].getWidth();
                            viewHeight = wordViews[0].getHeight();
                            startX = viewX + viewWidth;
                            startY = viewY - viewHeight;
                            hintTextView = (TextView) getView().findViewById(hintViewId);
                            hintTextView.getLocationInWindow(coordinates);
                            viewX = coordinates[0];
                            viewY = coordinates[1];
                            viewWidth = hintTextView.getWidth();
                            viewHeight = hintTextView.getHeight();
                            endX = viewX;
                            endY = viewY - viewHeight;
                            wordViews[0].setAnimation(null);
                            hintTextView.setEnabled(false);
                            // hintActive makes the following setOptionsEnabled(true) disable every
                            // option and clear the flag, leaving the board waiting for a word tap.
                            hintActive = true;
                            setOptionsEnabled(true);
                            // The hint match counts toward finishing but adds nothing to the
                            // score, the attempts or ScoreCounter.
                            correctCount++;
                            wordViews[0].setEnabled(false);
                            wordViews[0].setClickable(false);
                            matchList.addView(new LineDrawView(activity));
                            hintTextView.setBackgroundDrawable(activity.getResources()
                                    .getDrawable(R.drawable.custom_bg_green));
                            wordViews[0].setBackgroundDrawable(activity.getResources()
                                    .getDrawable(R.drawable.custom_bg_green));
                            hintTextView.setTextColor(activity.getResources().getColor(R.color.white));
                            wordViews[0].setTextColor(activity.getResources().getColor(R.color.white));
                            // The timer starts only now, so walkthrough time is not counted.
                            startTimer();
                            hintPending = false;
                            return;
                        } else {
                            // Any other dismissal rebuilds the guide from the builder's current
                            // title and target and shows it again.
                            hintDialog = hintBuilder.build();
                            hintDialog.show();
                        }
                    }

                };
                hintDialog = hintBuilder.build();
                hintDialog.show();
                // Set once the guide is showing, so that onResume skips the pause overlay while it
                // is up.
                hintPending = true;
            } else {
                // Without the walkthrough, the timer starts as soon as the board is filled.
                startTimer();
            }
        }
    }
}
