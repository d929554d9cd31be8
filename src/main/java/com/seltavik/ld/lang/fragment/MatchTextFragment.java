/*
 * Runs a timed word-matching round in which five prompt words face six shuffled translations, and
 * the player taps a prompt and then the translation that matches it. Questions load on a
 * background task. When they arrive, the prompts and options are filled, a once-only guided hint
 * may walk through the first match, and a one-second countdown starts. A correct match turns both
 * views green, adds an overlay view that draws a line between them from the shared segment list,
 * and raises the score, while a wrong tap flashes red. Play ends, and the score card activity
 * replaces this one, when every question is answered or the countdown reaches zero; onAttach must
 * supply the activity before onCreateView and onActivityCreated use it.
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

public final class MatchTextFragment extends Fragment
{
    /**
     * Endpoints of one match line, as computed by the hint and answer handlers; LineDrawView
     * redraws every recorded one.
     */
    final class LineSegment
    {
        float startX, startY, endX, endY;
    }

    public static boolean resumedFromPause;

    private ImageView transparentView;

    /**
     * Prompt views, filled from the first five loaded entries before the shuffle; their order
     * follows the image1 to image5 lookups.
     */
    TextView questionViews[];
    /**
     * Answer views; after the shuffle optionViews[i] shows questions.get(i).translation, which is
     * what lets setOptionsEnabled read questions.get(i).matched for option i.
     */
    TextView optionViews[];

    private Button btnResume, btnSound;

    private Animation zoomAnimation;

    /**
     * Set after a correct match; the next prompt tap reads it in its highlight-clearing check and
     * then clears it.
     */
    private boolean suppressNextClear = false;
    /**
     * Number of matches that ends the round, taken from the launching intent and compared with
     * answeredCount.
     */
    private int totalQuestions = 0;
    private LoadQuestionsTask loadTask = null;
    /**
     * Filled by LoadQuestionsTask on a background thread and read on the UI thread only after
     * onPostExecute; stays null if loading threw.
     */
    ArrayList<Question2> questions = null;
    /**
     * Matches made so far, including the one the hint completes; reaching totalQuestions schedules
     * the score card, and a timeout forces it to totalQuestions.
     */
    int answeredCount = 0;

    private ProgressDialog progressDialog;

    GuideView.Builder hintBuilder;
    TextView hintView;
    GuideView hintPopup;

    private SoundPlayer soundPlayer;
    /**
     * Set by onPause and cleared when play resumes; the timer thread skips ticks while it is set.
     */
    private boolean paused = false;

    private int wrongAttempts = 0;
    private int totalAttempts = 0;
    /**
     * Both set to 50 seconds in showQuestions; leftTime is shown and decremented once per tick,
     * and both go to the score card.
     */
    private int totalTime, leftTime;

    /**
     * True from a prompt tap until a correct answer; the resume button uses it to decide whether
     * options become clickable again.
     */
    private boolean answerPending = false;
    /**
     * Guards showScoreCard so the timer and the delayed end-of-round post cannot finish the
     * activity and open the score card twice.
     */
    private boolean gameFinished = false;

    private TextView tvWrongAttempts, tvTime, tvScore;


    /**
     * Lets the first onResume after creation pass without showing the pause overlay.
     */
    private boolean skipFirstResume = true;

    private Timer gameTimer;
    private boolean gameSoundOn = true;

    // only state in which the resume button restarts the game
    private int gameState = 1;

    /**
     * Endpoints of the line for the most recent match, written by the hint and answer handlers
     * just before a LineDrawView is added, and read by its onDraw.
     */
    float lineStartX, lineStartY, lineEndX, lineEndY;
    /**
     * Scratch values for the window position and size of whichever view an endpoint is being taken
     * from.
     */
    int viewX, viewY, viewWidth, viewHeight;

    /**
     * While false, a draw pass treats the pending line as new and appends it to segments; the
     * resume button sets it true.
     */
    private boolean drawingFinished = false;

    /**
     * Difficulty range passed to GameUtils.getMatchQuestions, chosen from level in
     * onActivityCreated.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    private ScoreCounter scoreTracker;
    private int selGame = 0;
    /**
     * Resource id of the option the hint points to, set by findOptionView; the hint's dismiss
     * listener compares against it to know the second step ended.
     */
    int hintViewId = 0;
    /**
     * One-shot flag: the next setOptionsEnabled(true) disables every option and then clears it.
     */
    boolean hintUsed = false;
    private int hintStep = 1;

    RelativeLayout matchList;

    /**
     * selectedId is the prompt currently highlighted (0 for none), clickedId the prompt just
     * tapped.
     */
    private int selectedId, clickedId;
    private int level;
    /**
     * Every recorded match line, shared by all LineDrawView overlays so each one redraws all of
     * them.
     */
    private ArrayList<LineSegment> segments;

    private LineSegment currentSegment;

    private float drawStartX;
    private float drawStartY;
    private float drawEndX;
    private float drawEndY;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<String> selectedCategories;
    /**
     * Comma-separated, single-quoted, upper-cased category names handed to the question loader.
     */
    private StringBuffer categoriesQuery;
    /**
     * Index into questionViews of the prompt last tapped; selectedWord holds its text.
     */
    private int selectedIndex;
    String selectedWord;
    /**
     * UI strings keyed by label name, taken from ActionBarHomeActivity.
     */
    HashMap<String, String> labels;
    /**
     * True while the first-run hint guide is on screen; onResume then takes the pause overlay down
     * again.
     */
    boolean hintShowing = false;
    /**
     * Host activity captured in onAttach; onCreateView relies on it being set first.
     */
    Activity activity;


    /**
     * Stops the countdown and hands every result to MatchScoreCardActivity. The score is rounded,
     * so 12.5 becomes 13 under Math.round. The category is copied from this activity's own intent,
     * with 0 as the default.
     */
    private void showScoreCard() {
        if (gameTimer != null) {
            gameTimer.cancel();
        }
        int score = Math.round(scoreTracker.score);
        Intent scoreIntent = new Intent(activity, MatchScoreCardActivity.class);
        scoreIntent.putExtra("totalQuestions", totalQuestions);
        scoreIntent.putExtra("level", level);
        scoreIntent.putExtra("totalTime", totalTime);
        scoreIntent.putExtra("score", score);
        // The key spelling must match the key read back in onActivityCreated when returning from
        // the score card.
        scoreIntent.putExtra("praticular_game_sound_set", gameSoundOn);

        scoreIntent.putExtra("leftTime", leftTime);
        scoreIntent.putExtra("wrongAttempts", wrongAttempts);
        scoreIntent.putExtra("totalAttempts", totalAttempts);
        scoreIntent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
        scoreIntent.putExtra("selGame", selGame);
        // Only the first call finishes this activity and opens the score card; later calls from a
        // queued timer tick or the delayed post do nothing.
        if (!gameFinished) {
            gameFinished = true;
            activity.finish();
            startActivity(scoreIntent);
        }
    }

    /**
     * Counts down on a java.util.Timer whose first tick comes after 500 ms and then one every
     * second. The timer thread only posts work, so the label, the countdown and the score card are
     * all handled on the UI thread.
     */
    private void startTimer() {
        gameTimer = new Timer();

        gameTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // A paused tick is skipped rather than queued, so time spent paused is not
                // charged.
                if (!paused) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public final void run() {
                                try {
                                    // Shows the value and then decrements it, so from 50 the label
                                    // reads 50, 49, down to 1. The clock sound plays once the
                                    // decremented value drops below 10, that is, on the ticks that
                                    // show 10 down to 1.
                                    if (leftTime > 0) {
                                        tvTime.setText("" + leftTime);
                                        leftTime--;
                                        if (gameSoundOn) {
                                            if (leftTime < 10) {
                                                soundPlayer.play(R.raw.clock_sound);
                                            }
                                        }
                                    } else {
                                        // Forcing answeredCount to the target marks the round as
                                        // over before the score card opens.
                                        answeredCount = totalQuestions;
                                        showScoreCard();
                                    }
                                } catch (Exception ex) {
                                    // An exception in one tick is printed, and the timer keeps
                                    // running.
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        }, 500, 1000);
    }

    /**
     * Fills the prompts and options and fixes the round at 50 seconds. It then either starts the
     * countdown or, on first run, shows the hint guide, which starts the countdown when it
     * finishes. Needs at least six loaded entries, since the options read indices 0 to 5.
     */
    private void showQuestions() {
        for (int i = 0; i < questionViews.length; i++) {
            Question2 question = questions.get(i);
            System.out.println(question.word);
            questionViews[i].setText(question.word);
            // Each prompt gets its own listener instance; the listener finds which prompt was
            // tapped by its view id.
            questionViews[i].setOnClickListener(new QuestionClickListener());
        }

        // The prompts above take the first five entries in loaded order. The shuffle then reorders
        // every entry, so option i shows questions.get(i).translation. With six entries loaded, one
        // answer has no prompt and acts as a decoy.
        Collections.shuffle(questions);
        for (int i = 0; i < optionViews.length; i++) {
            Question2 question = questions.get(i);
            optionViews[i].setText(question.translation);
        }

        totalTime = 50;
        leftTime = totalTime;
        // The flag is cleared before the guide is built, so the guide appears only on the first
        // round played with these preferences.
        if (prefs.getBoolean("HINT_CALL_FOR_TEXT_MATCH_CHALLENGE", true)) {

            prefsEditor.putBoolean("HINT_CALL_FOR_TEXT_MATCH_CHALLENGE", false).apply();

            hintBuilder = new GuideView.Builder(activity);
            hintBuilder.title = labels.get("lblWordHintFirst");
            hintBuilder.gravity = GuideView.Gravity.center;
            hintBuilder.dismissType = GuideView.DismissType.outside;
            hintBuilder.targetView = questionViews[0];

            // first-run hint: points at the first question, then at its answer, then draws the match
            hintBuilder.guideListener = new GuideView.GuideListener() {

                // Called each time a guide step is dismissed, with that step's target view.
                // Dismissing the first prompt's step retargets the guide to its answer option and
                // shows it again. Dismissing the option's step completes the match itself and
                // starts the countdown, and any other target just reshows the current guide.
                public void onDismiss(View v) {

                    // findOptionView also marks the first prompt's question matched and stores the
                    // option's id in hintViewId for the next dismissal.
                    if (v.getId() == R.id.image1) {

                        hintBuilder.title = labels.get("lblHintSecond");
                        questionViews[0].setBackgroundDrawable(activity.getResources().getDrawable(
                                R.drawable.custom_bg_yellow));

                        selectedWord = questionViews[0].getText().toString();
                        View targetView = findOptionView(selectedWord);

                        hintBuilder.targetView = targetView;
                        hintBuilder.build();

                    } else if (v.getId() == hintViewId) {

                        // Same endpoint rule as a tapped match: the line starts at the prompt's
                        // right edge and ends at the option's left edge, with each y taken as the
                        // window top minus that view's height.
                        int[] location = new int[2];
                        questionViews[0].getLocationInWindow(location);

                        viewX = location[0];
                        viewY = location[1];
                        viewWidth = questionViews[0].getWidth();
                        viewHeight = questionViews[0].getHeight();

                        lineStartX = viewX + viewWidth;
                        lineStartY = viewY - viewHeight;

                        hintView = (TextView) getView().findViewById(hintViewId);
                        hintView.getLocationInWindow(location);

                        viewX = location[0];
                        viewY = location[1];
                        viewWidth = hintView.getWidth();
                        viewHeight = hintView.getHeight();

                        lineEndX = viewX;
                        lineEndY = viewY - viewHeight;

                        questionViews[0].setAnimation(null);

                        hintView.setEnabled(false);
                        // With hintUsed set, the call below disables all options and then clears
                        // the flag, so none is clickable until a prompt is tapped.
                        hintUsed = true;
                        setOptionsEnabled(true);

                        // The hinted match counts toward the total but adds nothing to
                        // scoreTracker.
                        answeredCount++;

                        //Disable clicks
                        questionViews[0].setEnabled(false);
                        questionViews[0].setClickable(false);

                        // The new overlay reads lineStartX through lineEndY when it draws, so they
                        // must be set before it is added.
                        matchList.addView(new LineDrawView(activity));

                        hintView.setBackgroundDrawable(activity.getResources().getDrawable(
                                R.drawable.custom_bg_green));
                        questionViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                        hintView.setTextColor(activity.getResources().getColor(R.color.white));
                        questionViews[0].setTextColor(activity.getResources().getColor(R.color.white));
                        // The countdown starts only now, so time spent in the guide is not
                        // counted.
                        startTimer();
                        hintShowing = false;
                        return;
                    }
                    hintPopup = hintBuilder.build();
                    hintPopup.show();
                }
            };

            hintPopup = hintBuilder.build();
            hintPopup.show();
            hintShowing = true;

        } else {
            startTimer();
        }
    }

    /**
     * Looks up the translation of questionText, marks that question matched, and returns the
     * option view showing it, recording its id in hintViewId. Returns null and leaves hintViewId
     * unchanged if no option shows that translation. If no question has that word, answer stays
     * null and no option text can equal it.
     */
    View findOptionView(String questionText) {
        String answer = null;
        for (int i = 0; i < questions.size(); i++) {
            Question2 question = questions.get(i);
            if (questionText.equals(question.word)) {
                answer = question.translation;
                question.matched = true;
                break;
            }
        }

        View view = null;

        for (int i = 0; i < optionViews.length; i++) {
            if (optionViews[i].getText().toString().equals(answer)) {
                view = optionViews[i];
                int id;
                // Index order must match the order optionViews is filled in onActivityCreated; any
                // other index falls back to option a.
                switch (i) {
                    case 0:
                        id = R.id.tv_option_a;
                        break;
                    case 1:
                        id = R.id.tv_option_b;
                        break;
                    case 2:
                        id = R.id.tv_option_c;
                        break;
                    case 3:
                        id = R.id.tv_option_d;
                        break;
                    case 4:
                        id = R.id.tv_option_e;
                        break;
                    case 5:
                        id = R.id.tv_option_f;
                        break;
                    default:
                        id = R.id.tv_option_a;
                        break;
                }
                hintViewId = id;
                break;
            }
        }
        return view;
    }

    /**
     * When enabled is false, disables every option. When true, enables each option whose question
     * is not yet matched and reattaches an answer listener, which makes it clickable again.
     * Matched options stay disabled, and if hintUsed is set all options stay disabled and the flag
     * is cleared.
     */
    private void setOptionsEnabled(boolean enabled) {
        if (enabled) {
            for (int i = 0; i < optionViews.length; i++) {
                // questions.get(i) is the entry whose translation optionViews[i] shows, because
                // both were filled in shuffled order.
                Question2 question = questions.get(i);
                if (question.matched || hintUsed) {
                    //Disable clicks
                    optionViews[i].setEnabled(false);
                    optionViews[i].setClickable(false);
                } else {
                    optionViews[i].setEnabled(true);
                    optionViews[i].setOnClickListener(new AnswerClickListener());
                }
            }
            hintUsed = false;
        } else {
            for (int i = 0; i < optionViews.length; i++) {

                //Disable clicks
                optionViews[i].setEnabled(false);
                optionViews[i].setClickable(false);

            }
        }
    }

    /**
     * Inflates the game layout and opens the app's private preferences; activity is already set by
     * onAttach.
     */
    public final View onCreateView(final LayoutInflater layoutinflater, final ViewGroup viewgroup, Bundle savedInstanceState) {
        final View view = layoutinflater.inflate(R.layout.fragment_match_text_game, viewgroup, false);
        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        return view;
    }

    public final void onAttach(final Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Re-enables the match area; matchList is set in onActivityCreated, which runs before onStart.
     */
    public final void onStart() {
        ViewUtils.enableViews(matchList);
        super.onStart();
    }

    /**
     * Looks up every view, reads the round settings from the launching intent and resources, and
     * builds the category filter. It then starts the background load and wires the resume and
     * sound buttons.
     */
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        labels = ActionBarHomeActivity.getLabels();
        prefsEditor.putBoolean("FROM_TEXT_MATCH_CHALLENGE", true).apply();

        questionViews = new TextView[5];
        optionViews = new TextView[6];


        matchList = (RelativeLayout) getView().findViewById(R.id.match_list);
        transparentView = (ImageView) getView().findViewById(R.id.iv_transparent);

        questionViews[0] = (TextView) getView().findViewById(R.id.image1);
        questionViews[1] = (TextView) getView().findViewById(R.id.image2);
        questionViews[2] = (TextView) getView().findViewById(R.id.image3);
        questionViews[3] = (TextView) getView().findViewById(R.id.image4);
        questionViews[4] = (TextView) getView().findViewById(R.id.image5);

        optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);
        optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);
        optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);
        optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);
        optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);
        optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);
        tvWrongAttempts = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        tvWrongAttempts.setText(wrongAttempts + "");
        tvTime = (TextView) getView().findViewById(R.id.tv_time);
        tvScore = (TextView) getView().findViewById(R.id.tv_score);

        btnResume = (Button) getView().findViewById(R.id.btn_resume);
        btnSound = (Button) getView().findViewById(R.id.btn_sound);
        zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoomout);
        btnResume.setText(labels.get("lblResume"));

        selGame = activity.getIntent().getIntExtra("selGame", 10);

        segments = new ArrayList<LineSegment>();


        for (int i = 0; i < questionViews.length; i++) {
            questionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }

        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }

        selectedCategories = new ArrayList<String>();
        GameUtils.init(activity);
        selectedCategories = GameUtils.getSelectedCategories();
        categoriesQuery = new StringBuffer();
        // Builds a quoted list for the loader, so categories food and fruit become 'FOOD','FRUIT';
        // Locale.ENGLISH keeps the upper-casing independent of the device language.
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (i != selectedCategories.size() - 1) {
                categoriesQuery.append("'" + (selectedCategories.get(i).toUpperCase(Locale.ENGLISH)) + "',");
            } else {
                categoriesQuery.append("'" + (selectedCategories.get(i).toUpperCase(Locale.ENGLISH)) + "'");
            }
        }
        System.out.println("selected categories : = " + categoriesQuery);


        // Both fall back to resource values when the intent lacks them.
        totalQuestions = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));


        // Level 1 uses the easy range and level 2 the hard one. The no-level value gives 0 and 0,
        // and any other level falls back to the easy range.
        if (level == 1) {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);


        } else if (level == 2) {
            lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);

        } else {
            if (level == activity.getResources().getInteger(R.integer.no_level_selected)) {
                lowerLimit = 0;
                upperLimit = 0;
            } else {
                lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
            }

        }
        System.out.println("level : " + level);
        scoreTracker = new ScoreCounter();
        soundPlayer = new SoundPlayer(getContext());

        // execute runs onPreExecute on this thread before returning, so progressDialog exists by
        // the next statement.
        loadTask = new LoadQuestionsTask();
        loadTask.execute();

        // Backing out of the loading dialog cancels the load and closes the game.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                loadTask.cancel(true);
                activity.finish();
            }

        });


        // Hides the pause overlay and resumes play; options come back only if a prompt was
        // selected before the pause.
        btnResume.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                transparentView.setVisibility(View.INVISIBLE);
                btnResume.setVisibility(View.INVISIBLE);

                if (gameState == 1) {
                    paused = false;
                    drawingFinished = true;
                    setOptionsEnabled(answerPending);
                    ViewUtils.enableViews(matchList);
                }

            }

        });

        // Sound starts from the stored preference and is then overridden once by the setting the
        // score card passes back when it relaunches this game.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            gameSoundOn = true;
            btnSound.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            gameSoundOn = false;
            btnSound.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // The flag is cleared right away, so only one launch from the score card uses the intent's
        // sound value.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                gameSoundOn = true;
                btnSound.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                gameSoundOn = false;
                btnSound.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        // Toggles sound for this round only; the choice travels to the score card but is not
        // written to preferences.
        btnSound.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                if (gameSoundOn) {
                    //sound-on, turn off
                    gameSoundOn = false;
                    btnSound.setBackgroundResource(R.drawable.btn_sound_off);
                    return;

                } else {
                    //sound-off, turn on
                    gameSoundOn = true;
                    btnSound.setBackgroundResource(R.drawable.btn_sound_on);
                    return;
                }

            }

        });
    }

    public final void onResume() {

        // The first call only clears the flag. Later calls show the overlay and resume button and
        // pause the views; paused stays true from onPause() until the button is tapped, so the
        // countdown is frozen meanwhile.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            transparentView.setVisibility(View.VISIBLE);
            btnResume.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(matchList);
        }
        // While the first-run guide is showing, the overlay set up above is taken down again, play
        // is unpaused and options are re-enabled.
        if (hintShowing) {
            transparentView.setVisibility(View.INVISIBLE);
            btnResume.setVisibility(View.INVISIBLE);
            paused = false;
            setOptionsEnabled(true);
            ViewUtils.enableViews(matchList);

        }
        super.onResume();
    }

    /**
     * Freezes the countdown; onResume then shows the overlay, and play stays paused until the
     * resume button is tapped.
     */
    public final void onPause() {
        super.onPause();
        paused = true;

    }

    /**
     * Stops the timer so it posts no more ticks after the fragment is gone.
     */
    public final void onDestroy() {
        super.onDestroy();

        if (gameTimer != null) {
            gameTimer.cancel();
        }
    }

    /**
     * Checks the tapped option against the translation of the selected prompt. A match draws the
     * connecting line, turns both views green, marks the question matched and scores. A miss
     * flashes the option red, plays the wrong sound and counts a wrong attempt, and in either
     * case, once answeredCount reaches totalQuestions, the score card follows after one second.
     */
    final class AnswerClickListener implements View.OnClickListener {

        public final void onClick(View view) {
            //Check answer
            String answer = null;
            int[] location = new int[2];
            // The answer is looked up by the selected prompt's word, so it depends on selectedWord
            // from the last prompt tap.
            for (int i = 0; i < questions.size(); i++) {
                Question2 question = questions.get(i);
                if (selectedWord.equals(question.word)) {
                    answer = question.translation;
                    break;
                }
            }
            String clickedAnswer = null;
            int i = 0;

            // After the loop, i holds the index of the tapped option and is reused below.
            for (i = 0; i < optionViews.length; i++) {
                if (view.getId() == optionViews[i].getId()) {
                    clickedAnswer = optionViews[i].getText().toString();
                    break;
                }
            }


            System.out.println("answer: " + answer + "  clickedAnswer: " + clickedAnswer);
            if (clickedAnswer.equals(answer)) {
                questionViews[selectedIndex].getLocationInWindow(location);
                viewX = location[0];
                viewY = location[1];
                viewWidth = questionViews[selectedIndex].getWidth();
                viewHeight = questionViews[selectedIndex].getHeight();
                // The start point is the prompt's right edge and the end point below is the
                // option's left edge; each y is the window top minus that view's height.
                lineStartX = viewX + viewWidth;
                lineStartY = viewY - viewHeight;

                optionViews[i].getLocationInWindow(location);
                viewX = location[0];
                viewY = location[1];
                viewWidth = optionViews[i].getWidth();
                viewHeight = optionViews[i].getHeight();
                lineEndX = viewX;
                lineEndY = viewY - viewHeight;

                // Lets the new overlay's first draw record this line in segments.
                drawingFinished = false;
                questionViews[selectedIndex].setAnimation(null);

                //Disable clicks
                optionViews[i].setEnabled(false);
                questionViews[selectedIndex].setEnabled(false);
                questionViews[selectedIndex].setClickable(false);

                matchList.addView(new LineDrawView(activity));

                if (gameSoundOn) {
                    soundPlayer.play(R.raw.right);
                }

                optionViews[i].setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.custom_bg_green));
                questionViews[selectedIndex].setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.custom_bg_green));
                optionViews[i].setTextColor(activity.getResources().getColor(R.color.white));
                questionViews[selectedIndex].setTextColor(activity.getResources().getColor(R.color.white));

                // Marks the question whose translation was tapped, which for a correct tap is the
                // selected prompt's question, so its option stays disabled from now on.
                for (i = 0; i < questions.size(); i++) {
                    Question2 question = questions.get(i);
                    if (clickedAnswer.equals(question.translation)) {
                        question.matched = true;
                        break;
                    }
                }

                totalAttempts++;

                answerPending = false;

                // Disables all options until another prompt is tapped.
                setOptionsEnabled(answerPending);

                // Clearing selectedId means the next prompt tap only selects, leaving this matched
                // prompt green.
                suppressNextClear = true;
                selectedId = 0;

                answeredCount++;
                // ScoreCounter receives the running match count, for example 3 on the third match.
                scoreTracker.addCorrect(answeredCount);
                tvScore.setText(Math.round(scoreTracker.score) + "");

            } else {
                view.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.custom_bg_red));

                //update UI after delay
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        view.setBackgroundDrawable(activity.getResources().getDrawable(
                                R.drawable.custom_border));
                    }
                }, 100);
                if (gameSoundOn) {
                    soundPlayer.play(R.raw.wrong);
                }

                totalAttempts++;

                scoreTracker.addWrong();
                tvScore.setText(Math.round(scoreTracker.score) + "");

                wrongAttempts++;
                tvWrongAttempts.setText(wrongAttempts + "");

            }
            // Checked on wrong taps too, though only a correct match or the hint can raise
            // answeredCount.
            if (answeredCount == totalQuestions) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showScoreCard();
                    }
                }, 1000);

            }

        }


    }

    /**
     * Selects a prompt: highlights it yellow, opens the options for an answer, and clears the
     * highlight of a previously selected, different prompt.
     */
    final class QuestionClickListener implements View.OnClickListener {

        public final void onClick(View view) {
            answerPending = true;
            drawingFinished = false;

            setOptionsEnabled(answerPending);

            view.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.custom_bg_yellow));

            // Walks questionViews to find the tapped prompt's index and text; if no id matches,
            // the previous selection is kept.
            Short index = 0;
            do {
                if (index.shortValue() >= questionViews.length) {
                    break;
                }
                if (view.getId() == questionViews[index.shortValue()].getId()) {
                    selectedWord = questionViews[index.shortValue()].getText().toString();
                    selectedIndex = index.shortValue();
                    clickedId = view.getId();
                    break;
                }
                index = (short) (1 + index.shortValue());
            } while (true);

            // The old highlight is reset only when a different prompt was selected and the
            // suppress flag is off; tapping the same prompt again changes nothing.
            if (selectedId != 0) {
                if (selectedId != clickedId && !suppressNextClear) {
                    for (int i = 0; i < questionViews.length; i++) {
                        if (selectedId == questionViews[i].getId()) {
                            questionViews[i].setBackgroundDrawable(activity.getResources()
                                    .getDrawable(R.drawable.custom_border));
                            break;
                        }
                    }
                    selectedId = clickedId;
                }
            } else {
                selectedId = clickedId;
            }
            suppressNextClear = false;
        }
    }

    /**
     * Loads the questions off the UI thread while a loading dialog is shown; onPostExecute then
     * either alerts the player or builds the round.
     */
    final class LoadQuestionsTask extends AsyncTask {
        private Void loadQuestions() {
            try {
                GameUtils.init(activity);
                // Asks for as many entries as there are option views, using the difficulty range
                // and category list set up in onActivityCreated.
                questions = GameUtils.getMatchQuestions(lowerLimit, upperLimit,
                        activity, optionViews.length, categoriesQuery);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }


        protected final Object doInBackground(Object[] params) {
            return loadQuestions();
        }

        protected final void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            progressDialog.dismiss();
            // A load that threw leaves questions null: the player is told, and no game is built.
            if (questions == null) {
                ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
                return;
            }
            showQuestions();
        }

        /**
         * Runs on the thread that called execute; the dialog can be dismissed with back, which
         * fires the cancel listener, but not by touching outside it.
         */
        protected final void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }
    }

    /**
     * Overlay added to matchList for each match; every instance redraws all recorded segments, so
     * lines from earlier matches stay visible.
     */
    final class LineDrawView extends View
    {

        Paint paint;

        protected final void onDraw(Canvas canvas)
        {

            // Draws every segment recorded so far.
            for (int i = 0; i < segments.size(); i++) {
                drawStartX = segments.get(i).startX;
                drawStartY = segments.get(i).startY;
                drawEndX = segments.get(i).endX;
                drawEndY = segments.get(i).endY;
                System.out.println(" coodinates :" + lineStartX + " " + lineStartY + " " + lineEndX + " " + lineEndY);
                canvas.drawLine(drawStartX, drawStartY, drawEndX, drawEndY, paint);
            }

            // While the flag is false, each draw pass draws the pending line and appends another
            // copy of it to segments. After the resume button sets the flag true, this branch
            // redraws the recorded segments, copying each into the lineStart and lineEnd fields.
            if (!drawingFinished) {
                super.onDraw(canvas);
                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);

                currentSegment = new LineSegment();
                currentSegment.startX = lineStartX;
                currentSegment.startY = lineStartY;
                currentSegment.endX = lineEndX;
                currentSegment.endY = lineEndY;
                segments.add(currentSegment);
            } else {
                for (int i = 0; i < segments.size(); i++) {
                    lineStartX = segments.get(i).startX;
                    lineStartY = segments.get(i).startY;
                    lineEndX = segments.get(i).endX;
                    lineEndY = segments.get(i).endY;
                    System.out.println(" coodinates :" + lineStartX + " " + lineStartY + " " + lineEndX + " " + lineEndY);
                    canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
                }
            }
        }

        /**
         * Green stroke, 10 pixels wide, used for every line this overlay draws.
         */
        public LineDrawView(Context context)
        {
            super(context);
            paint = new Paint();
            paint.setColor(Color.parseColor("#009E63"));
            paint.setStrokeWidth(10f);
        }
    }
}
