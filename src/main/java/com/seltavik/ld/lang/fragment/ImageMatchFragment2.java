/*
 * Runs an image-to-word matching round. A background task fetches match questions, and five images
 * are then loaded, each from a local file under the voice path or else over the network. Once all
 * five succeed, the question list is shuffled and six option texts are filled from it. The player
 * taps an image and then an option: a correct pair draws a connecting line, marks the question
 * matched and raises the score, while a wrong one flashes red and counts an error. The listeners
 * and LineView share state through fields: the selected image name and index, the matched flags on
 * questions, and the line coordinates each new LineView draws. A one-time walkthrough completes
 * the first match, and reaching totalQuestions correct matches starts the score card activity with
 * the round's totals.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Gravity;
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
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class ImageMatchFragment2 extends Fragment {
    public static boolean isRunning = false;
    /**
     * UI strings looked up by label key, such as lblResume or msgInternetErrorAlert, taken from
     * ActionBarHomeActivity in onActivityCreated.
     */
    HashMap<String, String> labels;
    /**
     * Image names in the order the images were bound in loadImages, taken before questions is
     * shuffled, so entry i names the picture shown in imageViews[i] even after the words are
     * reordered.
     */
    ArrayList<String> imageNames;
    ImageView[] imageViews;
    TextView[] optionViews;
    RelativeLayout matchList;
    /**
     * Null until QuestionLoader fills it. The first five entries back the image views while
     * loading; after the shuffle, entry i backs optionViews[i].
     */
    ArrayList<Question2> questions = null;
    Activity activity;
    private Timer timer;
    private QuestionLoader loadTask = null;
    /**
     * Set after a correct match so the next image tap skips resetting the previous image's border;
     * every image tap clears it again.
     */
    private boolean justMatched = false;
    private ArrayList<String> selectedCategories;
    private StringBuffer categoriesQuery;
    private ScoreCounter scoreCounter;
    /**
     * previousClickedId is the view id of the image currently highlighted, or 0 right after a
     * match; clickedId is the latest tapped image id; selectedIndex indexes imageViews for the
     * selected image; elapsedSeconds is the timer count that totalTime copies when the round ends.
     */
    private int gameId = 0, level, wrongAttempts = 0, totalAttempts = 0, lowerLimit, upperLimit, elapsedSeconds, totalTime, selectedIndex, loadedImageCount = 0, clickedId, previousClickedId, hintStep = 1;
    /**
     * correctCount also counts the walkthrough's automatic first match. locationX/Y and
     * viewWidth/Height are scratch values reused for each end of a line, and hintTargetId is the
     * id of the option the walkthrough points at, 0 until found.
     */
    int correctCount = 0, viewHeight, locationX, locationY, viewWidth, hintTargetId = 0;
    /**
     * paused makes timer ticks do nothing; showingLines switches LineView between replaying stored
     * segments (true) and drawing and storing the current line (false); errorShown blocks a second
     * error dialog and late image successes; imageResponded turns true on the first image success
     * or error and silences the load timeout.
     */
    private boolean paused, imageSelected, finished, firstResume = true, showingLines = false, soundOn = true, errorShown = false, imageResponded = false;
    /**
     * The resume button restores play only while this is 1.
     */
    private int resumeState = 1;
    private SoundPlayer soundPlayer;
    private Animation zoomOut;
    private ImageView transparentView;
    private Button resumeButton, soundButton;
    private TextView wrongAttemptsView, timeView, scoreView;
    /**
     * Window coordinates of the latest match line, written by the option listener or the
     * walkthrough just before a LineView is added, and read in LineView.onDraw.
     */
    float lineStartX, lineStartY, lineEndX, lineEndY;
    /**
     * Scratch copies used while replaying stored segments in the appending draw mode.
     */
    private float drawnStartX, drawnStartY, drawnEndX, drawnEndY;
    String selectedImageName;
    GuideView hintPresenter;
    GuideView.Builder hintBuilder;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private ProgressDialog progressDialog;
    /**
     * Number of correct matches that ends the round, read from the intent with a resource default.
     */
    private int totalQuestions = 0;
    private String voicePath;
    /**
     * When hintAnswered is true, the next setOptionsEnabled(true) turns every option off once and
     * clears it. hintActive is true while the walkthrough guide is on screen.
     */
    boolean hintAnswered, hintActive = false;
    /**
     * Every segment recorded by LineView, replayed whenever any LineView redraws.
     */
    private ArrayList<LineSegment> lines;
    private LineSegment currentLine;

    /**
     * The preferences lookup uses activity, so onAttach must have set it before this runs.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_image_game, container, false);
        preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        return view;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host context to be an Activity; it is kept for preferences,
        // resources, dialogs and intent extras.
        activity = (Activity) context;
    }

    @Override
    public final void onStart() {
        // Turns the match area's views back on at each start. matchList is set in
        // onActivityCreated, which runs before the first onStart.
        ViewUtils.enableViews(matchList);
        super.onStart();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        labels = ActionBarHomeActivity.getLabels();
        // Five images against six word options, so there is one option more than there are
        // pictures.
        imageViews = new ImageView[5];
        optionViews = new TextView[6];
        imageNames = new ArrayList<>();

        matchList = (RelativeLayout) getView().findViewById(R.id.match_list);
        transparentView = (ImageView) getView().findViewById(R.id.iv_transparent);
        imageViews[0] = (ImageView) getView().findViewById(R.id.image1);
        imageViews[1] = (ImageView) getView().findViewById(R.id.image2);
        imageViews[2] = (ImageView) getView().findViewById(R.id.image3);
        imageViews[3] = (ImageView) getView().findViewById(R.id.image4);
        imageViews[4] = (ImageView) getView().findViewById(R.id.image5);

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
        scoreView.setText("0");
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        zoomOut = AnimationUtils.loadAnimation(activity, R.anim.zoomout);
        resumeButton.setText(labels.get("lblResume"));
        // Lets a long word scroll inside its option box instead of being cut off.
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }

        // Game id is passed on to the score card; it is 10 when the extra is absent.
        gameId = activity.getIntent().getIntExtra("selGame", 10);
        lines = new ArrayList<>();
        selectedCategories = new ArrayList<>();
        GameUtils.init(activity);
        selectedCategories = GameUtils.getSelectedCategories();
        // This builds a quoted, comma-separated list, for example ["a","b"] becomes 'A','B'. An
        // empty category list leaves the buffer empty. Locale.ENGLISH keeps the upper-casing
        // independent of the device locale.
        categoriesQuery = new StringBuffer();
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (i != selectedCategories.size() - 1) {
                categoriesQuery.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                categoriesQuery.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }
        // Both values come from the intent, with resource defaults when the extras are absent.
        totalQuestions = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));

        preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // loadImages looks for each image as this prefix plus the image name before falling back
        // to the network.
        voicePath = preferences.getString("extractionPath", "") + "voice/";

        // The level picks the range passed to getMatchQuestions: 1 uses the easy limits, 2 the
        // hard ones, the no-level value gives 0 and 0, and any other value falls back to easy.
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
        // AsyncTask.execute runs onPreExecute on this thread before returning, so progressDialog
        // already exists when the cancel listener is attached just below.
        loadTask = new QuestionLoader();
        loadTask.execute();
        // Cancelling the loading dialog cancels the task, so onPostExecute is not delivered, and
        // then closes the activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                activity.finish();
            }
        });

        // Hides the overlay that onResume shows. In this state it unpauses the timer and sets
        // showingLines, so existing LineViews only replay stored segments. Option clicks come back
        // only if an image is still selected.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                transparentView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);

                if (resumeState == 1) {
                    paused = false;
                    showingLines = true;
                    setOptionsEnabled(imageSelected);
                    ViewUtils.enableViews(matchList);
                }
            }
        });

        // Sound starts from the saved setting, on by default.
        if (preferences.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When returning from the score card, the flag is cleared at once so it affects only this
        // launch. The sound choice carried in the intent, which the completion handler sends to
        // the score card, then overrides the saved one.
        if (preferences.getBoolean("activity_call_by_scorecard", false)) {
            preferencesEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        // Toggling changes only this round's flag and icon; nothing is written to preferences.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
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
    public final void onResume() {
        // The first resume follows creation and leaves the board active. Every later resume covers
        // the board with the overlay and resume button, and disables it, until the player taps
        // resume.
        if (firstResume) {
            firstResume = false;
        } else {
            transparentView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(matchList);
        }
        // While the walkthrough is up, the overlay is dropped again and options re-enabled so the
        // guide steps can carry on.
        if (hintActive) {
            transparentView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            paused = false;
            setOptionsEnabled(true);
            ViewUtils.enableViews(matchList);
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only stops the timer's ticks from counting; the Timer itself keeps running.
        paused = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // timer stays null if startTimer never ran, for example when images failed to load.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Binds the first five questions to the image views. Each callback counts successes, and the
     * fifth success shuffles questions, writes the six option words, and then either opens the
     * one-time walkthrough or starts the timer. An error, or no response at all within two
     * seconds, shows the error dialog, whose retry calls this method again.
     */
    private void loadImages() {
        // Reset so that a retry needs five fresh successes.
        loadedImageCount = 0;
        for (int i = 0; i < imageViews.length; i++) {
            // Without a network, loading goes on only when the "complete" preference is true;
            // otherwise the error dialog shows and no further image is requested.
            if (!ViewUtils.isNetworkAvailable(activity) && !preferences.getBoolean("complete", false)) {
                showErrorDialog();
                break;
            }
            final Question2 question = questions.get(i);
            System.out.println(question.imageName);
            // Captured before the later shuffle, keeping image i tied to its name.
            imageNames.add(question.imageName);

            // Each image gets its own listener, and all of them write the shared selection fields.
            imageViews[i].setOnClickListener(new ImageClickListener());
            File file = new File(voicePath + question.imageName);

            RequestCreator request;
            ImageView imageView;
            Callback callback;

            if (file.exists()) {
                // Tagging every request lets the timeout cancel all of them at once by tag.
                request = Picasso.get().load(file).tag("ImageMatchGametag");
                imageView = imageViews[i];

                callback = new Callback() {
                    @Override
                    public final void onSuccess() {
                        // Once the error dialog is up, late successes are ignored so the round
                        // cannot start behind it.
                        if (!errorShown) {
                            loadedImageCount++;
                            imageResponded = true;
                            // Only the fifth success sets up the round; successes one to four just
                            // raise the count.
                            if (loadedImageCount >= imageViews.length) {
                                // Words are reordered while images keep their order through
                                // imageNames, so option order differs from image order.
                                Collections.shuffle(questions);
                                // Needs at least six questions, one per option view.
                                // setOptionsEnabled later pairs optionViews[i] with
                                // questions.get(i) by this same index.
                                for (int optionIndex = 0; optionIndex < optionViews.length; optionIndex++) {
                                    Question2 optionQuestion = questions.get(optionIndex);
                                    System.out.println("match quiz question: " + optionQuestion.word);
                                    optionViews[optionIndex].setText(optionQuestion.word);
                                }
                                // The time display begins at 1, whether the timer starts now or
                                // after the walkthrough.
                                elapsedSeconds = 1;
                                // The walkthrough flag is cleared before the guide shows, so later
                                // rounds go straight to the timer.
                                if (preferences.getBoolean("HINT_CALL_FOR_IMAGE_MATCH_GAME", true)) {
                                    preferencesEditor.putBoolean("HINT_CALL_FOR_IMAGE_MATCH_GAME", false).apply();
                                    hintBuilder = new GuideView.Builder(activity);
                                    hintBuilder.title = labels.get("lblImageHintFirst");
                                    hintBuilder.gravity = GuideView.Gravity.center;
                                    hintBuilder.dismissType = GuideView.DismissType.outside;
                                    hintBuilder.targetView = imageViews[0];
                                    // Dismissals are handled three ways. Leaving the image step
                                    // moves the guide to that image's word, and leaving the word
                                    // step completes the match. Any other view re-shows the
                                    // current step.
                                    hintBuilder.guideListener = new GuideView.GuideListener() {
                                        @Override
                                        public final void onDismiss(View view) {
                                            // Image step: highlights the first image, looks up its
                                            // word, and marks that question matched ahead of time.
                                            if (view.getId() == R.id.image1) {
                                                hintBuilder.title = labels.get("lblHintSecond");
                                                imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
                                                selectedImageName = imageNames.get(0);

                                                String answer = null;
                                                for (int i = 0; i < questions.size(); i++) {
                                                    Question2 question = questions.get(i);
                                                    if (selectedImageName.equals(question.imageName)) {
                                                        answer = question.word;
                                                        question.matched = true;
                                                        break;
                                                    }
                                                }

                                                TextView answerView = null;

                                                // Finds the option showing that word and records its
                                                // view id; the switch yields the same id that option
                                                // view was looked up with.
                                                for (int i = 0; i < optionViews.length; i++) {
                                                    if (optionViews[i].getText().toString().equals(answer)) {
                                                        answerView = optionViews[i];
                                                        switch (i) {
                                                            case 0:
                                                                hintTargetId = R.id.tv_option_a;
                                                                break;
                                                            case 1:
                                                                hintTargetId = R.id.tv_option_b;
                                                                break;
                                                            case 2:
                                                                hintTargetId = R.id.tv_option_c;
                                                                break;
                                                            case 3:
                                                                hintTargetId = R.id.tv_option_d;
                                                                break;
                                                            case 4:
                                                                hintTargetId = R.id.tv_option_e;
                                                                break;
                                                            case 5:
                                                                hintTargetId = R.id.tv_option_f;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                }
                                                hintBuilder.targetView = answerView;
                                                hintBuilder.build();
                                                hintPresenter = hintBuilder.build();
                                                hintPresenter.show();
                                            } else if (view.getId() == hintTargetId) {
                                                int[] locArray = new int[2];

                                                imageViews[0].getLocationInWindow(locArray);
                                                locationX = locArray[0];
                                                locationY = locArray[1];
                                                viewWidth = imageViews[0].getWidth();
                                                viewHeight = imageViews[0].getHeight();
                                                // The line starts at the image's right edge. For a
                                                // 200-pixel-high image, y is locationY - (200 - 50)
                                                // = locationY - 150, with the quarter taken by
                                                // integer division.
                                                lineStartX = locationX + viewWidth;
                                                lineStartY = locationY - (viewHeight - viewHeight / 4);

                                                TextView hintTarget = (TextView) getView().findViewById(hintTargetId);
                                                hintTarget.getLocationInWindow(locArray);
                                                locationX = locArray[0];
                                                locationY = locArray[1];
                                                viewWidth = hintTarget.getWidth();
                                                viewHeight = hintTarget.getHeight();
                                                // The line ends at the option's left edge, one
                                                // option height above its top.
                                                lineEndX = locationX;
                                                lineEndY = locationY - viewHeight;

                                                imageViews[0].setAnimation(null);

                                                hintTarget.setEnabled(false);
                                                // Makes the setOptionsEnabled(true) call just below
                                                // turn every option off and clear the flag, so
                                                // nothing is clickable until an image is tapped.
                                                hintAnswered = true;
                                                setOptionsEnabled(true);
                                                // Counts toward totalQuestions like a player match,
                                                // but ScoreCounter is not credited for it.
                                                correctCount++;
                                                imageViews[0].setEnabled(false);
                                                imageViews[0].setClickable(false);
                                                // The new LineView draws the segment just written to
                                                // the line fields and stores it in lines.
                                                matchList.addView(new LineView(activity));

                                                hintTarget.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                                                imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                                                hintTarget.setTextColor(activity.getResources().getColor(R.color.white));

                                                // The timer starts only once the walkthrough ends.
                                                // Clearing hintActive lets onResume show the pause
                                                // overlay again.
                                                startTimer();
                                                hintActive = false;
                                            } else {
                                                // Any other dismissed view re-shows the current
                                                // step.
                                                hintPresenter = hintBuilder.build();
                                                hintPresenter.show();
                                            }
                                        }
                                    };
                                    hintPresenter = hintBuilder.build();
                                    hintPresenter.show();
                                    // While this is true, onResume keeps the board usable under
                                    // the guide.
                                    hintActive = true;
                                } else {
                                    startTimer();
                                }
                            }
                        }
                    }

                    @Override
                    public final void onError() {
                        // Counts as a response so the timeout stays quiet, then shows the dialog
                        // unless one is already up.
                        imageResponded = true;
                        if (!errorShown) {
                            showErrorDialog();
                        }
                    }
                };
            } else {
                // No local file, so the image is fetched from the remote image folder, with spaces
                // in the name encoded as %20.
                request = Picasso.get().load("https://media.example/images/" + question.imageName.replaceAll(" ", "%20")).tag("ImageMatchGametag");

                imageView = imageViews[i];
                callback = new Callback() {
                    @Override
                    public final void onSuccess() {
                        if (!errorShown) {
                            loadedImageCount++;
                            imageResponded = true;
                            if (loadedImageCount >= imageViews.length) {
                                Collections.shuffle(questions);
                                for (int optionIndex = 0; optionIndex < optionViews.length; optionIndex++) {
                                    Question2 optionQuestion = questions.get(optionIndex);
                                    System.out.println("match quiz question: " + optionQuestion.word);
                                    optionViews[optionIndex].setText(optionQuestion.word);
                                }
                                elapsedSeconds = 1;

                                if (preferences.getBoolean("HINT_CALL_FOR_IMAGE_MATCH_GAME", true)) {
                                    preferencesEditor.putBoolean("HINT_CALL_FOR_IMAGE_MATCH_GAME", false).apply();
                                    hintBuilder = new GuideView.Builder(activity);
                                    hintBuilder.title = labels.get("lblImageHintFirst");
                                    hintBuilder.gravity = GuideView.Gravity.center;
                                    hintBuilder.dismissType = GuideView.DismissType.outside;
                                    hintBuilder.targetView = imageViews[0];

                                    // Same three-way dismissal handling as the local-file
                                    // walkthrough.
                                    hintBuilder.guideListener = new GuideView.GuideListener() {
                                        @Override
                                        public final void onDismiss(View view) {
                                            if (view.getId() == R.id.image1) {
                                                hintBuilder.title = labels.get("lblHintSecond");
                                                imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
                                                selectedImageName = imageNames.get(0);

                                                String answer = null;
                                                for (int i = 0; i < questions.size(); i++) {
                                                    Question2 question = questions.get(i);
                                                    if (selectedImageName.equals(question.imageName)) {
                                                        answer = question.word;
                                                        question.matched = true;
                                                        break;
                                                    }
                                                }

                                                TextView answerView = null;

                                                for (int i = 0; i < optionViews.length; i++) {
                                                    if (optionViews[i].getText().toString().equals(answer)) {
                                                        answerView = optionViews[i];
                                                        switch (i) {
                                                            case 0:
                                                                hintTargetId = R.id.tv_option_a;
                                                                break;
                                                            case 1:
                                                                hintTargetId = R.id.tv_option_b;
                                                                break;
                                                            case 2:
                                                                hintTargetId = R.id.tv_option_c;
                                                                break;
                                                            case 3:
                                                                hintTargetId = R.id.tv_option_d;
                                                                break;
                                                            case 4:
                                                                hintTargetId = R.id.tv_option_e;
                                                                break;
                                                            case 5:
                                                                hintTargetId = R.id.tv_option_f;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                }
                                                hintBuilder.targetView = answerView;
                                                hintBuilder.build();
                                                hintPresenter = hintBuilder.build();
                                                hintPresenter.show();
                                            } else if (view.getId() == hintTargetId) {
                                                int[] locArray = new int[2];

                                                imageViews[0].getLocationInWindow(locArray);
                                                locationX = locArray[0];
                                                locationY = locArray[1];
                                                viewWidth = imageViews[0].getWidth();
                                                viewHeight = imageViews[0].getHeight();
                                                lineStartX = locationX + viewWidth;
                                                lineStartY = locationY - (viewHeight - viewHeight / 4);

                                                TextView hintTarget = (TextView) getView().findViewById(hintTargetId);

                                                hintTarget.getLocationInWindow(locArray);
                                                locationX = locArray[0];
                                                locationY = locArray[1];
                                                viewWidth = hintTarget.getWidth();
                                                viewHeight = hintTarget.getHeight();
                                                lineEndX = locationX;
                                                lineEndY = locationY - viewHeight;
                                                imageViews[0].setAnimation(null);

                                                hintTarget.setEnabled(false);
                                                hintAnswered = true;
                                                setOptionsEnabled(true);
                                                correctCount++;
                                                imageViews[0].setEnabled(false);
                                                imageViews[0].setClickable(false);
                                                matchList.addView(new LineView(activity));

                                                hintTarget.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                                                imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                                                hintTarget.setTextColor(activity.getResources().getColor(R.color.white));

                                                startTimer();
                                                hintActive = false;
                                            } else {
                                                hintPresenter = hintBuilder.build();
                                                hintPresenter.show();
                                            }
                                        }
                                    };
                                    hintPresenter = hintBuilder.build();
                                    hintPresenter.show();
                                    hintActive = true;
                                } else {
                                    startTimer();
                                }
                            }
                        }
                    }

                    @Override
                    public final void onError() {
                        imageResponded = true;
                        if (!errorShown) {
                            showErrorDialog();
                        }
                    }
                };
            }
            // Picasso delivers callbacks on the main thread, so the shared counters and flags are
            // only touched there.
            request.into(imageView, callback);
            // One delayed check is posted for each image bound. All of them read the shared
            // imageResponded flag, and showErrorDialog's guard stops a repeat dialog.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public final void run() {
                    // Cancels the image requests when none has completed within two seconds.
                    Log.d("Handler", "Running Handler");
                    if (!imageResponded) {
                        // Drops every pending request of this round before the dialog offers a
                        // retry.
                        Picasso.get().cancelTag("ImageMatchGametag");
                        showErrorDialog();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Shows a non-cancellable dialog with two exits. OK finishes the activity. Retry calls
     * loadImages again when the network is up or the "complete" preference is set, and otherwise
     * shows this dialog again.
     */
    private void showErrorDialog() {
        if (!errorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView title = new TextView(activity);
            title.setText("HEY !");
            title.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            builder.setCustomTitle(title);
            builder.setMessage(labels.get("msgInternetErrorAlert"));
            builder.setCancelable(false);
            builder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cleared before leaving so the guard does not hold a stale value.
                    errorShown = false;
                    activity.finish();
                }
            });
            builder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    errorShown = false;
                    // Same availability test as loadImages and the loader.
                    if (ViewUtils.isNetworkAvailable(activity)) {
                        loadImages();
                    } else if (preferences.getBoolean("complete", false)) {
                        loadImages();
                    } else {
                        showErrorDialog();
                    }
                }
            });
            AlertDialog alert = null;
            // No dialog is shown on a finishing activity, but errorShown is still set below, so
            // image callbacks stay blocked.
            if (!activity.isFinishing()) {
                alert = builder.show();
            }
            errorShown = true;
            if (alert != null) {
                // Looks up the built-in message view to centre its text.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                if (!activity.isFinishing()) {
                    alert.show();
                }
            }
        }
    }

    /**
     * Ticks run on the Timer's own thread, the first after 500 ms and then every second. Each tick
     * posts to the UI thread to show elapsedSeconds and add one. Ticks while paused are skipped,
     * so paused time is not counted: starting from 1, three unpaused ticks show 1, 2, 3 and leave
     * 4.
     */
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                if (!paused) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                timeView.setText("" + elapsedSeconds);
                                elapsedSeconds++;
                            }
                        });
                    }
                }
            }
        }, 500, 1000);
    }

    /**
     * With enabled true, each option whose question at the same index is unmatched gets a new
     * OptionClickListener, which also makes it clickable, and matched ones stay off. If
     * hintAnswered is set, every option is turned off instead and the flag cleared. With false,
     * all options are turned off.
     */
    private void setOptionsEnabled(boolean enabled) {
        if (enabled) {
            for (int i = 0; i < optionViews.length; i++) {
                if (!questions.get(i).matched && !hintAnswered) {
                    optionViews[i].setEnabled(true);
                    optionViews[i].setOnClickListener(new OptionClickListener());
                } else {
                    optionViews[i].setEnabled(false);
                    optionViews[i].setClickable(false);
                }
            }
            hintAnswered = false;
        } else {
            for (int i = 0; i < optionViews.length; i++) {
                optionViews[i].setEnabled(false);
                optionViews[i].setClickable(false);
            }
        }
    }

    /**
     * Selects an image: it enables unmatched options, highlights the tapped image yellow, and
     * records its name, index and id. A different image highlighted earlier gets its border back,
     * so tapping image1 then image2 resets image1. After a match previousClickedId is 0, and the
     * next tap only records itself.
     */
    final class ImageClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            imageSelected = true;
            // Puts LineView into the mode that draws and stores the current line, ready for the
            // next match.
            showingLines = false;
            setOptionsEnabled(imageSelected);
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
            for (int i = 0; i < imageViews.length; i++) {
                if (view.getId() == imageViews[i].getId()) {
                    // selectedImageName holds the image name, not the word; the word is looked up
                    // from it when an option is tapped.
                    selectedImageName = imageNames.get(i);
                    selectedIndex = i;
                    clickedId = view.getId();
                    break;
                }
            }
            // A repeat tap on the same image leaves the highlight and previousClickedId unchanged.
            if (previousClickedId != 0) {
                if (previousClickedId != clickedId) {
                    if (!justMatched) {
                        for (int i = 0; i < imageViews.length; i++) {
                            if (previousClickedId == imageViews[i].getId()) {
                                imageViews[i].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                                break;
                            }

                        }
                        previousClickedId = clickedId;
                    }
                }
            } else {
                previousClickedId = clickedId;
            }
            // Cleared on every tap, so it only affects the first tap after a match.
            justMatched = false;
        }
    }

    /**
     * This needs selectedImageName from an earlier image tap or hint. The tapped option's text must
     * equal the word of the question whose imageName matches. When a word appears twice, the first
     * question in the list wins, both here and when marking it matched.
     */
    final class OptionClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            int[] locArray = new int[2];
            String answer = null;
            for (int i = 0; i < questions.size(); i++) {
                Question2 question = questions.get(i);
                if (selectedImageName.equals(question.imageName)) {
                    answer = question.word;
                    break;
                }
            }

            int clickedOption = 0;
            String clickedAnswer = null;
            // Maps the tapped view to its index, which is the shuffled question slot it shows.
            for (int i = 0; i < optionViews.length; i++) {
                if (view.getId() == optionViews[i].getId()) {
                    clickedAnswer = optionViews[i].getText().toString();
                    clickedOption = i;
                    break;
                }
            }
            System.out.println("answer: " + answer + "  clickedAnswer: " + clickedAnswer);

            if (clickedAnswer.equals(answer)) {

                // Same geometry as the walkthrough: the line starts at the image's right edge,
                // three quarters of the image's height above its top, and ends at the option's
                // left edge, one option height above its top.
                imageViews[selectedIndex].getLocationInWindow(locArray);
                locationX = locArray[0];
                locationY = locArray[1];
                viewWidth = imageViews[selectedIndex].getWidth();
                viewHeight = imageViews[selectedIndex].getHeight();
                lineStartX = locationX + viewWidth;
                lineStartY = locationY - (viewHeight - viewHeight / 4);

                optionViews[clickedOption].getLocationInWindow(locArray);
                locationX = locArray[0];
                locationY = locArray[1];
                viewWidth = optionViews[clickedOption].getWidth();
                viewHeight = optionViews[clickedOption].getHeight();
                lineEndX = locationX;
                lineEndY = locationY - viewHeight;

                // The LineView added below draws this segment and appends it to lines.
                showingLines = false;
                imageViews[selectedIndex].setAnimation(null);

                // Only the matched option and image are turned off here; the rest follow in
                // setOptionsEnabled below.
                optionViews[clickedOption].setEnabled(false);
                imageViews[selectedIndex].setEnabled(false);
                imageViews[selectedIndex].setClickable(false);
                matchList.addView(new LineView(activity));
                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }

                optionViews[clickedOption].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                imageViews[selectedIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                optionViews[clickedOption].setTextColor(activity.getResources().getColor(R.color.white));

                // Marks matched by word rather than by image, so setOptionsEnabled keeps this
                // option off from now on.
                for (int i = 0; i < questions.size(); i++) {
                    Question2 question = questions.get(i);
                    if (clickedAnswer.equals(question.word)) {
                        question.matched = true;
                        break;
                    }
                }

                totalAttempts++;
                correctCount++;
                imageSelected = false;
                // Clears the selection and turns every option off until the next image tap.
                setOptionsEnabled(imageSelected);
                justMatched = true;
                // With previousClickedId at 0, the next image tap skips the border reset and
                // leaves this green pair as it is.
                previousClickedId = 0;
                // The shown score is read back from ScoreCounter after each attempt and rounded.
                scoreCounter.addCorrect(correctCount);
                scoreView.setText("" + Math.round(scoreCounter.score));
            } else {
                // A wrong option flashes red for 100 ms and then returns to its border. The image
                // stays selected, so another option can be tried.
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                    }
                }, 100);
                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                totalAttempts++;
                scoreCounter.addWrong();
                scoreView.setText("" + Math.round(scoreCounter.score));
                // Both counters rise on a miss, while totalAttempts also rises on a hit.
                wrongAttempts++;
                wrongAttemptsView.setText("" + wrongAttempts);
            }

            // Checked after every option tap. One second later the timer is stopped and its count
            // saved as totalTime, which stays 0 if it never started. The score card then starts
            // with the round's totals and sound choice, and finished lets this happen only once.
            if (correctCount == totalQuestions) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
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
                        intent.putExtra("wrongAttempts", wrongAttempts);
                        intent.putExtra("totalAttempts", totalAttempts);
                        intent.putExtra("praticular_game_sound_set", soundOn);
                        intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
                        intent.putExtra("selGame", gameId);

                        if (!finished) {
                            finished = true;
                            activity.finish();
                            ImageMatchFragment2.this.startActivity(intent);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * One drawn match line in window coordinates.
     */
    final class LineSegment {
        float startX, startY, endX, endY;
    }

    /**
     * Each correct match adds one LineView over matchList; every instance draws from the shared
     * line fields and the lines list.
     */
    final class LineView extends View {
        Paint paint = new Paint();

        public LineView(Context context) {
            super(context);
            // Green stroke, 10 pixels wide.
            paint.setColor(Color.parseColor("#009E63"));
            paint.setStrokeWidth(10);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            // Appending mode replays stored segments, draws the current line, and then stores it,
            // so each pass in this mode adds one entry to lines.
            if (!showingLines) {
                super.onDraw(canvas);
                for (int i = 0; i < lines.size(); i++) {
                    drawnStartX = lines.get(i).startX;
                    drawnStartY = lines.get(i).startY;
                    drawnEndX = lines.get(i).endX;
                    drawnEndY = lines.get(i).endY;
                    System.out.println(" coodinates :" + lineStartX + " " + lineStartY + " " + lineEndX + " " + lineEndY);
                    canvas.drawLine(drawnStartX, drawnStartY, drawnEndX, drawnEndY, paint);
                }
                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
                currentLine = new LineSegment();
                currentLine.startX = lineStartX;
                currentLine.startY = lineStartY;
                currentLine.endX = lineEndX;
                currentLine.endY = lineEndY;
                lines.add(currentLine);
            } else {
                for (int i = 0; i < lines.size(); i++) {
                    lineStartX = lines.get(i).startX;
                    lineStartY = lines.get(i).startY;
                    lineEndX = lines.get(i).endX;
                    lineEndY = lines.get(i).endY;
                    System.out.println(" coodinates :" + lineStartX + " " + lineStartY + " " + lineEndX + " " + lineEndY);
                    canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
                }
            }
        }
    }

    /**
     * Fetches questions off the UI thread behind a cancellable loading dialog, then starts image
     * loading back on the UI thread.
     */
    final class QuestionLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... params) {
            try {
                GameUtils.init(activity);
                // Asks for as many questions as there are option views. lowerLimit, upperLimit and
                // categoriesQuery must be set before execute, as onActivityCreated does.
                questions = GameUtils.getMatchQuestions(lowerLimit, upperLimit, activity, optionViews.length, categoriesQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed first so that both the alert below and the error dialog appear without it.
            progressDialog.dismiss();
            // A load that threw leaves questions null: the player is told, and no game is built.
            if (questions == null) {
                ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
                return;
            }
            // Same test as loadImages: a network, or the "complete" preference, before any image
            // request.
            if (ViewUtils.isNetworkAvailable(activity)) {
                loadImages();
            } else if (preferences.getBoolean("complete", false)) {
                loadImages();
            } else {
                showErrorDialog();
            }
        }

        @Override
        protected final void onPreExecute() {
            // Created here, inside execute, so it exists before onActivityCreated attaches its
            // cancel listener.
            progressDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }
    }
}
