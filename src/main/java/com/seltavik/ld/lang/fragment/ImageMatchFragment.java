/*
 * Runs a timed game in which five pictures must each be linked to one of six words, and reports
 * the result to MatchScoreCardActivity. onActivityCreated reads intent extras and preferences,
 * then starts DataLoadTask, which fetches the questions in the background and hands off to
 * loadQuestionImages. Picasso loads each picture from the local voice folder or remote storage;
 * when the fifth succeeds, the questions are shuffled, the options are filled, and either a
 * one-time guided hint or the countdown begins. During play, ImageClickListener records the tapped
 * picture and AnswerClickListener checks the tapped word; each correct match stores endpoint
 * coordinates in shared fields that a new LineView turns into a stored green segment. The round
 * ends when the countdown reaches zero or answeredCount reaches totalQuestions, and the finishing
 * flag lets only the first of these launch the score card.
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

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment holding all game state in fields shared by its inner listener and view classes; those
 * classes read and write these fields directly rather than passing values.
 */
public final class ImageMatchFragment extends Fragment {
    /**
     * Set after a correct match and cleared by the next picture tap; while set, a tap on another
     * picture does not reset the previously highlighted one, which has already turned green.
     */
    private boolean answerLocked = false;
    /**
     * Comma-separated, quoted, upper-cased category names handed to GameUtils.getMatchQuestions,
     * e.g. ["animals","food"] gives 'ANIMALS','FOOD'; an empty selection leaves it empty.
     */
    private StringBuffer categoriesQuery = null;
    private ArrayList<String> selectedCategories = null;
    private int   displayStep = 1;
    /**
     * Keeps showErrorDialog to one dialog at a time, and stops load callbacks that arrive after an
     * error from counting toward the game start.
     */
    private boolean errorShown = false;
    /**
     * Not changed anywhere in this class; the resume button only restores play while it equals 1.
     */
    private int  gameState = 1;
    /**
     * Layout id of the option that holds the word for the first picture during the guided hint;
     * the hint listener uses it to recognise the second dismissal.
     */
    int hintTargetId = 0;
    private boolean  hintShown = false;
    /**
     * Seconds still to show on the countdown; the timer task decrements it once per unpaused tick.
     */
    private int  leftTime;
    private Timer  timer;
    private TextView wrongAttemptsView;
    private int totalTime;
    private TextView  timeView , scoreView;
    /**
     * True from a picture tap until a correct match; passed to setOptionsEnabled so words can only
     * be tapped while a picture is selected.
     */
    private  boolean imageSelected =false;
    private Button resumeButton;
    private int totalQuestions = 0;
    Activity activity;
    int answeredCount = 0;
    /**
     * Set in onPause and cleared by the resume button or the hint path; while it is true, the
     * timer task skips its tick, so time stands still.
     */
    private boolean paused = false;
    private int wrongAttempts = 0;
    private int totalAttempts = 0;
    private SoundPlayer soundPlayer;
    private AlertDialog alertDialog;
    private SharedPreferences preferences;
    /**
     * Index into images of the last tapped picture; AnswerClickListener uses it to place the start
     * of the line.
     */
    private int selectedIndex;
    ArrayList<Question2> questions=null;
    /**
     * Every segment drawn so far; each LineView redraws the whole list, so earlier matches stay
     * visible.
     */
    private ArrayList<LineSegment> lines;
    String selectedImageName;
    private int selectedViewId;
    /**
     * When false, the next LineView draw appends the pending start/end fields as a new segment;
     * when true, the draw only replays stored segments. Picture taps and correct answers set it to
     * false, and the resume button sets it to true.
     */
    private boolean drawingLines = false;
    /**
     * Endpoints of the line for the latest match, in window coordinates; listeners write them just
     * before adding a LineView, which reads them in onDraw.
     */
    float startX, startY, endX, endY;
    private float segmentStartX, segmentStartY, segmentEndX, segmentEndY ;
    private  Button soundButton;
    private Animation zoomOutAnimation;
    /**
     * The first onResume follows creation rather than a return from the background, so it must not
     * show the pause overlay.
     */
    private boolean skipFirstResume = true;
    private boolean gameSoundOn = true;

