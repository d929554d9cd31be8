/*
 * Runs a picture quiz in which each question shows a word and four pictures, and the player taps
 * pictures until they pick the right one, miss three times or skip. onActivityCreated reads the
 * game id, question count and level from the launching intent, builds a quoted category list and
 * starts QuestionLoadTask, whose onPostExecute calls showQuestion. showQuestion loads the four
 * pictures through Picasso, from the extraction folder or over the network, and starts a
 * one-second Timer. OptionClickListener, the skip button and the timer advance questionIndex and
 * call showQuestion again, until it hands the score, time and answerLog to ImageScoreCardActivity.
 * The shared flags paused and questionReady decide whether time counts and whether resuming
 * unlocks the card.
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
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class QuestionFragment extends Fragment
{

    /**
     * Static, so it is shared by every instance of the fragment; showQuestion resets it for each
     * question, and reaching 3 ends the question as wrong.
     */
    private static int consecutiveWrong;
    private Button skipButton;
    private Button pauseButton;
    private Button resumeButton;
    private Button soundButton;
    /**
     * Folder read from the "extractionPath" preference plus "voice/"; a picture is loaded from
     * here when the file exists, otherwise it is fetched remotely.
     */
    private String voicePath;
    private TextView timeText;
    private TextView scoreText;
    private TextView wrongAttemptsText;
    private TextView pausedText;
    private TextView questionText;
    /**
     * Filled by QuestionLoadTask on a background thread and read by index questionIndex on the UI
     * thread after onPostExecute.
     */
    private ArrayList<Question> questions;
    private ProgressDialog progressDialog;
    /**
     * The four picture slots. optionTexts holds, at the same index, the picture name shown in each
     * slot, and the click handler matches them by position.
     */
    private ImageView[] optionViews;
    /**
     * Set to null once a question is settled, so further taps on its pictures are ignored until
     * showQuestion builds a new list.
     */
    private ArrayList<String> optionTexts;
    private ArrayList<String> categories;
    /**
     * Comma-separated list of quoted, upper-cased category names handed to
     * GameUtils.getImageQuestions.
     */
    private StringBuffer categoryQuery;
    /**
     * One entry per finished question, "word|translation|imageName|true or false|category",
     * inserted at questionIndex and sent to the scorecard as "details".
     */
    private ArrayList<String> answerLog;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Question currentQuestion;
    private ImageView transparentView;
    private ActionBarHomeActivity homeActivity;
    private ScoreTracker scoreCounter;
    private SoundPlayer soundPlayer;
    private QuestionLoadTask loadTask;
    /**
     * 1 while the current question may still be skipped; the skip handler sets 0 and showQuestion
     * sets 1 again.
     */
    private int canSkip;
    /**
     * May be lowered in onPostExecute to the number of questions actually loaded;
     * initialQuestionCount keeps the requested number so the shortfall can be reported at the end.
     */
    private int questionCount;
    private int level;
    /**
     * lowerLimit and upperLimit come from the chosen level and bound both the questions and their
     * wrong options in GameUtils.
     */
    private int lowerLimit;
    private int upperLimit;
    /**
     * Starts at 1 for each question and is added to totalTimeTaken when the question is answered,
     * failed or skipped.
     */
    private int secondsElapsed;
    private int questionIndex;
    /**
     * Reset to 0 per question; the first correct tap raises it to 1, which is the case that ends
     * the question.
     */
    private int correctStreak;
    private int wrongAttempts;
    private int totalTimeTaken;
    private int gameId;
    /**
     * Taps on the current question, right or wrong; the count is passed to scoreCounter.addScore.
     */
    private int clickCount;
    /**
     * The first onResume is the normal start; any later one returns from the background and shows
     * the paused overlay instead.
     */
    private boolean skipFirstResume;
    private boolean soundOn;
    /**
     * Guards against repeated skips: the skip handler clears it, and a delayed runnable sets it
     * again once the next question's pictures are ready.
     */
    boolean skipEnabled;
    /**
     * showQuestion can reach its end branch more than once (from a click and from the timer), so
     * this keeps the scorecard from being started twice.
     */
    private boolean scoreCardLaunched;
    HashMap<String, String> translations;
    boolean errorDialogShown;
    private int initialQuestionCount;
    Activity activity;
    LinearLayout cardLayout;
    Timer timer;
    /**
     * Read by the timer, which counts only while this is false. hideOptions, the pause button,
     * onPause and the error dialog set it; a loaded picture, showOptions and resuming with
     * questionReady at 1 clear it.
     */
    boolean paused;
    public boolean enabled;
    /**
     * 0 while the current question's pictures are loading, 1 once one of them has loaded; resuming
     * unlocks the card only when it is 1.
     */
    int questionReady;
    boolean finished;

    /**
     * Sets the starting state; correctStreak and secondsElapsed are overwritten by showQuestion
     * before any question is played.
     */
    public QuestionFragment()
    {
        enabled = false;
        canSkip = 1;
        questionCount = 0;
        level = 0;
        lowerLimit = 0;
        upperLimit = 0;
        secondsElapsed = 1;
        questionIndex = 0;
        correctStreak = -1;
        wrongAttempts = 0;
        totalTimeTaken = 0;
        gameId = 0;
        clickCount = 0;
        paused = false;
        skipFirstResume = true;
        soundOn = true;
        loadTask = null;
        skipEnabled = true;
        scoreCardLaunched = false;
        errorDialogShown = false;
        initialQuestionCount = 0;
        questionReady = 1;
        finished = false;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle savedInstanceState)
    {
        return layoutInflater.inflate(R.layout.text_images_game_fragment, viewGroup, false);
    }

    @Override
    public final void onActivityCreated(final Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The four slots are filled in screen order; their listeners are attached later in
        // showQuestion.
        optionViews = new ImageView[4];
        translations = ActionBarHomeActivity.getLabels();
        homeActivity = new ActionBarHomeActivity();
        questionText = (TextView)getView().findViewById(R.id.tv_question);
        wrongAttemptsText = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText(wrongAttempts + "");
        timeText = (TextView)getView().findViewById(R.id.tv_time);
        scoreText = (TextView)getView().findViewById(R.id.tv_score);
        skipButton = (Button)getView().findViewById(R.id.btn_skip);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        pauseButton = (Button)getView().findViewById(R.id.btn_pause);
        transparentView = (ImageView)getView().findViewById(R.id.iv_transparent);
        pausedText = (TextView)getView().findViewById(R.id.tv_paused);
        resumeButton = (Button)getView().findViewById(R.id.btn_resume);
        cardLayout = (LinearLayout)getView().findViewById(R.id.ll_parent);
        optionViews[0] = (ImageView)getView().findViewById(R.id.btn_option0);
        optionViews[1] = (ImageView)getView().findViewById(R.id.btn_option1);
        optionViews[2] = (ImageView)getView().findViewById(R.id.btn_option3);
        optionViews[3] = (ImageView)getView().findViewById(R.id.btn_option4);
        resumeButton.setText(translations.get("lblResume"));
        pausedText.setText(translations.get("lblGamePaused"));
        // Game id, question count and level come from the launching intent, with resource defaults
        // for the count and the level.
        gameId = activity.getIntent().getIntExtra("selGame", 0);
        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        questionCount = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
        initialQuestionCount = questionCount;
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
        voicePath = prefs.getString("extractionPath", "") + "voice/";
        categories = new ArrayList();
        GameUtils.init(activity);
        categories = GameUtils.getSelectedCategories();
        categoryQuery = new StringBuffer();
        // Quotes each name and separates names with commas, leaving no comma after the last one;
        // categories food and animals give 'FOOD','ANIMALS', and an empty list leaves the buffer
        // empty.
        int i = 0;
        while (i < categories.size())
        {
            if (i != categories.size() - 1)
            {
                categoryQuery.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            }
            else
            {
                categoryQuery.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }

            i++;
        }
        
        System.out.println("selected categories : = "+categoryQuery);

        // Level 1 uses the easy limits and level 2 the hard ones. Any other value uses 0 and 0
        // when it equals the no-level resource value, and the easy limits otherwise.
        switch(level){
        case 1:
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
            break;
        case 2:
        	lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
            break;
        default:
            if(level == activity.getResources().getInteger(R.integer.no_level_selected)){
            	lowerLimit = 0;
            	upperLimit = 0;
            }
            else{
            	lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
            }
            break;
        }

        questions = new ArrayList();
        scoreCounter = new ScoreTracker();
        answerLog = new ArrayList();
        soundPlayer = new SoundPlayer(activity);
        // execute runs onPreExecute on this thread before returning, so progressDialog already
        // exists when the cancel listener is set on the next line.
        loadTask = new QuestionLoadTask();
        loadTask.execute();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialoginterface)
            {
                // Backing out of the loading dialog stops the load and closes the screen.
                loadTask.cancel(true);
                activity.finish();
            }
        });
        // The game-sound preference sets the starting sound state and button picture.
        if(prefs.getBoolean("sp_set_game_sound", true)) {
        	soundOn = true;
        	soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        }
        else {
        	soundOn = false;
        	soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        
		// When the scorecard has asked for this screen again, the sound state it carried back in
		// the intent wins over the preference; the flag is cleared so it applies only once.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {
			prefsEditor.putBoolean("activity_call_by_scorecard",false).apply();
			if (activity.getIntent().getBooleanExtra("praticular_game_sound_set",true)) {
				soundOn = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			} else {
				soundOn = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}
		
        // Toggles sound for this session only; the preference is not written.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                if(soundOn) {
                	soundOn = false;
                	soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                }
                else {
                	soundOn = true;
                	soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        
        // Locks the card and shows the overlay and resume button; setting paused stops the timer
        // from counting.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ViewUtils.disableViews(cardLayout);
                paused = true;
                transparentView.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });
        // Hides the overlay, but unpauses and unlocks the card only if the current pictures have
        // loaded; otherwise the card stays locked.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                transparentView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                if(questionReady == 1) {
                	paused = false;
                	ViewUtils.enableViews(cardLayout);
                }
            }
        });
        // Skipping hides the options first, which also pauses the timer, then logs the question as
        // not answered (only for game 13), adds its time, stops its timer and moves to the next
        // question.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if(skipEnabled) {
                	skipEnabled = false;
                    hideOptions();
                    if(canSkip == 1)
                    {
                        if(gameId == 13)
                        {
                            answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
                        }
                        hideOptions();
                        totalTimeTaken = totalTimeTaken + secondsElapsed;
                        timer.cancel();
                        timeText.setText("");
                        canSkip = 0;
                        questionIndex = questionIndex + 1;
                        showQuestion();
                    }
               }
            }
        });
    }

    @Override
    public final void onResume()
    {
        // After the first start, coming back to the screen always shows the paused overlay and
        // locks the card, so the player must press resume.
        if(skipFirstResume)
        {
            skipFirstResume = false;
        } else
        {
            transparentView.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(cardLayout);
        }
        super.onResume();
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity is kept here and used throughout in place of getActivity.
        activity = (Activity)context;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Stops the timer from counting while the screen is in the background.
        paused = true;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer keeps its task from posting to the UI after the fragment is gone.
        if(timer != null)
        {
            timer.cancel();
        }
    }

    /**
     * With questions left, shows question questionIndex with shuffled pictures and a fresh timer;
     * otherwise locks the card and opens the scorecard.
     */
    final void showQuestion()
    {
        // End of the game, reached from the last answer, a skip, or the timer tick that finds the
        // index past the end.
        if(questionIndex >= questionCount) {
        	
        	if(activity!=null) {
                ViewUtils.disableViews(cardLayout);
                if(timer != null) {
                    timer.cancel();
                }
                wrongAttemptsText.setText(wrongAttempts + "");
                // The scorecard receives the requested count, level, total seconds, score, wrong
                // taps, answer log, sound state and the category and game ids so it can start the
                // game again.
                Intent intent = new Intent(activity, ImageScoreCardActivity.class);
                intent.putExtra("totalQuestions", initialQuestionCount);
                intent.putExtra("level", level);
                intent.putExtra("totalTime", totalTimeTaken);
                intent.putExtra("score", scoreCounter.getScore());
                intent.putExtra("wrongAttempts", wrongAttempts);
                intent.putExtra("details", answerLog);
                intent.putExtra("praticular_game_sound_set",soundOn);
				intent.putExtra("selCategory",activity.getIntent().getIntExtra("selCategory",0));
				intent.putExtra("selGame",gameId);
				if(!scoreCardLaunched) {
					/*Show alert before Scorecard in case of insufficient questions*/
					scoreCardLaunched = true;
					// Fewer questions were loaded than requested (for example 10 asked, 7 loaded),
					// so an alert is shown and the scorecard opens only when it is dismissed.
					if (questionCount < initialQuestionCount) {
						new AlertDialog.Builder(activity).setMessage(translations.get("msgInsufficientQuestionInGame")).setPositiveButton(translations.get("lblOkAlert"), new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface dialogInterface, int which) {

								dialogInterface.cancel();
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
			hideOptions();
			// Per-question counters start over for each new question.
			correctStreak = 0;
			consecutiveWrong = 0;
			clickCount = 0;

			String questionText = "";
			clearOptionBorders();
			// The options of the last question were locked with the layout; the new ones stay
			// hidden until their pictures show.
			ViewUtils.enableViews(cardLayout);

			currentQuestion = null;

			// questionIndex is below questionCount here, and questionCount was clamped to the list
			// size, so the index is in range when the list is not empty.
			if (questions.size() != 0) {
				currentQuestion = questions.get(questionIndex);
			}
			// The translated template must contain the translation placeholder; it is replaced
			// with the quoted word and the question number is prefixed, so index 0 gives "1. ..."
			// ending in a full stop. Without the placeholder the question text is blank.
			questionText = translations.get("lblTextImageGameQuestionText");
			System.out.println("lblTextImageGameQuestionText : " + questionText);
			if (questionText.contains(getString(R.string.translation_identifier))) {
				questionText = ((questionIndex + 1) + ". " + questionText.replace(getString(R.string.translation_identifier), "'" + currentQuestion.word + "'")+".");
			} else {
				questionText = "";
			}
			this.questionText.setText(questionText);
			scoreText.setText("" + Math.round(scoreCounter.getScore()));

			// The correct picture plus the stored wrong ones are shuffled, so the right answer
			// lands in a random slot; the loop below reads four, so at least three wrong pictures
			// must be stored.
			ArrayList<String> optionImages = new ArrayList<String>();
			optionImages.add(currentQuestion.imageName); // adding correct option.
			optionImages.addAll(currentQuestion.options); // adding rest options.
			Collections.shuffle(optionImages); // shuffle the options.
			System.out.println("size of OlOptions " + optionImages.size());
			canSkip = 1;
			optionTexts = new ArrayList();
			// Once, before the loads: a picture already in memory shows at once, and hiding the
			// options again after it would keep it hidden.
			hideOptions();
			// Marks the pictures as loading; the Picasso callbacks set it back to 1.
			questionReady = 0;
			for (int i = 0; i < 4; i++) {
				final ImageView optionImg = optionViews[i];
				final String optionImage = optionImages.get(i);
				optionTexts.add(optionImage);
				// The picture name is also its file name under voicePath.
				File imageFile = new File(voicePath + optionImage);

				if (imageFile.exists()) {
					RequestCreator request = Picasso.get().load(imageFile).tag("TextImageGametag");
					// Each slot becomes visible on its own when its picture arrives; the first
					// success also shows the skip button, restarts the timer and marks the
					// question ready. Exceptions in the callback are swallowed.
					request.into(optionImg, new Callback() {
						@Override
						public final void onSuccess() {
							try {
								optionImg.setVisibility(View.VISIBLE);
								activity.runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										skipButton.setEnabled(true);
										skipButton.setVisibility(View.VISIBLE);
										skipButton.setClickable(true);
									}
								});
								paused = false;
								pauseButton.setEnabled(true);
								questionReady = 1;

							} catch (Exception ex) {
							}

						}

						@Override
						public final void onError() {
						}
					});
				} else {
					// No local file, so the picture is fetched from the remote image folder, with
					// spaces in the name written as %20.
					String imageUrl = "https://cdn.example/images/" + optionImage.replaceAll(" " , "%20");
					
					RequestCreator request = Picasso.get().load(imageUrl).tag("TextImageGametag");
					request.into(optionImg, new Callback() {
						@Override
						public final void onSuccess() {
							try {
								optionImg.setVisibility(View.VISIBLE);
								activity.runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										skipButton.setEnabled(true);
										skipButton.setVisibility(View.VISIBLE);
										skipButton.setClickable(true);
									}
								});
								paused = false;
								pauseButton.setEnabled(true);
								questionReady = 1;

							} catch (Exception ex) {
							}

						}

						@Override
						public final void onError() {
							// A failed remote fetch raises the connection dialog; a failed local
							// file load does nothing.
							showConnectionErrorDialog();
						}
					});

				}

				// Posted once per slot, so four runnables run about two seconds later; any of them
				// re-enables skipping if a picture has loaded by then.
				new Handler().postDelayed(
					new Runnable() {
						@Override
						public final void run() {
							if (questionReady == 1) {
								skipButton.setEnabled(true);
								skipEnabled = true;
							}
							
						}
					}, 2000);
				
				// A new listener is attached for every slot on every question.
				optionViews[i].setOnClickListener(new OptionClickListener());
			}
			secondsElapsed = 1;
			// Fires first after 500 ms and then every second. Each counting tick shows
			// secondsElapsed and then increments it, so the first shows 1.
			timer = new Timer();
			// Counts the seconds spent on the question; moves on once all questions are done.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public final void run() {
					if (paused == false && activity!=null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								try {
									if (questionIndex < questionCount) {
										timeText.setText(secondsElapsed++ + "");
									} else {
										// The index is already past the end, so this moves it on
										// once more and lets showQuestion's end branch open the
										// scorecard.
										questionIndex = (questionIndex + 1);
										showQuestion();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}, 500, 1000);
		}
    }

    /**
     * Raises one alert for network picture failures: OK leaves the game, Retry shows the same
     * question again.
     */
    private void showConnectionErrorDialog() {
        // errorDialogShown is a shown-once guard, so several failing options raise a single
        // dialog. Retry clears it before reloading the question.
        if (!errorDialogShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView titleView = new TextView(activity);
            titleView.setText("HEY !");
            titleView.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
            titleView.setPadding(10, 10, 10, 10);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(20.0F);
            builder.setCustomTitle(titleView);
            builder.setMessage(translations.get("msgInternetErrorAlert"));
            builder.setCancelable(false);
            builder.setNegativeButton(translations.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Marks the game finished and closes the screen without a scorecard.
                    finished = true;
                    activity.finish();
                }
            });
            builder.setPositiveButton(translations.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Clears the guard so a later failure can alert again, and stops the old timer
                    // so showQuestion's new one is the only one counting.
                    errorDialogShown = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    showQuestion();
                }
            });
            AlertDialog dialog = null;
            // The dialog is shown only while the activity is still alive, but the guard and the
            // pause are set either way.
            if (!activity.isFinishing()) {
                dialog = builder.show();
            }
            errorDialogShown = true;
            paused = true;
            // The message view is centred after the dialog has been shown, since that view only
            // exists then.
            if (dialog != null) {
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Replaces the right or wrong markings left by the previous question with the plain border.
     */
    private void clearOptionBorders() {
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setBackgroundResource(R.drawable.custom_border);
        }
    }

    /**
     * Shows all four slots and the skip button and lets the timer count again.
     */
    public final void showOptions()
    {
        skipButton.setClickable(true);
        int i = 0;
        while(i < optionViews.length)
        {
            optionViews[i].setVisibility(View.VISIBLE);
            i++;
        }
        paused = false;
        pauseButton.setEnabled(true);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the options also sets paused and disables the pause button, so no time counts while
     * pictures are hidden.
     */
    public final void hideOptions() {
        skipButton.setClickable(false);
        skipButton.setEnabled(false);
        skipButton.setVisibility(View.INVISIBLE);
        int i = 0;
        while(i < optionViews.length)
        {
            optionViews[i].setVisibility(View.INVISIBLE);
            i++;
        }
        paused = true;
        pauseButton.setEnabled(false);
    }

    /**
     * Unlocks the card whenever the fragment becomes visible.
     */
    @Override
    public final void onStart()
    {
        ViewUtils.enableViews(cardLayout);
        super.onStart();
    }

    /**
     * Loads the question list off the UI thread, then on the UI thread clamps the count and shows
     * the first question or an alert.
     */
    final class QuestionLoadTask extends AsyncTask
    {

        /**
         * Counts null questions met while attaching options; any value above zero makes
         * onPostExecute show an alert instead of the first question.
         */
        int missingCount;

        public QuestionLoadTask()
        {
            missingCount = 0;
        }

        private Void loadQuestions()
        {
            try {
				// Only game 13 loads questions here; for any other id the list stays empty.
				if (gameId == 13) {
					int i = 0;

					System.out.println("lower Limit " + lowerLimit);
					System.out.println("Upper Limit " + upperLimit);

					GameUtils.init(activity);
					questions = GameUtils.getImageQuestions(lowerLimit, upperLimit, questionCount, categoryQuery);

					// Each non-null question gets its wrong options from GameUtils by its id; a
					// null entry raises missingCount without moving i, and the loop stops once it
					// reaches 20.
					while (i < questionCount) {
						if (questions.get(i) != null) {

							GameUtils.init(activity);
							questions.get(i).options = GameUtils.getOptionImages(lowerLimit, upperLimit, questions.get(i).id, activity);
							System.out.println("Size of questions arraylist1  " + questions.size());
							i++;
						} else {
							missingCount++;
							if (missingCount == 20) {
								break;
							}
						}

					}

				}
			} catch (Exception e) {
				// The failure is only printed; questions keeps whatever list was assigned before
				// it.
				e.printStackTrace();
			}
			return null;
               
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            return loadQuestions();
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Runs on the UI thread after loading; the dialog from onPreExecute is dismissed
            // first.
            progressDialog.dismiss();
            paused = false;
            // Clamps to what was loaded, for example 10 requested and 6 loaded gives 6, which
            // later triggers the shortfall alert.
            if(questionCount > questions.size())
            {
                questionCount = questions.size();
            }
            // With missing questions only an alert is shown; showQuestion is not called and the
            // overlay stays up.
            if(missingCount > 0)
            {
            	ViewUtils.showAlert(translations.get("msgQuizLessQuestionAlert"), activity);
                
            } else
            {
                transparentView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                System.out.println("Size of questions arraylist" + questions.size());
                showQuestion();
            }
        }

        @Override
        protected final void onPreExecute()
        {
            // The dialog can be cancelled with back, but not by touching outside it; the overlay
            // blocks the card while loading.
            progressDialog = ProgressDialog.show(activity, null, translations.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            transparentView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Judges a tapped picture. A right pick scores, logs true and moves on after one second; a
     * third wrong pick logs false and moves on without scoring.
     */
    final class OptionClickListener
        implements android.view.View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // A null list means the question is already settled, so the tap is ignored.
            if(optionTexts != null)
            {
                clickCount++;
                System.out.println("Button count = " + clickCount);
                ImageView button = (ImageView)view;
                String pickedImage = null;

                // The slot is found by view id, and the picture name is taken from optionTexts at
                // the same index.
                for (int i = 0; i < optionViews.length; i++) {
                    if (button.getId() == optionViews[i].getId()) {
                        pickedImage = optionTexts.get(i);
                        break;
                    }
                }
                currentQuestion = questions.get(questionIndex);
                // The right answer is the picture name stored as the question's imageName.
                if(pickedImage.equals(currentQuestion.imageName))
                {
                    if(soundOn) {
                    	soundPlayer.play(R.raw.right);
                    }
                    correctStreak = correctStreak + 1;
                    button.setBackgroundResource(R.drawable.right_answer_box);
                    button.setEnabled(false);
                    // The first right tap ends the question; the card is locked so no more taps
                    // arrive before the next question shows.
                    if(correctStreak == 1)
                    {
                        answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|true|" + currentQuestion.category);
                        ViewUtils.disableViews(cardLayout);
                        questionIndex = questionIndex + 1;
                        optionTexts = null;
                        totalTimeTaken = totalTimeTaken + secondsElapsed;
                        timer.cancel();
                        // The score uses the total taps, so a right first pick passes 1 and a
                        // right pick after two misses passes 3.
                        scoreCounter.addScore(clickCount);
                        (new Handler()).postDelayed(new Runnable() {

                            @Override
                            public final void run()
                            {
                                showQuestion();
                            }
                        }, 1000L);
                    }
                } else
                {
                    // A miss counts only while the slot is still enabled, so each wrong picture
                    // adds at most one to the totals.
                    if(button.isEnabled())
                    {
                        wrongAttempts = wrongAttempts + 1;
                        consecutiveWrong++;
                    }
                    button.setBackgroundResource(R.drawable.wrong_answer_box);
                    button.setEnabled(false);
                    wrongAttemptsText.setText(wrongAttempts + "");
                    if(soundOn) {
                        soundPlayer.play(R.raw.wrong);
                    }
                    // The third distinct miss ends the question as wrong, with no score added.
                    if(consecutiveWrong == 3)
                    {
                        answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
                        ViewUtils.disableViews(cardLayout);
                        optionTexts = null;
                        questionIndex = questionIndex + 1;
                        totalTimeTaken = totalTimeTaken + secondsElapsed;
                        timer.cancel();
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public final void run()
                            {
                                showQuestion();
                            }
                        }, 1000L);
                    }
                }
            }
        }

        /**
         * Private, so only the enclosing fragment creates listeners, one per slot in showQuestion.
         */
        private OptionClickListener()
        {
        }

    }

}
