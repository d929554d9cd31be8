/*
 * Runs one round of a spell-the-word game: a background task loads the questions, then each word
 * is laid out as hidden letter tiles that the player fills by dragging the A to Z letter views
 * onto them. showNextQuestion builds the tiles for the word at questionIndex and starts a
 * per-question Timer. The DragListener on each tile checks drops, counts right and wrong ones, and
 * after the last letter advances questionIndex and calls showNextQuestion again a second later.
 * Skip, the timer tick and the load task also lead into showNextQuestion; once questionIndex
 * reaches totalQuestions, it sends score, time, wrong attempts and per-question details to
 * ScoreCardActivity and closes the activity. The paused flag, set by the pause button and onPause,
 * stops the timer from counting.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker2;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class GuessWordFragment2 extends Fragment {
	private TextView tv_score, timeView, tv_question_no, tv_msg_scramble, wordLabel, wrongAttemptLabel, totalQuestionsView, scoreLabel, questionView, timeLabelView, pausedView, scaledCharView, wrongAttemptsView;
	private ImageView iv_transparent, hintImage;
	private Button pauseButton, resumeButton, soundButton, skipButton;
	private StringBuffer categoryFilter;
	/**
	 * answerTiles holds the hidden-letter tiles of the current word and is rebuilt for each
	 * question; optionViews holds the 26 draggable letters in a to z order.
	 */
	private TextView[] answerTiles, optionViews;
	/**
	 * totalQuestions starts as the requested count and is cut to the number actually loaded, while
	 * initialTotal keeps the request so the end of the game can detect a shortfall. correctCount
	 * counts revealed tiles of the current word, and totalTime sums the seconds of solved or
	 * skipped questions.
	 */
	private int totalQuestions = 0, initialTotal = 0, level = 0, lowerLimit = 0, upperLimit = 0, tileWidth = 0, correctCount = 0, wrongAttempts = 0, totalTime = 0;
	/**
	 * Seconds spent on the current question; it is reset to 1 for each word, shown by the timer
	 * and then incremented.
	 */
	private int secondsElapsed = 1;
	private Timer timer;
	private ProgressDialog loadingDialog;
	private SoundPlayer soundPlayer;
	/**
	 * paused is written on the UI thread and read from the Timer's background thread. firstResume
	 * lets the first onResume pass without the pause overlay, and finished makes the end-of-game
	 * hand-off run once.
	 */
	private boolean paused = false, firstResume = true, finished = false, soundOn = false;
	private Activity activity;
	private LinearLayout answerRow, answerRow1, answerRow2, parentLayout;
	private HashMap<String, String> labels;
	private ArrayList<Question3> questions;
	/**
	 * answerDetails gets one entry per shown question, in the form question text|word|true or
	 * false|translation.
	 */
	private ArrayList<String> categories, answerDetails;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	private ScoreTracker2 scoreTracker;
	private Question3 currentQuestion;
	private float density;
	private String currentWord = "", currentQuestionText = "";


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guess_word, container, false);
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Override
	public final void onStart() {
		// Views are re-enabled on every start; onResume runs after this and, on any resume but the
		// first, disables them again behind the pause overlay.
		ViewUtils.enableViews(parentLayout);
		super.onStart();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		labels = ActionBarHomeActivity.getLabels();

		wrongAttemptsView = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
		wrongAttemptsView.setText("" + wrongAttempts);

		tv_question_no = (TextView) getView().findViewById(R.id.tv_ques_no);
		totalQuestionsView = (TextView) getView().findViewById(R.id.tv_total_ques);
		timeView = (TextView) getView().findViewById(R.id.tv_time);
		timeLabelView = (TextView) getView().findViewById(R.id.tv_time_txt);
		scoreLabel = (TextView) getView().findViewById(R.id.tv_score_text);
		wordLabel = (TextView) getView().findViewById(R.id.tv_word_txt);
		wrongAttemptLabel = (TextView) getView().findViewById(R.id.tv_wrongatempt_txt);
		tv_msg_scramble = (TextView) getView().findViewById(R.id.tv_msg_scramble);
		tv_score = (TextView) getView().findViewById(R.id.tv_score);
		questionView = (TextView) getView().findViewById(R.id.tv_question);
		// Lets a long question text scroll inside its view.
		questionView.setMovementMethod(new ScrollingMovementMethod());
		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		pauseButton = (Button) getView().findViewById(R.id.btn_pause);
		answerRow = (LinearLayout) getView().findViewById(R.id.ll_answer);
		answerRow1 = (LinearLayout) getView().findViewById(R.id.ll_answer1);
		answerRow2 = (LinearLayout) getView().findViewById(R.id.ll_answer2);
		parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
		pausedView = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		iv_transparent = (ImageView) getView().findViewById(R.id.iv_transparent);
		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		hintImage = (ImageView) getView().findViewById(R.id.iv_hint);
		scaledCharView = (TextView) getView().findViewById(R.id.tv_scaled_char);

		timeLabelView.setText(labels.get("lblGameTime") + ": ");
		wrongAttemptLabel.setText(labels.get("lblGameWrongAtempt") + ": ");
		scoreLabel.setText(labels.get("lblGameScore") + ": ");
		wordLabel.setText(labels.get("lblWord") + ": ");
		tv_msg_scramble.setText(labels.get("lblGameScrambleHint"));
		pausedView.setText(labels.get("lblGamePaused"));
		resumeButton.setText(labels.get("lblResume"));
		skipButton.setText(labels.get("lblGameSkip"));

		optionViews = new TextView[26];
		optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);
		optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);
		optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);
		optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);
		optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);
		optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);
		optionViews[6] = (TextView) getView().findViewById(R.id.tv_option_g);
		optionViews[7] = (TextView) getView().findViewById(R.id.tv_option_h);
		optionViews[8] = (TextView) getView().findViewById(R.id.tv_option_i);
		optionViews[9] = (TextView) getView().findViewById(R.id.tv_option_j);
		optionViews[10] = (TextView) getView().findViewById(R.id.tv_option_k);
		optionViews[11] = (TextView) getView().findViewById(R.id.tv_option_l);
		optionViews[12] = (TextView) getView().findViewById(R.id.tv_option_m);
		optionViews[13] = (TextView) getView().findViewById(R.id.tv_option_n);
		optionViews[14] = (TextView) getView().findViewById(R.id.tv_option_o);
		optionViews[15] = (TextView) getView().findViewById(R.id.tv_option_p);
		optionViews[16] = (TextView) getView().findViewById(R.id.tv_option_q);
		optionViews[17] = (TextView) getView().findViewById(R.id.tv_option_r);
		optionViews[18] = (TextView) getView().findViewById(R.id.tv_option_s);
		optionViews[19] = (TextView) getView().findViewById(R.id.tv_option_t);
		optionViews[20] = (TextView) getView().findViewById(R.id.tv_option_u);
		optionViews[21] = (TextView) getView().findViewById(R.id.tv_option_v);
		optionViews[22] = (TextView) getView().findViewById(R.id.tv_option_w);
		optionViews[23] = (TextView) getView().findViewById(R.id.tv_option_x);
		optionViews[24] = (TextView) getView().findViewById(R.id.tv_option_y);
		optionViews[25] = (TextView) getView().findViewById(R.id.tv_option_z);


		// The requested number of questions and the level come from the launching intent, falling
		// back to resource defaults.
		totalQuestions = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
		initialTotal = totalQuestions;
		level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
		totalQuestionsView.setText("" + totalQuestions);

		answerDetails = new ArrayList<String>();

		prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		categories = new ArrayList<String>();

		GameUtils.init(activity);
		categories = GameUtils.getSelectedCategories();

		categoryFilter = new StringBuffer();

		for (int i = 0; i < categories.size(); i++) {

			// Builds a comma-separated list of quoted, uppercased categories, e.g. 'CAT','DOG',
			// with no trailing comma. An empty category list leaves the buffer empty.
			if (i != categories.size() - 1)
				categoryFilter.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
			else
				categoryFilter.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
		}


		// Each letter starts a drag when touched; the tiles that receive the drops get their
		// listener in showNextQuestion.
		for (int i = 0; i < optionViews.length; i++) {

			optionViews[i].setOnTouchListener(new TouchListener());
		}

		// Level 1 uses the easy limits and level 2 the hard ones. The resource's no-level value
		// sets both limits to zero, and any other level falls back to easy. upperLimit is the
		// value the question query receives.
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

		density = activity.getResources().getDisplayMetrics().density;

		float width = 0;
		// A missing screenWidth reads as 0, which picks the narrow-screen widths.
		int screenWidth = prefs.getInt("screenWidth", 0);

		if (screenWidth >= 600) {

			if (level == 2)
				width = 40;
			else
				width = 50;

		} else {

			if (level == 2)
				width = 25;
			else
				width = 30;
		}

		// Converts the width from dp to pixels and rounds to the nearest pixel: 30 dp at density
		// 2.0 gives 60.5, truncated to 60.
		tileWidth = (int) (width * density + 0.5f);

		questions = new ArrayList<Question3>();
		scoreTracker = new ScoreTracker2();
		soundPlayer = new SoundPlayer(activity);

		// execute() runs onPreExecute at once on this thread, so loadingDialog already exists when
		// the cancel listener is attached below.
		loadTask = new LoadQuestionsTask();
		loadTask.execute();

		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog, for example with Back, stops the load and leaves
				// the game.
				loadTask.cancel(true);
				activity.finish();
			}
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pausing disables the game views and covers them with the overlay; the timer
				// keeps firing but does not count while paused is true.
				ViewUtils.disableViews(parentLayout);
				paused = true;
				iv_transparent.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
			}
		});

		resumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Also hides the paused label, so this button clears the pause screen that
				// onResume shows as well as its own.
				iv_transparent.setVisibility(View.INVISIBLE);
				pausedView.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				paused = false;

				ViewUtils.enableViews(parentLayout);
			}
		});

		// Sound is on when the preference was never set, and when on the start sound plays.
		if (prefs.getBoolean("sp_set_game_sound", true)) {
			soundOn = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			soundPlayer.play(R.raw.gamestart);
		} else {
			soundOn = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// The flag is cleared at once so it affects only this launch, and the sound choice carried
		// in the intent then replaces the preference.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {

			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();

			if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
				soundOn = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				soundPlayer.play(R.raw.gamestart);
			} else {
				soundOn = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles only the in-game choice; the preference is not written, but the final
				// value is passed to the score card.
				if (soundOn) {
					soundOn = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});

		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Skipping overwrites this question's entry with a false result, adds its time,
				// stops its timer and applies a score penalty before moving on.
				ViewUtils.disableViews(parentLayout);
				answerDetails.set(questionIndex, currentQuestionText + "|" + currentWord + "|false|" + currentQuestion.translation);
				totalTime = totalTime + secondsElapsed;
				timer.cancel();
				timeView.setText("");
				questionIndex++;
				tv_score.setText("" + Math.round(scoreTracker.applyPenalty()));
				showNextQuestion();
			}
		});
	}

	/**
	 * Index into questions of the word on screen; it is incremented before showNextQuestion when a
	 * word is solved or skipped, so it also counts the questions already done.
	 */
	private int questionIndex = 0;

	/**
	 * Displays next word
	 */

	private void showNextQuestion() {

		// A step that arrives after the screen has gone, such as the next question a second after an
		// answer, shows nothing: the fragment has no activity then.
		if (getActivity() == null)
			return;

		// Reached when all loaded questions are done, including right after loading when none were
		// found, because totalQuestions is then 0.
		if (questionIndex >= totalQuestions) {

			if (activity != null) {

				ViewUtils.disableViews(parentLayout);
				if (timer != null)
					timer.cancel();
				final Intent intent = new Intent(activity, ScoreCardActivity.class);
				intent.putExtra("totalQuestions", initialTotal);
				intent.putExtra("level", level);
				intent.putExtra("totalTime", totalTime);
				intent.putExtra("score", scoreTracker.score);
				intent.putExtra("wrongAttempts", wrongAttempts);
				intent.putExtra("details", answerDetails);
				intent.putExtra("praticular_game_sound_set", soundOn);
				intent.putExtra("selCategory", 3);
				intent.putExtra("selGame", 3);


				// The timer tick can also reach this point, so finished makes sure the score card
				// is started once.
				if (!finished) {

					finished = true;

					// When fewer questions were loaded than requested, the player must acknowledge
					// a message before the score card opens: 10 requested and 7 loaded shows it,
					// 10 of 10 does not.
					if (totalQuestions < initialTotal) {
						new AlertDialog.Builder(activity).setMessage(labels.get("msgInsufficientQuestionInGame"))

								.setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										startActivityForResult(intent, 709);
										activity.finish();
									}
								}).setCancelable(false).show();
					} else {
						startActivityForResult(intent, 709);
						activity.finish();
					}


				}

			}

			return;

		}

		hintImage.setVisibility(View.INVISIBLE);
		scaledCharView.setVisibility(View.INVISIBLE);

		// Clears the previous word's tiles from all three rows.
		answerRow.removeAllViews();
		answerRow1.removeAllViews();
		answerRow2.removeAllViews();

		ViewUtils.enableViews(parentLayout);

		int length = 0;
		// All tiles share one set of layout params: the fixed tileWidth, the full row height, and
		// a 5 px right margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 5, 0);
		correctCount = 0;

		currentQuestion = questions.get(questionIndex);
		currentWord = currentQuestion.word.toUpperCase(Locale.US);
		length = currentWord.length();

		String questionLabel = labels.get("lblGuessTheWordQuestion");

		// The identifier in the label is replaced by the translation in single quotes, followed by
		// a period, so translation dog yields ...'dog'. If the label lacks the identifier, the
		// previous question text is kept.
		if (questionLabel.contains(getString(R.string.translation_identifier))) {
			currentQuestionText = questionLabel.replace(getString(R.string.translation_identifier), "'" + currentQuestion.translation) + "'.";
		}

		// Recorded as answered correctly up front; only a skip rewrites it, so wrong drops leave
		// this entry as it is.
		answerDetails.add(questionIndex, currentQuestionText + "|" + currentWord + "|true|" + currentQuestion.translation);

		answerTiles = new TextView[length];

		questionView.setText(currentQuestionText);
		tv_question_no.setText("" + (questionIndex + 1));
		tv_score.setText("" + Math.round(scoreTracker.score));

		for (int i = 0; i < length; i++) {

			// Each tile holds its letter as text in a transparent color on a blank key, so the
			// answer is stored but hidden; the tag "false" marks it as unrevealed.
			answerTiles[i] = new TextView(activity);
			answerTiles[i].setLayoutParams(params);
			answerTiles[i].setBackgroundResource(R.drawable.key_fill);
			answerTiles[i].setTextColor(activity.getResources().getColor(android.R.color.transparent));
			answerTiles[i].setText("" + currentWord.charAt(i));

			int screenWidth = prefs.getInt("screenWidth", 0);

			if (screenWidth >= 600)
				answerTiles[i].setTextSize(20f);

			answerTiles[i].setGravity(Gravity.CENTER);
			answerTiles[i].setTag("false");
			answerTiles[i].setOnDragListener(new DragListener());

			// Tiles 0 to 9 go in the first row, 10 to 19 in the second, and 20 onward in the
			// third.
			if (i < 10)
				answerRow.addView(answerTiles[i]);
			else if (i >= 20) {
				if (!(i <= 20 && i >= 30))
					answerRow2.addView(answerTiles[i]);
			} else
				answerRow1.addView(answerTiles[i]);

		}

		// The first tick comes after 500 ms and shows 1, then one more each second; ticks while
		// paused do nothing and add no time.
		secondsElapsed = 1;

		// counts the seconds spent on the current question
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (!paused && activity != null) {

					// Views may only be changed on the UI thread, so each tick is posted there.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							try {

								// Once the last question is done, the tick hands off to
								// showNextQuestion, which ends the game.
								if (questionIndex < totalQuestions) {

									timeView.setText("" + secondsElapsed);

									secondsElapsed++;

								} else {

									showNextQuestion();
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

	@Override
	public final void onResume() {

		// The first resume follows creation while loading starts. Any later resume shows the pause
		// screen and locks the views, so the player must tap Resume.
		if (firstResume)
			firstResume = false;
		else {

			iv_transparent.setVisibility(View.VISIBLE);
			pausedView.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);

			ViewUtils.disableViews(parentLayout);
		}

		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Stops the timer from counting while the fragment is not in the foreground.
		paused = true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// A load still running is stopped, so it shows nothing and starts no timer after this.
		loadTask.cancel(true);

		// Stops the per-question timer so no tick runs after the fragment is destroyed.
		if (timer != null)
			timer.cancel();
	}

	final class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// On touch-down the letter view starts a drag with empty clip data, passing itself as
			// local state so the drop target can read its letter; other touch actions are not
			// consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				ClipData data = ClipData.newPlainText("", "");

				try {
					android.view.View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
					v.startDrag(data, shadowBuilder, v, 0);
				} catch (Exception e) {

					e.printStackTrace();
				}

				return true;
			} else
				return false;
		}
	}

	final class DragListener implements View.OnDragListener {

		/**
		 * Attached to every answer tile, so each tile sees every drag; returning true keeps the
		 * tile receiving events up to the drop.
		 */
		@Override
		public boolean onDrag(View targetAnswerTile, DragEvent event) {

			TextView draggedLetter = (TextView) event.getLocalState();
			TextView targetTile;

			int eventAction = event.getAction();

			switch (eventAction) {

				case DragEvent.ACTION_DRAG_STARTED:

					// Shows the dragged letter enlarged for the length of the drag; every tile
					// sets the same text.
					String text = draggedLetter != null ? draggedLetter.getText().toString() : "";
					scaledCharView.setText(text);
					scaledCharView.setVisibility(View.VISIBLE);

					break;
				case DragEvent.ACTION_DRAG_ENDED:

					scaledCharView.setVisibility(View.INVISIBLE);

					break;
				case DragEvent.ACTION_DROP:

					try {

						targetTile = (TextView) targetAnswerTile;

						// A drop counts only when the tile's hidden letter equals the dragged one
						// and the tile is still unrevealed. In a word with two A tiles either one
						// accepts an A, while a drop onto an already revealed tile counts as
						// wrong.
						if (targetTile.getText().equals(draggedLetter.getText()) && targetTile.getTag() != null && targetTile.getTag().toString().equals("false")) {

							targetTile.setText(draggedLetter.getText());
							targetTile.setBackgroundResource(R.drawable.key);
							targetTile.setTextColor(activity.getResources().getColor(R.color.white));

							if (soundOn)
								soundPlayer.play(R.raw.right);

							targetTile.setTypeface(Typeface.DEFAULT_BOLD);
							targetTile.setTag("true");

							correctCount++;
							// When every tile is revealed, for example 5 of 5 for HOUSE, the word
							// is done: views lock, time and score are added, and the next word
							// appears a second later.
							if (correctCount == currentWord.length()) {
								ViewUtils.disableViews(parentLayout);
								questionIndex++;
								totalTime = totalTime + secondsElapsed;
								timer.cancel();

								scoreTracker.addScore(secondsElapsed, currentWord.length());

								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										showNextQuestion();
									}
								}, 1000);

							}

						} else {
							// A wrong drop raises the wrong-attempt count, shows the hint image
							// with its input disabled, and applies the score penalty.
							wrongAttempts++;
							wrongAttemptsView.setText("" + wrongAttempts);

							hintImage.setVisibility(View.VISIBLE);
							if (soundOn)
								soundPlayer.play(R.raw.wrong);
							ViewUtils.disableViews(hintImage);

							tv_score.setText("" + Math.round(scoreTracker.applyPenalty()));

						}

					} catch (Exception ex) {
						// a failed drop is ignored
					}

					break;
			}

			return true;
		}
	}

	/**
	 * Set in onActivityCreated and cancelled in onDestroy.
	 */
	private LoadQuestionsTask loadTask = null;

	final class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			// The loading dialog can be cancelled with Back but not by touching outside it; the
			// overlay blocks the game while it shows.
			loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			iv_transparent.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			GameUtils.init(activity);

			// Runs off the UI thread; totalQuestions is cut to the number actually returned, which
			// may be fewer than requested.
			questions = GameUtils.getQuestions(activity, upperLimit, totalQuestions, categoryFilter);
			totalQuestions = questions.size();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			loadingDialog.dismiss();
			// Unpauses and clears every overlay, because onResume may have shown the pause screen
			// during loading, then shows the first word.
			paused = false;
			iv_transparent.setVisibility(View.INVISIBLE);
			pausedView.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);
			showNextQuestion();
		}
	}
}