    private LineSegment currentLine;
    private String voicePath;
    /**
     * Id of the currently highlighted picture, or 0 when none is highlighted or a match has just
     * been made.
     */
    private int  previousViewId;
    private ProgressDialog progressDialog;
    int viewWidth, viewHeight, locationY, locationX;
    private ScoreCounter scoreCounter;
    private int level;
    /**
     * Bounds passed to getMatchQuestions, chosen from resources by level; both are 0 when no level
     * was selected.
     */
    private int lowerLimit=0;
    private int upperLimit=0;
    private int selectedGame=0;
    /**
     * Number of pictures that have loaded successfully in the current attempt; reset at the start
     * of loadQuestionImages.
     */
    private int loadedImageCount = 0;
    private SharedPreferences.Editor preferencesEditor;
    private DataLoadTask dataLoadTask = null;
    /**
     * True while the guided hint is on screen; onResume uses it to skip the pause overlay, and the
     * hint listener clears it when the countdown starts.
     */
    boolean hintActive=false;
    /**
     * True only between the hint's answer and the next setOptionsEnabled(true) call, which it
     * turns into a call that disables all options.
     */
    boolean hintAnswered = false;
    GuideView hintPopup;
    GuideView.Builder hintBuilder;
    TextView hintTextView;
    TextView [] options;
    HashMap<String, String> labels;
    RelativeLayout matchList;
    ImageView [] images;
    public static boolean imageGameActive;
    private ImageView transparentView;
    // Set once any image load has responded, so the timeout handler does not report an error
    private boolean imageResponded = false;
    /**
     * Image names in the same order as images, so imageNames.get(i) names the picture in
     * images[i].
     */
    ArrayList<String> imageNames;


