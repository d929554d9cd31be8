/*
 * Runs a timed picture quiz. A background task loads up to 25 image questions for the selected
 * categories and difficulty band, then starts a one-second countdown and shows the first question.
 * Each question shows a picture with four shuffled word buttons. A right pick, a third wrong pick
 * or a skip records the outcome in details and moves to the next question after a delay. Timer
 * thread, answer handlers and lifecycle callbacks share the paused flag. When currentIndex reaches
 * totalQuestions, or the clock runs out, the score card activity is started with the score, wrong
 * attempts and per-question records.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public final class ImageQuizFragment extends Fragment {

	TextView questionText, wrongAttemptsText, timeText, scoreText,
			pausedText;


    Question currentQuestion;
	LinearLayout parentLayout;
	Button skipButton, soundButton, pauseButton, resumeButton;
	/**
	 * Localized UI strings looked up by label key, taken from ActionBarHomeActivity.getLabels().
	 */
	HashMap<String,String> labels;
	ImageView transparentView;
	ScoreTracker scoreTracker;
	public boolean isLoading = false;
	ImageView wordImage;
	Bitmap bitmap;
	/**
	 * Set to 0 while a question's picture is loading and to 1 once its options are shown; the
	 * resume button re-enables the screen only in phase 1.
	 */
	int questionPhase = 1;
	/**
	 * Read by the timer thread each tick, where true stops the countdown; hideOptions, the pause
	 * button, onPause and the answer delays set it.
	 */
	boolean paused;
	/**
	 * Cleared on the first skip tap so repeated taps during the transition do nothing; set again
	 * once the next picture is shown.
	 */
	boolean soundEnabled = true, skipAllowed = true;
	SharedPreferences prefs;
	int totalQuestions = 0;
	private Activity activity;
	Timer timer;
	private int level = 0;
	private int lowerLimit = 0;
	private int upperLimit = 0;
	/**
	 * Seconds left on the game clock, set to 100 before loading and lowered once per timer tick.
	 */
	int timeLeft = 1;
	/**
	 * Position in questions and in details; reaching totalQuestions ends the game.
	 */
	int currentIndex = 0;
	/**
	 * Reset to 0 for each question, so the first right click makes it 1 and advances the game.
	 */
	private int correctStreak = -1;
	/**
	 * Reset to 0 for each question; the third wrong pick on one question fails it.
	 */
	private static int wrongStreak;
	private int wrongAttempts = 0;
	/**
	 * One record per question in the form word|translation|imageName|true-or-false|category,
	 * inserted at currentIndex and passed to the score card.
	 */
	ArrayList<String> details;
	private ActionBarHomeActivity actionBarActivity;

	private SharedPreferences.Editor prefsEditor;

	private Button[] optionButtons;
	private ArrayList<Question> questions;

	private int pendingCount = 0;
	private int gameType = 0;
	/**
	 * Counts every option tap on the current question and is handed to the score tracker on a
	 * right answer.
	 */
	private int clickCount = 0;

	private ArrayList<String> categories;
	/**
	 * Quoted, comma-separated, upper-case category list used to query questions; categories a and
	 * b give 'A','B'.
	 */
	private StringBuffer selectedCategories;

	private ProgressDialog progressDialog;
	/**
	 * Tells the onResume that follows creation apart from later returns to the screen.
	 */
	private boolean firstResume = true;

	// Sound
	SoundPlayer soundPlayer;
	/**
	 * Folder under the stored extraction path where a question's picture is looked for before
	 * downloading it.
	 */
	private String voicePath;

	private LoadQuestionsTask loadTask = null;
	/**
	 * Ensures the score card is launched once even if the timeout and an answer delay both reach
	 * the end of the game.
	 */
	private boolean resultSaved = false;
    /**
     * Set by the image callback and checked two seconds after the load starts.
     */
    boolean imageLoaded = false;
    /**
     * Holds the requested count of 25 before the load task can lower totalQuestions, so a
     * shortfall can be detected at the end.
     */
    private int minRequired = 0;
    /**
     * Set when the clock runs out mid-game; it sends the player to the score card without the
     * insufficient-questions alert.
     */
    boolean timedOut = false;
    /**
     * Keeps the picture error alert from being stacked when retries fail again.
     */
    boolean alertShown = false;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The stored activity is used by the timer thread, the load task and every dialog.
		activity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		optionButtons = new Button[4];
		labels = ActionBarHomeActivity.getLabels();
		actionBarActivity = new ActionBarHomeActivity();
		// Game type 10 is the default; only that type loads questions and records skipped
		// questions.
		gameType = activity.getIntent().getIntExtra("selGame", 10);
		questionText = getView().findViewById(R.id.tv_question);
		wrongAttemptsText = getView().findViewById(R.id.tv_wrong_attempts);
		wrongAttemptsText.setText("" + wrongAttempts);
		timeText = getView().findViewById(R.id.tv_time);
		scoreText = getView().findViewById(R.id.tv_score);
		skipButton = getView().findViewById(R.id.btn_skip);
		soundButton = getView().findViewById(R.id.btn_sound);
		pauseButton = getView().findViewById(R.id.btn_pause);
		transparentView = getView().findViewById(R.id.iv_transparent);
		pausedText = getView().findViewById(R.id.tv_paused);
		resumeButton = getView().findViewById(R.id.btn_resume);
		wordImage = getView().findViewById(R.id.image_word);
		parentLayout = getView().findViewById(R.id.ll_parent);
		optionButtons[0] = getView().findViewById(R.id.btn_option0);
		optionButtons[1] = getView().findViewById(R.id.btn_option1);
		optionButtons[2] = getView().findViewById(R.id.btn_option3);
		optionButtons[3] = getView().findViewById(R.id.btn_option4);
		resumeButton.setText(labels.get("lblResume"));
		pausedText.setText(labels.get("lblGamePaused"));
		level = activity.getIntent().getIntExtra("level",  activity.getResources()
				.getInteger(R.integer.default_level));
        // The question count and clock are fixed here, and minRequired copies the count before the
        // load task can shrink it.
        totalQuestions = 25;
        minRequired = totalQuestions;
		timeLeft = 100;
        prefs = activity.getSharedPreferences( "com.seltavik.ld.lang.german.myPref",	Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		voicePath = prefs.getString("extractionPath", "") +"voice/";
		categories = new ArrayList<>();
		GameUtils.init(activity);
		categories = GameUtils.getSelectedCategories();
		selectedCategories = new StringBuffer();
		// The last category gets no trailing comma; Locale.ENGLISH keeps upper-casing independent
		// of the device language.
		for(int i=0; i<categories.size();i++){
			if(i!=categories.size()-1) {
				selectedCategories.append("'"+categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
			}else{
				selectedCategories.append("'"+categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
			}
		}
		System.out.println("selected categories: = "+selectedCategories);
		// Level 1 uses the easy band, level 2 the hard band, the no-level value gives 0 to 0, and
		// any other value falls back to easy.
		if (level == 1) {
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		} else if (level == 2) {
			lowerLimit = activity.getResources().getInteger(
					R.integer.hard_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.hard_upper_limit);
		} else if (level == activity.getResources().getInteger(R.integer.no_level_selected)) {
			lowerLimit = 0;
			upperLimit = 0;
		} else {
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		}
		questions = new ArrayList<>();
		scoreTracker = new ScoreTracker();
		details = new ArrayList<>();
		soundPlayer = new SoundPlayer(activity);
		// execute runs onPreExecute at once on this thread, so progressDialog exists when the
		// cancel listener is set just below.
		loadTask = new LoadQuestionsTask();
		loadTask.execute();
		// Cancelling the loading dialog stops the load and closes the screen.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loadTask.cancel(true);
				activity.finish();
			}
		});
		if (prefs.getBoolean("sp_set_game_sound", true)) {
			soundEnabled = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundEnabled = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// When the game is restarted from the score card, the sound choice passed in the intent
		// wins over the saved setting, and the flag is cleared so this happens once.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			if (activity.getIntent().getBooleanExtra(
					"praticular_game_sound_set", true)) {
				soundEnabled = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			} else {
				soundEnabled = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		// Button listeners
		soundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (soundEnabled) {
					soundEnabled = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundEnabled = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});

		// Disabling the layout and setting paused stops both input and the countdown until resume.
		pauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.disableViews(parentLayout);
				paused = true;
				transparentView.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
			}
		});

		// During a picture load (phase 0) the overlay is hidden but touch stays disabled; the
		// delayed image check re-enables it.
		resumeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				transparentView.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				if (questionPhase == 1) {
					paused = false;
					ViewUtils.enableViews(parentLayout);
				}
			}
		});

		// A skipped question is recorded as failed, then the next question loads without the
		// one-second delay used for answers.
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (skipAllowed) {
					skipAllowed = false;
					hideOptions();
					if (gameType == 10) {
						details.add(currentIndex, currentQuestion.word
								+ "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
					}
					ViewUtils.disableViews(parentLayout);
					currentIndex++;
					loadNextQuestion();
				}
			}
		});
	}

	@Override
	public void onResume() {
		// onStart re-enables the layout, and this runs after it, so every resume but the first
		// disables it again and waits for the resume button.
		if (firstResume) {
			firstResume = false;
		} else {
			transparentView.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			ViewUtils.disableViews(parentLayout);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		ViewUtils.enableViews(parentLayout);
		super.onStart();
	}

	// Pauses the game when the fragment is paused
	@Override
	public void onPause() {
		super.onPause();
		// Setting paused stops the countdown while the fragment is in the background.
		paused = true;
	}

	// Call this function when the fragment is destroyed
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running is stopped, so it shows nothing and starts no timer after this.
		loadTask.cancel(true);
		// Cancelling the timer ends its background thread so no tick reaches a dead view.
		if (timer != null)
			timer.cancel();

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	// Initializes and displays the new question and the accompanying options
	final void loadNextQuestion() {
		// A step that arrives after the screen has gone, such as the next question a second after an
		// answer, shows nothing: the fragment has no activity then.
		if (getActivity() == null) {
			return;
		}
		// Reaching the end, whether by answers, skips or timeout, disables input, stops the clock
		// and builds the score card intent.
		if (currentIndex >= totalQuestions) {
			if (activity != null) {
				ViewUtils.disableViews(parentLayout);
				if (timer != null)
					timer.cancel();
				wrongAttemptsText.setText("" + wrongAttempts);
				final Intent intent = new Intent(activity,
						ImageScoreCardActivity.class);
				intent.putExtra("totalQuestions", totalQuestions);
				intent.putExtra("level", level);
				// The total time sent to the score card is the fixed 100 seconds, not the time
				// used.
				intent.putExtra("totalTime", 100);
				intent.putExtra("score", scoreTracker.getScore());
				intent.putExtra("wrongAttempts", wrongAttempts);
				intent.putExtra("details", details);
				intent.putExtra("praticular_game_sound_set", soundEnabled);
				intent.putExtra("selCategory", activity.getIntent()
						.getIntExtra("selCategory", 0));
				intent.putExtra("selGame", gameType);

				if (!resultSaved) {
					resultSaved = true;
					// startActivity(intent) starts the score card activity
					if(totalQuestions < minRequired){
						if(timedOut){
							startActivity(intent);
							activity.finish();
						}else {
							new AlertDialog.Builder(activity)
									.setMessage(
											labels.get("msgInsufficientQuestionInGame"))
									.setPositiveButton(labels.get("lblOkAlert"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
													startActivity(intent);
													activity.finish();
												}
											})
									.setCancelable(false)
									.show();
						}
					}else {
						startActivity(intent);
						activity.finish();
					}
				}
			}
		} else {
            // Per-question counters restart so each question has its own right and wrong tallies.
            correctStreak = 0;
            wrongStreak = 0;
            clickCount = 0;
			resetButtonBackgrounds();
            currentQuestion = questions.get(currentIndex);
			String lblImageBasedQuizQuestion = labels
					.get("lblImageBasedQuizQuestion");
			String question = (currentIndex + 1) + ". "
					+ lblImageBasedQuizQuestion;
			questionText.setText(question);
			scoreText.setText("" + Math.round(scoreTracker.getScore()));
			// The right word plus the stored options are shuffled and the first four go on the
			// buttons, so each question needs at least three stored options.
			ArrayList<String> arrlOptions = new ArrayList<>();
            arrlOptions.add(currentQuestion.word);
            arrlOptions.addAll(currentQuestion.options);
			Collections.shuffle(arrlOptions);
			System.out.println("size of OlOptions "+arrlOptions.size());
			// Display the options
			for (int i = 0; i <4 ; i++) {
				ActionBarHomeActivity.setLabel(
						activity,
						optionButtons[i],
						ViewUtils.formatLabel(arrlOptions.get(i).toUpperCase(Locale.ENGLISH)));
				optionButtons[i].setOnClickListener(new OptionClickListener());
			}
			// Hiding the options also sets paused, so the clock stops while the picture loads.
			hideOptions();
			// While the image loads, questionPhase 0 stops the resume button from re-enabling
			// touch, and imageLoaded waits for this question's picture.
			questionPhase = 0;
			imageLoaded = false;
			// A picture found in the local folder is loaded from disk; otherwise it is fetched
			// from remote storage with spaces written as %20.
			File path = new File(voicePath+currentQuestion.imageName);
			if(path.exists()){
				Picasso.get().load(new File(voicePath+currentQuestion.imageName))
						.tag("ImageGametag")
						.into(wordImage, new Callback() {
							@Override
							public void onSuccess() {
								System.out.println("Image Loaded Success");
								imageLoaded = true;
							}
							@Override
							public void onError() {
								System.out.println("Unable to load Image");
							}
						});
			}else{
				Picasso.get()
						.load("https://storage.googleapis.com/quiz-images/"
								+currentQuestion.imageName.replaceAll(" ", "%20"))
						.tag("ImageGametag")
						.into(wordImage, new Callback() {
							@Override
							public void onSuccess() {
								System.out.println("Image Loaded Success");
								imageLoaded = true;
							}

							@Override
							public void onError() {
								System.out.println("Unable to load Image");
							}
						});
			}
			// Two seconds after the load starts, a loaded picture reveals the options and restarts
			// the clock; a picture still loading at that point counts as a failure and shows the
			// retry alert.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(imageLoaded) {
						ViewUtils.enableViews(parentLayout);
						showOptions();
						skipAllowed = true;
						questionPhase = 1;
					}else{
						showInternetErrorAlert();
					}
				}
			}, 2000);
		}
	}

	// Shows the alert for a picture that could not be loaded, offering a retry
	private void showInternetErrorAlert() {
		// Retry clears the guard and calls loadNextQuestion for the same index; OK closes the
		// screen.
		if (!alertShown) {
			System.out.print("BMP is null");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView title = new TextView(activity);
			title.setText("HEY !");
			title.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
			title.setPadding(10, 10, 10, 10);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.WHITE);
			title.setTextSize(20.0F);
			builder.setCustomTitle(title);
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
					alertShown = false;
					loadNextQuestion();
				}
			});
			AlertDialog dialog = null;
			// The dialog is shown only while the activity is not finishing, and paused keeps the
			// clock stopped until the retry succeeds.
			if (!activity.isFinishing()) {
				dialog = builder.show();
			}
			alertShown = true;
			paused = true;
			if (dialog != null) {
				((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				if (!activity.isFinishing()) {
					dialog.show();
				}
			}
		}
	}

	// Resets the options ready for the next question
	private void resetButtonBackgrounds(){
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setBackgroundResource(R.drawable.game_button_blue);
		}
	}

	// Starts the countdown, ticking once a second while the game is not paused
	private void startTimer() {
		// The first tick comes after 500 ms, then one per second on the timer thread; the UI work
		// is posted to the main thread.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (!paused) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateTimer();
						}
					});
				}
			}
		}, 500, 1000);
	}

	// Counts the time down and ends the game when it runs out
	private void updateTimer() {
		try {
			// The current value is shown and then lowered, so when 10 is shown timeLeft becomes 9
			// and the clock sound starts, playing through the last ten ticks.
			if (timeLeft > 0) {
				timeText.setText("" + timeLeft);
				timeLeft--;
				if (soundEnabled && timeLeft < 10) {
					soundPlayer.play(R.raw.clock_sound);
				}
			} else {
				// At zero the open question is recorded as failed and the index jumps to the end,
				// so loadNextQuestion shows the score card.
				details.add(currentIndex, currentQuestion.word
						+ "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
				if (currentIndex < totalQuestions) {
					timedOut = true;
				}
				currentIndex = totalQuestions;
				loadNextQuestion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reveals the options and picture, clears paused so the clock runs again, and enables pause
	 * and skip.
	 */
	public void showOptions() {
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setVisibility(View.VISIBLE);
		}
		wordImage.setVisibility(View.VISIBLE);
		paused = false;
		pauseButton.setEnabled(true);
		skipButton.setEnabled(true);
	}

	/**
	 * Hides the options and picture, stops the clock through paused, and disables pause and skip
	 * so they cannot act between questions.
	 */
	public void hideOptions() {
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setVisibility(View.INVISIBLE);
		}
		wordImage.setVisibility(View.INVISIBLE);
		paused = true;
		pauseButton.setEnabled(false);
		skipButton.setEnabled(false);
	}

	// Background task for loading data
	final class LoadQuestionsTask extends AsyncTask {
		/**
		 * Counts empty question slots seen while loading; any nonzero count keeps the game from
		 * starting.
		 */
		int missingCount = 0;
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// The loading dialog is created here on the calling thread, before the background work
			// starts.
			progressDialog = ProgressDialog.show(activity, null,
					labels.get("msgDataLoading"), true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			transparentView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				if(gameType == 10){
					System.out.println("lower Limit "+lowerLimit);
					System.out.println("Upper Limit "+upperLimit);
					GameUtils.init(activity);
					questions = GameUtils.getImageQuestions(lowerLimit, upperLimit, totalQuestions, selectedCategories);
					// An empty slot does not advance the index; loading stops after 20 misses
					for (int i = 0; i < totalQuestions; ) {
						if(questions.get(i)!=null) {
							GameUtils.init(activity);
							questions.get(i).setOptions(GameUtils.getOptions(lowerLimit, upperLimit, questions.get(i).id));
							System.out.println("Size of questions arraylist" + questions.size());
							i++;
						}else{
							missingCount++;
							if(missingCount==20)
								break;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			progressDialog.dismiss();
			paused = false;
			// The end index is clamped to what was loaded; 18 questions make 18 the end, which
			// later triggers the insufficient-questions notice.
			if (totalQuestions > questions.size()) {
				totalQuestions = questions.size();
			}
			// With empty slots the player gets an alert and the overlay stays up; the clock and
			// first question are started only when none were missing.
			if(missingCount>0){
				ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"),activity);
			}else {
				transparentView.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);

				startTimer();
				loadNextQuestion();
			}
		}
	}

	/**
	 * Click listener class for option buttons
	 *
	 */
	final class OptionClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			clickCount++;
			System.out.println("Button count = "+clickCount);
			Button clickedButton = (Button) v;
			String clickedAnswer = clickedButton.getText().toString();
			// The buttons show the words upper-cased (ß as SS), so the answer is compared in that form.
			if (clickedAnswer.equalsIgnoreCase(currentQuestion.word.toUpperCase(Locale.ENGLISH))) {

				if (soundEnabled) {
					soundPlayer.play(R.raw.right);
				}
				// The right button is disabled, so only the first right click reaches
				// correctStreak 1 and advances.
				correctStreak++;
				clickedButton.setBackgroundResource(R.drawable.right_answer_box);
				clickedButton.setEnabled(false);
				if(correctStreak==1){
					details.add(currentIndex, currentQuestion.word
							+ "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|true|" + currentQuestion.category);
					ViewUtils.disableViews(parentLayout);
					// The clock stands during the delay, so a timeout cannot log this question again.
					paused = true;
					currentIndex++;
					// The score is computed from how many taps this question took.
					scoreTracker.addScore(clickCount);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadNextQuestion();
						}
					}, 1000);
				}
			} else {
				// Only a button that has not been marked yet adds to the wrong tallies.
				if(clickedButton.isEnabled()){
					wrongAttempts++;
					wrongStreak++;
				}
				clickedButton.setBackgroundResource(R.drawable.wrong_answer_box);
				clickedButton.setEnabled(false);
				wrongAttemptsText.setText("" + wrongAttempts);
				if (soundEnabled) {
					soundPlayer.play(R.raw.wrong);
				}
				// The third wrong pick records the question as failed and advances after the same
				// one-second delay, with the clock stopped meanwhile.
				if(wrongStreak==3){
					details.add(currentIndex, currentQuestion.word
							+ "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
					ViewUtils.disableViews(parentLayout);
					paused = true;
					currentIndex++;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadNextQuestion();
						}
					}, 1000);
				}

			}
		}
	}
}