    /**
     * The activity field is already set here because onAttach runs before onCreateView.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_match_image_game,
                            container, false);
        preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                            Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        return mainView;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        labels = ActionBarHomeActivity.getLabels();
        // Writes a flag to shared preferences; this class does not read it back.
        preferencesEditor.putBoolean("FROM_IMAGE_MATCH_CHALLENGE",true).apply();

        // There are five pictures but six options, so one word shown has no picture to match.
        images =new ImageView[5];
        options = new TextView[6];
        imageNames = new ArrayList<String>();
        int[] imageIds = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};

        matchList=(RelativeLayout)getView().findViewById(R.id.match_list);
        transparentView = (ImageView)getView().findViewById(R.id.iv_transparent);
        for (int r=0;r<imageIds.length;r++) {
            images[r]=(ImageView)getView().findViewById(imageIds[r]);
        }

        options[0]=(TextView)getView().findViewById(R.id.tv_option_a);
        options[1]=(TextView)getView().findViewById(R.id.tv_option_b);
        options[2]=(TextView)getView().findViewById(R.id.tv_option_c);
        options[3]=(TextView)getView().findViewById(R.id.tv_option_d);
        options[4]=(TextView)getView().findViewById(R.id.tv_option_e);
        options[5]=(TextView)getView().findViewById(R.id.tv_option_f);

        wrongAttemptsView = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsView.setText(wrongAttempts + "");
        timeView = (TextView) getView().findViewById(R.id.tv_time);
        scoreView = (TextView) getView().findViewById(R.id.tv_score);
        scoreView.setText("0");
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        zoomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoomout);
        resumeButton.setText(labels.get("lblResume"));

        // Lets a long word scroll inside its option box instead of being cut off.
        for (int i = 0; i < options.length; i++) {
            (options[i]).setMovementMethod(new ScrollingMovementMethod());
        }


        // Not used by the game itself; it is only passed back to the score card, with 10 as the
        // default.
        selectedGame = activity.getIntent().getIntExtra("selGame", 10);
        lines = new ArrayList<LineSegment>();
        selectedCategories = new ArrayList<String>();
        GameUtils.init(activity);

        selectedCategories = GameUtils.getSelectedCategories();

        // Quotes every name and adds a comma after all but the last, producing the list format
        // shown on categoriesQuery.
        categoriesQuery = new StringBuffer();
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (i != selectedCategories.size() - 1)
                categoriesQuery.append("\'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "\'" + ",");
            else
                categoriesQuery.append("\'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "\'");
        }
        totalQuestions = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
        // Pictures are looked up under the extraction path plus "voice/"; if no path was stored,
        // the result is the relative path "voice/".
        voicePath = preferences.getString("extractionPath", "") + "voice/";

        // Level 1 and any unrecognised level use the easy bounds, level 2 uses the hard bounds,
        // and the no-level resource value sets both bounds to 0.
        if (level == 1) {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit =  activity.getResources().getInteger(R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit =  activity.getResources().getInteger(R.integer.hard_upper_limit);
        }else if(level == activity.getResources().getInteger(R.integer.no_level_selected)){
            lowerLimit = 0;
            upperLimit =  0;
        } else {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit =  activity.getResources().getInteger(R.integer.easy_upper_limit);
        }

        scoreCounter = new ScoreCounter();

        soundPlayer = new SoundPlayer(getContext());
        dataLoadTask = new DataLoadTask();
        // AsyncTask.execute runs onPreExecute on this thread before returning, so progressDialog
        // already exists when its cancel listener is set on the next statement.
        dataLoadTask.execute();

        // Cancelling the loading dialog stops the background load and closes the whole screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dataLoadTask.cancel(true);
                activity.finish();
            }
        });

        // Removes the pause overlay; play only resumes when gameState is 1. drawingLines becomes
        // true so that redraws replay old lines without adding a new segment, and words become
        // tappable only if a picture was already selected.
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                transparentView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                if (gameState == 1) {
                    paused = false;
                    drawingLines = true;
                    setOptionsEnabled(imageSelected);
                    ViewUtils.enableViews(matchList);
                }
            }
        });

        // The stored sound setting is the default; the score-card case below can override it.
        if (preferences.getBoolean("sp_set_game_sound", true)) {
            gameSoundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            gameSoundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When returning from the score card, the sound choice carried in the intent takes
        // precedence, and the flag is cleared so later starts use the stored setting again.
        if (preferences.getBoolean("activity_call_by_scorecard", false)) {
            preferencesEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                gameSoundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                gameSoundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // The toggle changes sound for this session only; it does not write to preferences, but it
        // is passed to the score card in the intent.
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (gameSoundOn) {
                    gameSoundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    gameSoundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);

                }
            }
        });

    }


    /**
     * Loads the pictures for questions 0 to 4 before any shuffle, so images[i] shows
     * questions.get(i). The question list must hold at least six entries, because the option loop
     * reads six. Each successful load increments loadedImageCount, and the fifth success sets up
     * the round.
     */
    private void loadQuestionImages() {
        loadedImageCount = 0;
        for (int i = 0; i < images.length; i++) {
            // Loading goes ahead only with a network connection or when the stored "complete" flag
            // is true; otherwise an error dialog is shown and the loop stops.
            if (ViewUtils.isNetworkAvailable(activity) || preferences.getBoolean("complete", false)) {
                final Question2 question = questions.get(i);
                System.out.println(question.imageName);
                imageNames.add(question.imageName);
                images[i].setOnClickListener(new ImageClickListener());
                // A picture present in the local voice folder is used first; otherwise it is
                // fetched from remote storage.
                File file = new File(voicePath + question.imageName);
                if (file.exists()) {
                    Picasso.get().load(file).tag("ImageMatchGametag").into(images[i], new Callback() {
                        @Override
                        public void onSuccess() {
                        	// After an error dialog has appeared, late successes are ignored, so
                        	// the game does not start behind the dialog.
                        	if(!errorShown) {
                                loadedImageCount++;
                                imageResponded = true;
                                // Only the success that brings the count to five passes this check
                                // and builds the round.
                                if (loadedImageCount >= images.length) {
                                    System.out.println(" timer start count ");
                                    // Shuffling happens only once all five images have responded.
                                    // options[i] then shows questions.get(i).word, so from here
                                    // on option index and question index match, and
                                    // setOptionsEnabled depends on that.
                                    Collections.shuffle(questions);
                                    for (int i = 0; i < options.length; i++) {

                                        Question2 optionQuestion = questions.get(i);
                                        options[i].setText(optionQuestion.word);

                                    }
                                    // The round lasts 50 seconds: the timer shows 50 down to 1 and
                                    // ends on the following tick.
                                    totalTime = 50;
                                    leftTime = totalTime;

                                    // The preference defaults to true and is set false right away,
                                    // so the guided hint runs once until preferences are cleared.
                                    // In that case the countdown is started by HintClickListener
                                    // after the hint finishes, not here.
                                    if (preferences.getBoolean("HINT_CALL_FOR_IMAGE_MATCH_CHALLENGE", true)) {
                                        preferencesEditor.putBoolean("HINT_CALL_FOR_IMAGE_MATCH_CHALLENGE", false).apply();

                                        hintBuilder = new GuideView.Builder(activity);
                                        hintBuilder.title = labels.get("lblImageHintFirst");
                                        hintBuilder.gravity = GuideView.Gravity.center;
                                        hintBuilder.dismissType = GuideView.DismissType.outside;
                                        hintBuilder.targetView = images[0];
                                        hintBuilder.guideListener = new HintClickListener();
                                        hintPopup = hintBuilder.build();
                                        hintPopup.show();
                                        hintActive = true;
                                    } else {
                                        startCountdown();

                                    }
                                }
                            }

                        }

                        @Override
                        public void onError() {
                        	if(!errorShown) {
                                imageResponded = true;
                            }
                            showErrorDialog();

                        }
                    });
                } else {
                    // Spaces in the image name are encoded as %20 to form a valid URL; the shared
                    // tag lets the timeout cancel every pending load together.
                    Picasso.get().load("https://storage.googleapis.com/example_bucket/" + question.imageName.replaceAll(" ", "%20")).
                            tag("ImageMatchGametag").into(images[i], new Callback() {
                        @Override
                        public void onSuccess() {
                            if(!errorShown) {
                                loadedImageCount++;
                                imageResponded = true;
                                if (loadedImageCount >= images.length) {
                                    System.out.println(" timer start count ");
                                    Collections.shuffle(questions);
                                    for (int i = 0; i < options.length; i++) {

                                        Question2 optionQuestion = questions.get(i);
                                        options[i].setText(optionQuestion.word);

                                    }
                                    totalTime = 50;
                                    leftTime = totalTime;

                                    if (preferences.getBoolean("HINT_CALL_FOR_IMAGE_MATCH_CHALLENGE", true)) {
                                        preferencesEditor.putBoolean("HINT_CALL_FOR_IMAGE_MATCH_CHALLENGE", false).apply();

                                        hintBuilder = new GuideView.Builder(activity);
                                        hintBuilder.title = labels.get("lblImageHintFirst");
                                        hintBuilder.gravity = GuideView.Gravity.center;
                                        hintBuilder.dismissType = GuideView.DismissType.outside;
                                        hintBuilder.targetView = images[0];
                                        hintBuilder.guideListener = new HintClickListener();
                                        hintPopup = hintBuilder.build();
                                        hintPopup.show();
                                        hintActive = true;
                                    } else {
                                        startCountdown();

                                    }
                                }
                            }

                        }

                        @Override
                        public void onError() {
                            imageResponded = true;
                        	if(!errorShown) {
                                showErrorDialog();
                            }
                        }
                    });
                }

                // Cancel the loads and report an error if no image has responded within two seconds
                Handler handler = new Handler();
                // One check is posted for each of the five pictures; if any of them runs before
                // any load has responded, all tagged loads are cancelled, and showErrorDialog's
                // guard limits this to one dialog.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d("Handler", "Running Handler");
                        if (!imageResponded) {
                            Picasso.get().cancelTag("ImageMatchGametag");
                            showErrorDialog();
                        }
                    }
                }, 2000L);

            } else {
                showErrorDialog();
                return;
            }

        }
    }

    /**
     * Shows a non-cancelable dialog with two choices: OK closes the activity, while Retry checks
     * connectivity again and reruns loadQuestionImages or shows the dialog again. errorShown is
     * set once the dialog is up and cleared by either button.
     */
    private void showErrorDialog(){
    	if(!errorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            TextView title = new TextView(activity);
            title.setText("HEY !");
            title.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            alert.setCustomTitle(title);
            alert.setMessage(labels.get("msgInternetErrorAlert"));
            alert.setCancelable(false);
            alert.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    errorShown = false;
                    activity.finish();
                }
            });
            alert.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    errorShown = false;
                    if (ViewUtils.isNetworkAvailable(activity) || preferences.getBoolean("complete", false)) {
                        loadQuestionImages();
                    } else {
                        showErrorDialog();

                    }
                }
            });
            if(!activity.isFinishing()){
                alertDialog = alert.show();
            }


            errorShown = true;
            if (alertDialog != null) {
                // The message view can only be found after show() has created the dialog's
                // content, which is why it is centred here and not on the builder.
                TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
    
                if(!activity.isFinishing()){
                	alertDialog.show();
                }

            }
        }
    }

    	/**
    	 * Shared by the timeout path and the all-answered path so that only the first of them
    	 * finishes the activity and opens the score card.
    	 */
    	private boolean finishing = false;
    	/**
    	 * A Timer thread ticks every 1000 ms after a 500 ms delay, and each tick's work is posted
    	 * to the UI thread because it touches views. Each tick shows leftTime and then decrements
    	 * it; a tick that finds leftTime at 0 ends the round. For example, 50 is shown first and 1
    	 * last, after about 50 seconds.
    	 */
    	private void startCountdown() {

    		timer = new Timer();
    		timer.scheduleAtFixedRate(new TimerTask() {

    			@Override
    			public void run() {

    				// A paused tick does nothing, so leftTime holds its value until play resumes.
    				if (!paused) {
    					if (activity != null) {

    						activity.runOnUiThread(new Runnable() {

    							@Override
    							public void run() {
    								try {
    									if (leftTime > 0) {
    										timeView.setText(leftTime
    												+ "");
    										leftTime--;

    										if (gameSoundOn
    												&& leftTime < 10) {
    											soundPlayer.play(R.raw.clock_sound);

    										}
    									} else {
    										// When time runs out, every question is counted as
    										// answered before the stats are sent.
    										answeredCount = totalQuestions;
    										if (timer != null)
    											timer.cancel();
    										int finalScore = Math.round(scoreCounter.score);

    										Intent statsIntent = new Intent(
    												activity,
    												MatchScoreCardActivity.class);
    										statsIntent.putExtra(
    												"totalQuestions",
    												totalQuestions);
    										statsIntent.putExtra(
    												"totalTime",
    												totalTime);
    										statsIntent.putExtra(
    												"leftTime",
    												leftTime);
    										statsIntent.putExtra(
    												"score",
    												finalScore);
    										statsIntent.putExtra(
    												"wrongAttempts",
    												wrongAttempts);
    										statsIntent.putExtra(
    												"totalAttempts",
    												totalAttempts);
    										statsIntent.putExtra(
    												"praticular_game_sound_set",
    												gameSoundOn);
    										statsIntent
    										.putExtra(
    												"level",
    												level);
    										statsIntent
    										.putExtra(
    												"selCategory",
    												activity.getIntent()
    												.getIntExtra(
    														"selCategory",
    														0));
    										statsIntent
    										.putExtra(
    												"selGame",
    												selectedGame);

    										// This stops the all-answered path from also opening
    										// the score card if it has not run yet.
    										if (!finishing) {
    											finishing = true;
    											activity.finish();
    											startActivity(statsIntent);
    										}

    									}
    								} catch (Exception e) {
    									e.printStackTrace();
    								}
    							}
    						});

    					}
    				}
    			}
    		}, 500, 1000);
    	}

		/**
		 * With enabled true, each option whose question is not yet matched becomes tappable,
		 * unless hintAnswered is set; in that case all six are disabled and the flag is cleared,
		 * so it affects only one call. With enabled false, all options are disabled.
		 */
		private void setOptionsEnabled(boolean enabled) {
			if (enabled) {

				for (int i = 0; i < options.length; i++) {
					if (!questions.get(i).matched
							&& !hintAnswered) {
						options[i].setEnabled(true);
						options[i]
								.setOnClickListener(new AnswerClickListener());
					} else {
						options[i].setEnabled(false);
						options[i].setClickable(false);
					}
				}
				hintAnswered = false;
			} else {
				for (int i = 0; i < options.length; i++) {
					options[i].setEnabled(false);
					options[i].setClickable(false);
				}
			}
		}

		@Override
		public final void onAttach(final Context context) {
			super.onAttach(context);
			// The host activity is kept for resources, preferences, intent extras and UI-thread
			// posting throughout the class.
			activity = (Activity) context;
		}

		@Override
		public final void onResume() {
			// Every resume after the first shows the transparent overlay and resume button and
			// disables the list, so the player must tap Resume to continue.
			if (skipFirstResume)
				skipFirstResume = false;
			else {

				transparentView.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
				ViewUtils.disableViews(matchList);
			}
			// While the guided hint is showing, the overlay is removed at once and input is
			// restored, because the hint popup controls interaction.
			if(hintActive){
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
			// The timer keeps running while paused but its ticks do nothing; only onDestroy
			// cancels it.
			paused = true;
		}

		@Override
		public final void onDestroy() {
			super.onDestroy();
			// Cancelling the timer stops further ticks from posting work to an activity that is
			// gone.
			if (timer != null) {
				timer.cancel();
			}

		}

		@Override
		public final void onStart() {
			ViewUtils.enableViews(matchList);
			super.onStart();

		}


		/**
		 * Runs the two-step guided hint. Dismissing the popup on the first picture marks its
		 * question matched and moves the guide to the option holding its word. Dismissing it on
		 * that option draws the line, locks both views and starts the countdown.
		 */
		final class HintClickListener implements GuideView.GuideListener {

			@Override
			public void onDismiss(View view) {
				if (view.getId() == R.id.image1) {

					hintBuilder.title = labels
									.get("lblHintSecond");

					images[0].setBackgroundDrawable(activity.getResources()
							.getDrawable(
									R.drawable.custom_bg_yellow));

					// The hint always uses the first picture, so its name is taken from index 0.
					selectedImageName = imageNames.get(0);


					String  answer = null;
					View hintViewSelect = null;
					for (int i = 0; i < questions.size(); i++) {
						Question2 question = questions.get(i);
						if (selectedImageName.equals(question.imageName)) {
							answer = question.word;
							question.matched = true;


							break;
						}
					}
					// The option is found by comparing displayed text with the expected word; if
					// none matches, hintViewSelect stays null.
					for (int j = 0; j < options.length; j++) {

						if (options[j].getText().toString()
								.equals(answer)) {
							hintViewSelect = options[j];
							int   hintViewId =   R.id.tv_option_a;
							// Converts the option index into its layout id so a later dismissal
							// can be recognised through view.getId().
							switch (j) {
								case 0:
									hintViewId = R.id.tv_option_a;
									break;
								case 1:
									hintViewId = R.id.tv_option_b;
									break;
								case 2:
									hintViewId = R.id.tv_option_c;
									break;
								case 3:
									hintViewId = R.id.tv_option_d;
									break;
								case 4:
									hintViewId = R.id.tv_option_e;
									break;
								case 5:
									hintViewId = R.id.tv_option_f;
									break;

							}
							hintTargetId  = hintViewId;
							break;
						}
					}
					hintBuilder.targetView = hintViewSelect;
					hintBuilder.build();
				} else if (view.getId() == hintTargetId) {

					// Uses the same geometry as a correct answer. The line starts at the picture's
					// right edge, three quarters of its height above its top, and ends at the
					// option's left edge, one full height above its top. For example, a picture at
					// y=400 with height 120 gives startY = 400 - (120 - 30) = 310.
					int[] points = new int[2];
					images[0].getLocationInWindow(points);
					locationX = points[0];
					locationY = points[1];

					viewWidth = images[0].getWidth();
					viewHeight = images[0].getHeight();

					startX = locationX + viewWidth;
					startY = locationY - (viewHeight - viewHeight / 4);


					hintTextView = (TextView) getView().findViewById(hintTargetId);
					hintTextView.getLocationInWindow(points);
					locationX = points[0];
					locationY = points[1];

					viewWidth = hintTextView.getWidth();
					viewHeight = hintTextView.getHeight();

					endX = locationX;
					endY = locationY - (viewHeight);

					images[0].setAnimation(null);

					hintTextView.setEnabled(false);
					// hintAnswered makes the following setOptionsEnabled(true) disable all options
					// until a picture is tapped.
					hintAnswered = true;
					setOptionsEnabled(true);
					answeredCount++;
					images[0].setEnabled(false);
					images[0].setClickable(false);
					// drawingLines is still false here, so the new view's first draw stores this
					// hint line as a segment.
					matchList.addView(new LineView(activity));

					hintTextView
							.setBackgroundDrawable(activity
									.getResources()
									.getDrawable(
											R.drawable.custom_bg_green));
					images[0].setBackgroundDrawable(activity.getResources()
							.getDrawable(
									R.drawable.custom_bg_green));
					hintTextView
							.setTextColor(activity.getResources()
									.getColor(R.color.white));
					// The timer for a first-time player starts only here, after both hint steps.
					startCountdown();
					hintActive = false;
					return;

				}
				// Reached after the first step; it shows a new popup built from the updated
				// builder, which now points at the chosen option.
				hintPopup = hintBuilder.build();
				hintPopup.show();
			}
		}


     /**
      * Each instance added to matchList draws all stored segments. When drawingLines is false, it
      * also draws the pending line and appends it to lines. When drawingLines is true, it only
      * replays the list, writing each segment into the shared start/end fields as it goes.
      */
     final  class  LineView   extends View{

            Paint paint = new Paint();

            public LineView(Context context) {
                super(context);
                // A green stroke 10 pixels wide, matching the green backgrounds given to matched
                // views.
                paint.setColor(Color.parseColor("#009E63"));
                paint.setStrokeWidth(10);
            }

            @Override
            protected void onDraw(Canvas canvas) {

                if (!drawingLines) {
                    super.onDraw(canvas);

                    for (int i = 0; i < lines.size(); i++) {
                        // Separate fields hold the stored segments so the pending start/end values
                        // survive until they are drawn and stored below.
                        segmentStartX = lines.get(i).startX;
                        segmentStartY = lines.get(i).startY;
                        segmentEndX = lines.get(i).endX;
                        segmentEndY = lines.get(i).endY;
                        System.out.println(" coodinates :" + startX + " " + startY + " " + endX + " " + endY);
                        canvas.drawLine(segmentStartX, segmentStartY, segmentEndX, segmentEndY, paint);
                    }
                    canvas.drawLine(startX, startY, endX, endY, paint);
                    currentLine = new LineSegment();
                    currentLine.startX = startX;
                    currentLine.startY = startY;
                    currentLine.endX = endX;
                    currentLine.endY = endY;
                    lines.add(currentLine);
                } else {
                    for (int i = 0; i < lines.size(); i++) {
                        startX = lines.get(i).startX;
                        startY = lines.get(i).startY;
                        endX = lines.get(i).endX;
                        endY = lines.get(i).endY;
                        System.out.println(" coodinates :" + startX + " " + startY + " " + endX + " " + endY);
                        canvas.drawLine(startX, startY, endX, endY, paint);
                    }
                }


            }
        }
        /**
         * Checks a tapped word against the selected picture. It looks up the expected word by
         * selectedImageName, finds the tapped option by view id, and compares the two texts. A
         * correct tap draws a line, locks both views and adds to the score; a wrong tap flashes
         * red and counts as a miss.
         */
        final class AnswerClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				String answer = null;
				String clickedAnswer = null;
				int position = 0;
				for (int i = 0; i < questions.size(); i++) {
					Question2 question = questions.get(i);
					// selectedImageName is the image name of the last tapped image. If no question
					// has that name, answer stays null and the tap counts as wrong.
					if (selectedImageName.equals(question.imageName)) {
						answer = question.word;
						break;
					}
				}
				// This listener is attached only to option views, so one of the six ids matches
				// and clickedAnswer is set.
				for (int j = 0; j < options.length; j++) {
					if (v.getId() == options[j].getId()) {
						clickedAnswer = options[j].getText().toString();
						position = j;
						break;
					}
				}
				System.out.println("answer: " + answer
						+ "  clickedAnswer: " + clickedAnswer);
				if (clickedAnswer.equals(answer)) {

					// The line runs from the selected picture's right edge to the tapped option's
					// left edge, using the same vertical offsets as the hint path.
					int[] points = new int[2];
					images[selectedIndex].
							getLocationInWindow(points);
					locationX = points[0];
					locationY = points[1];
					viewWidth = images[selectedIndex].
							getWidth();
					viewHeight = images[selectedIndex].
							getHeight();
					startX = locationX + viewWidth;
					startY = (locationY - (viewHeight - viewHeight / 4));

					options[position].getLocationInWindow(points);
					locationX = points[0];
					locationY = points[1];

					viewWidth = options[position].
							getWidth();
					viewHeight = options[position].
							getHeight();
					endX = locationX;
					endY = (locationY - (viewHeight));


					// drawingLines false makes the LineView added below store this match as a new
					// segment.
					drawingLines = false;
					images[selectedIndex].
							setAnimation(null);
					options[position].setEnabled(false);

					images[selectedIndex].
							setEnabled(false);
					images[selectedIndex].
							setClickable(false);

					matchList.addView(new LineView(activity));
					if (gameSoundOn)
						soundPlayer.play(R.raw.right);
					options[position].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
					images[selectedIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
					options[position].setTextColor(activity.getResources().getColor(R.color.white));


					// The question is found by word, so the option whose text was tapped stays
					// disabled in later setOptionsEnabled calls.
					for (int i = 0; i < questions
							.size(); i++) {
						Question2 question = questions.get(i);
						if (clickedAnswer.equals(question.
								word)) {
							question.matched = true;
							break;
						}
					}
					totalAttempts++;
					// Clearing the selection disables all words until another picture is tapped.
					imageSelected = false;
					answeredCount++;
					setOptionsEnabled(imageSelected);
					// The next picture tap must not reset this picture's green background, and
					// previousViewId 0 makes that tap start a fresh selection.
					answerLocked = true;
					previousViewId = 0;
					scoreCounter.addCorrect(answeredCount);
					scoreView.setText(Math.round(scoreCounter
							.score) + "");
				} else {
					// The red background lasts 100 ms before the plain border is restored.
					v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							v.setBackgroundDrawable(activity.getResources()
									.getDrawable(R.drawable.custom_border));
						}
					}, 100);


					if (gameSoundOn)
						soundPlayer.play(R.raw.wrong);
					totalAttempts++;
					scoreCounter.addWrong();
					scoreView.setText(Math.round(scoreCounter
							.score) + "");
					wrongAttempts++;
					wrongAttemptsView.setText(wrongAttempts + "");
				}
				// answeredCount grows by one for each correct match, including the hint's; if it
				// never reaches the totalQuestions extra, the round ends only when time runs out.
				if (answeredCount == totalQuestions) {

					// The one-second delay lets the last line and sound finish before the activity
					// closes.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {

							if (timer != null) {
								timer.cancel();
							}

							int finalScore = Math.round(scoreCounter.score);
							Intent intent = new Intent(activity, MatchScoreCardActivity.class);
							intent.putExtra("totalQuestions", totalQuestions);
							intent.putExtra("totalTime", totalTime);
							intent.putExtra("leftTime", leftTime);
							intent.putExtra("score", finalScore);
							intent.putExtra("wrongAttempts", wrongAttempts);
							intent.putExtra("totalAttempts", totalAttempts);
							intent.putExtra("praticular_game_sound_set", gameSoundOn);
							intent.putExtra("level", level);
							intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
							intent.putExtra("selGame", selectedGame);
							if (!finishing) {
								finishing = true;
								activity.finish();
								startActivity(intent);
							}
						}

					}, 1000);
				}

			}
		}
			/**
			 * Selects a tapped picture. It enables the unmatched words, highlights the picture in
			 * yellow and records its name, index and id. It then puts the plain border back on the
			 * previously highlighted picture.
			 */
			final class ImageClickListener implements View.OnClickListener {

				@Override
				public void onClick(View v) {
					imageSelected = true;
					drawingLines = false;
					setOptionsEnabled(imageSelected);
					v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
					for (int i = 0; i < images.length; i++) {

						// Finds the index of the tapped picture so its name can be taken from
						// imageNames in the same position.
						if (v.getId() == images[i].getId()) {

							selectedImageName = imageNames.get(i);
							selectedIndex = i;
							selectedViewId = v.getId();
							break;

						}
					}

					// With no previous selection, or right after a match, the tap is simply
					// recorded. A different picture resets the old one to the plain border unless
					// a match just locked it. Tapping the same picture again changes nothing.
					if (previousViewId != 0) {

						if (previousViewId != selectedViewId && !answerLocked) {
							for (int i = 0; i < images.length; i++) {
								if (previousViewId == images[i].getId())
								{
									images[i].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));

									break;
								}
							}
							previousViewId = selectedViewId;
						}
					} else {
						previousViewId = selectedViewId;
					}
					// Cleared at the end of every tap, so the lock protects only the first tap
					// after a match.
					answerLocked = false;


				}


			}

    /**
     * onPreExecute shows a cancelable loading dialog on the UI thread. doInBackground fetches the
     * questions, and onPostExecute dismisses the dialog and either reports a failure or starts
     * loading pictures.
     */
    final class DataLoadTask extends AsyncTask {
        private Void loadQuestions() {
            try {

                GameUtils.init(activity);
                // Asks for options.length questions, six, within the level's bounds and the
                // selected categories; any exception is printed and questions is left unchanged.
                questions = GameUtils.getMatchQuestions(lowerLimit, upperLimit, activity,  options.length,categoriesQuery);


			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadQuestions();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute((Void) result);
			progressDialog.dismiss();
			// A load that threw leaves questions null: the player is told, and no game is built.
			if (questions == null) {
				ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
				return;
			}
			// Connectivity is checked again after the load, because picture loading may need the
			// network.
			if (ViewUtils.isNetworkAvailable(activity) || preferences.getBoolean("complete", false)) {
            loadQuestionImages();

                } else {
                    showErrorDialog();

                }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    activity,
                    null,
                    labels.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

    }

    /**
     * Holds one drawn line's endpoints in window coordinates, as stored and replayed by LineView.
     */
    final class LineSegment {
        float startX, startY, endX, endY;
    }

    }
