/*
 * Runs a listening quiz screen. A background task loads spoken-word questions and their wrong
 * options for the chosen level range and categories. showNextQuestion then plays each question's
 * recording, fills four shuffled answer buttons and starts a one-second counter. Option clicks,
 * the skip button and the counter each end a question by advancing questionIndex and calling
 * showNextQuestion again; once the index reaches totalQuestions, it sends score, time, wrong picks
 * and per-question details to the score card screen. A pause flag shared by the buttons, lifecycle
 * callbacks and timer task stops the counter.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AudioGameSample1 extends ActionBarHomeActivity {
	/**
	 * Set while a recording plays and cleared when it completes or fails to start, so neither the
	 * sound button nor a new question starts a second overlapping playback.
	 */
	public boolean audioPlaying = false;
	/**
	 * Static, so it is shared by every instance of this screen; showNextQuestion resets it to zero
	 * for each question, and three wrong picks in a row end the question.
	 */
	private static int consecutiveWrong;
	private int totalQuestions = 0;
	private int level = 0;
	/**
	 * correctCount starts at -1 and is reset to 0 per question, so only the first right pick
	 * counts. timePoints is the counter shown for the current question, and totalTime sums the
	 * counter value at which each question ended. clickCount counts every pick on the current
	 * question and is passed to the score tracker.
	 */
	private int lowerLimit = 0, upperLimit = 0, timePoints = 1, questionIndex = 0,
			correctCount = -1, wrongAttempts = 0, totalTime = 0, gameType = 0,
			clickCount = 0;
	/**
	 * firstResume lets onResume tell the first start apart from a return to the screen; paused is
	 * read by the timer task on its own thread.
	 */
	private boolean paused = false, firstResume = true, soundOn = true;
	private TextView questionText, wrongText, timeText, scoreText, pausedText;
	private Button[] optionButtons;
	private Button soundToggleButton, pauseButton, soundButton, skipButton, resumeButton;
	private ImageView pauseOverlay;
	private Timer questionTimer;
	private QuestionLoadTask questionLoader = null;
	private ProgressDialog loadingDialog;
	private LinearLayout rootLayout;
	private Question currentQuestion;
	private ArrayList<Question> questions;
	private ScoreTracker scoreTracker;
	private SoundPlayer soundPlayer;
	private MediaPlayer mediaPlayer;
	/**
	 * One entry per finished question, stored at that question's index as word, audio file name
	 * and true or false joined with a vertical bar.
	 */
	private ArrayList<String> details;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	/**
	 * Guards the hand-off to the score card so that it happens once, even if showNextQuestion is
	 * reached again past the last question.
	 */
	private boolean resultShown = false;
	private HashMap<String, String> labels;
	private ArrayList<String> selectedCategories;
	private StringBuffer categoryQuery;
	/**
	 * The question count requested by the caller; totalQuestions may later shrink to the number
	 * actually loaded, and this value is what the score card receives.
	 */
	private int initialTotal = 0;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ViewUtils.checkAppState();
		// An app state of zero sends the user through a restart instead of building this screen.
		if (ViewUtils.appState == 0) {
			ViewUtils.restartApp(AudioGameSample1.this);
			AudioGameSample1.this.finish();
			return;
		}
		optionButtons = new Button[4];

		preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		setContentView(R.layout.activity_audiogame_sample1);

		labels = getLabels();

		/*--- ActionBar customization ---*/
		initBaseLayout();

		final Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		super.setupToolbar(labels.get("lblAudioGameSoundChamp"), toolbar);

		questionText = (TextView) findViewById(R.id.tv_question);
		wrongText = (TextView) findViewById(R.id.tv_wrong_attempts);
		wrongText.setText(wrongAttempts + "");
		timeText = (TextView) findViewById(R.id.tv_time);
		scoreText = (TextView) findViewById(R.id.tv_score);
		skipButton = (Button) findViewById(R.id.btn_skip);
		soundButton = (Button) findViewById(R.id.btn_sound);
		soundToggleButton = (Button) findViewById(R.id.btn_sound_on);
		pauseButton = (Button) findViewById(R.id.btn_pause);
		pauseOverlay = (ImageView) findViewById(R.id.iv_transparent);
		pausedText = (TextView) findViewById(R.id.tv_paused);
		resumeButton = (Button) findViewById(R.id.btn_resume);
		rootLayout = (LinearLayout) findViewById(R.id.ll_parent);
		optionButtons[0] = (Button) findViewById(R.id.btn_option0);
		optionButtons[1] = (Button) findViewById(R.id.btn_option1);
		optionButtons[2] = (Button) findViewById(R.id.btn_option3);
		optionButtons[3] = (Button) findViewById(R.id.btn_option4);

		setLabel(AudioGameSample1.this, resumeButton, labels.get("lblResume"));
		setLabel(AudioGameSample1.this, pausedText, labels.get("lblGamePaused"));

		selectedCategories = new ArrayList<String>();
		GameUtils.init(AudioGameSample1.this);
		selectedCategories = GameUtils.getSelectedCategories();
		categoryQuery = new StringBuffer();

		// Builds a quoted, comma-separated list of upper-cased category names for the question
		// query; for example, animals and food give 'ANIMALS','FOOD', and an empty selection
		// leaves the buffer empty.
		for (int i = 0; i < selectedCategories.size(); i++) {
			if (i != selectedCategories.size() - 1) {
				categoryQuery.append("'"
						+ selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "',");
			} else {
				categoryQuery.append("'"
						+ selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "'");
			}
		}

		System.out.println("selected categories: =" + categoryQuery);

		// Falls back to resource defaults when the starting intent carries no question count or
		// level.
		totalQuestions = getIntent().getIntExtra("totalQuestions",
				getResources().getInteger(R.integer.default_questions));
		initialTotal = totalQuestions;
		level = getIntent().getIntExtra("level",
				getResources().getInteger(R.integer.default_level));
		gameType = getIntent().getIntExtra("selGame", 0);
		preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		// Level 1 uses the easy range and level 2 the hard range. The no-level value uses 0 to 0,
		// and any other value falls back to the easy range.
		switch (level) {
			case 1:
				lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
				upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
				break;
			case 2:
				lowerLimit = getResources().getInteger(R.integer.hard_lower_limit);
				upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
				break;
			default:
				if (level == getResources().getInteger(R.integer.no_level_selected)) {
					lowerLimit = 0;
					upperLimit = 0;
				} else {
					lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
					upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
				}
				break;
		}

		questions = new ArrayList<Question>();
		scoreTracker = new ScoreTracker();
		details = new ArrayList<String>();
		soundPlayer = new SoundPlayer(AudioGameSample1.this);
		questionLoader = new QuestionLoadTask();
		// AsyncTask.execute runs onPreExecute on this thread before it returns, so loadingDialog
		// already exists when the cancel listener is attached below.
		questionLoader.execute();
		/*--- loading question ---*/
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Cancelling the loading dialog stops the load and leaves the screen, since there
			// would be no questions to show.
			public final void onCancel(DialogInterface dialog) {
				questionLoader.cancel(true);
				AudioGameSample1.this.finish();
			}
		});

		if (preferences.getBoolean("sp_set_game_sound", true)) {
			soundOn = true;
			soundToggleButton.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundOn = false;
			soundToggleButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// when started again from the scorecard, take the sound setting passed
		// with the intent
		if (preferences.getBoolean("activity_call_by_scorecard", false)) {
			// The scorecard flag is cleared at once, so only the launch that follows a return from
			// the score card takes the sound setting from the intent; later launches use the saved
			// preference.
			preferencesEditor.putBoolean("activity_call_by_scorecard", false)
					.apply();
			if (getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
				soundOn = true;
				soundToggleButton.setBackgroundResource(R.drawable.btn_sound_on);
			} else {
				soundOn = false;
				soundToggleButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}
		soundToggleButton.setOnClickListener(new View.OnClickListener() {
			// Flips only the right and wrong effect sounds; the question recording plays
			// regardless of this setting.
			public final void onClick(View view) {
				if (soundOn) {
					soundOn = false;
					soundToggleButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					soundToggleButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				// Disables the views under the root layout and sets paused, which makes the timer
				// task skip its ticks until resume clears it.
				ViewUtils.disableViews(AudioGameSample1.this.rootLayout);
				paused = true;
				pauseOverlay.setVisibility(View.VISIBLE);
				pausedText.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
			}
		});
		resumeButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				pauseOverlay.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				paused = false;
				ViewUtils.enableViews(AudioGameSample1.this.rootLayout);
			}
		});
		skipButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				// Records the skipped question as not answered correctly; only game type 5 loads
				// questions, so other types never reach this with a question.
				if (gameType == 5) {
					details.add(
							questionIndex,
							currentQuestion.word
									+ "|" + currentQuestion.audioFile
									+ "|" + false);
				}
				ViewUtils.disableViews(AudioGameSample1.this.rootLayout);
				// Unlike an answer, a skip moves on at once, without the one-second delay;
				// showNextQuestion re-enables the views for the next question.
				totalTime += timePoints;
				questionTimer.cancel();
				AudioGameSample1.this.timeText.setText("");
				AudioGameSample1.this.questionIndex++;

				showNextQuestion();
			}
		});
		soundButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				if (audioPlaying == false) {
					String recordedSound = currentQuestion.audioFile;
					try {
						audioPlaying = true;
						soundButton
								.setBackgroundResource(R.drawable.audio_quiz_disabl);
						// The recording path is the saved extraction folder followed by voice/ and
						// the question's audio file name.
						File mediaFile = new File(
								getSharedPreferences("com.seltavik.ld.lang.german.myPref",
										MODE_PRIVATE).getString(
										"extractionPath",
										"")
										+ "voice/" + recordedSound);
						if (mediaFile.exists()) {
							Uri uri = Uri.fromFile(mediaFile);
							// Any earlier player is released before a new one is created, so one
							// player at a time holds the media resources.
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							mediaPlayer = MediaPlayer.create(
									AudioGameSample1.this, uri);
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										public final void onCompletion(
												MediaPlayer mp) {
											// On completion the player is released and the button
											// icon and audioPlaying flag are restored, which lets
											// the sound be replayed.
											mediaPlayer.release();
											soundButton
													.setBackgroundResource(R.drawable.audio_quiz_enabled);
											audioPlaying = false;
										}
									});
							mediaPlayer.start();
						} else {
							// A missing file shows a dialog naming the saved target language and
							// clears the flag so the button can be tried again.
							ViewUtils
									.showAudioMissingDialog(AudioGameSample1.this,
											getSharedPreferences(
													"com.seltavik.ld.lang.german.myPref",
													MODE_PRIVATE)
													.getString(
															"target_language_name",
															""));
							audioPlaying = false;
						}

					} catch (IllegalArgumentException e) {
						// Each failure path clears audioPlaying and switches the pressed button to
						// the disabled audio icon.
						audioPlaying = false;
						view.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (SecurityException e) {
						audioPlaying = false;
						view.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (IllegalStateException e) {
						audioPlaying = false;
						view.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (Exception exception) {
						exception.printStackTrace();
						ViewUtils.showToast(AudioGameSample1.this, labels.get("msgAudioNotFound"));
						audioPlaying = false;
						view.setBackgroundResource(R.drawable.ic_audio_disable);
					}
				}
			}
		});
	}

	final class QuestionLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Counts null question entries seen during loading; any value above zero makes
		 * onPostExecute show an alert instead of starting the quiz.
		 */
		int failedLoads = 0;

		public QuestionLoadTask() {
		}

		protected final Void doInBackground(Void aVoid[]) {
			return loadQuestions();
		}

		protected final void onPostExecute(Void unused) {
			// Runs on the main thread after loading. totalQuestions is lowered to the number of
			// questions actually loaded, so a request for 10 that returns 7 plays 7 and then shows
			// the shortage dialog before the score card.
			loadingDialog.dismiss();
			paused = false;
			if (totalQuestions > questions.size()) {
				totalQuestions = questions.size();
			}
			if (failedLoads > 0) {
				ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), AudioGameSample1.this);
			} else {
				pauseOverlay.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				showNextQuestion();
			}
		}

		protected final void onPreExecute() {
			loadingDialog = ProgressDialog.show(AudioGameSample1.this, null,
					labels.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			// The overlay covers the game while questions load; onPostExecute hides it only when
			// loading had no failures.
			pauseOverlay.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		private Void loadQuestions() {
			try {

				switch (gameType) {
					case 5:
						System.out.println("lower Limit " + lowerLimit);
						System.out.println("Upper Limit " + upperLimit);
						GameUtils.init(AudioGameSample1.this);
						// Only game type 5 loads anything; for any other type the question list
						// stays empty and totalQuestions becomes zero after loading.
						questions = GameUtils.getAudioQuestions(lowerLimit, upperLimit, AudioGameSample1.this, totalQuestions, categoryQuery);

						// a missing entry is checked again until 20 failures
						for (int i = 0; i < totalQuestions; ) {
							// The index advances only on a non-null entry, so a null entry is read
							// again and counted each time until the count reaches 20. If the list
							// holds fewer entries than totalQuestions, get throws, the catch below
							// logs it, and onPostExecute trims the count.
							if (questions.get(i) != null) {
								GameUtils.init(AudioGameSample1.this);
								// Each question gets its wrong options from the same level range,
								// keyed by the question id.
								ArrayList<String> alOptions = GameUtils.getOptions(lowerLimit, upperLimit, questions.get(i).id);
								questions.get(i).setOptions(alOptions);
								System.out.println("Size of questions arraylist" + questions.size());
								i++;
							} else {
								failedLoads++;
								if (failedLoads == 20) {
									return null;
								}
							}
						}
						break;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return null;
		}
	}

	private void showNextQuestion() {
		// A call still pending when the screen finishes or is gone does nothing.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		// Starts a new question by resetting the per-question counters, restoring the blue
		// backgrounds and playing the recording, unless one is still playing.
		if (questionIndex < totalQuestions) {
			ViewUtils.enableViews(rootLayout);
			correctCount = 0;
			consecutiveWrong = 0;
			clickCount = 0;
			resetOptionBackgrounds();
			currentQuestion = questions.get(questionIndex);

			// pronounce new question
			if (!audioPlaying) {
				String recordedSound = currentQuestion.audioFile;
				try {
					audioPlaying = true;
					File mediaFile = new File(
							getSharedPreferences("com.seltavik.ld.lang.german.myPref",
									MODE_PRIVATE).getString("extractionPath",
									"")
									+ "voice/"
									+ recordedSound);
					if (mediaFile.exists()) {
						Uri uri = Uri.fromFile(mediaFile);
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						soundButton.setBackgroundResource(R.drawable.audio_quiz_disabl); // changes
																			// the
																			// Audio
																			// button
						mediaPlayer = MediaPlayer.create(AudioGameSample1.this, uri);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public final void onCompletion(MediaPlayer mp) {
								mediaPlayer.release();
								audioPlaying = false;
								soundButton
										.setBackgroundResource(R.drawable.audio_quiz_enabled); // again
																			// changes
																			// the
																			// Audio
																			// button
							}
						});
						mediaPlayer.start();
					} else {
						ViewUtils.showAudioMissingDialog(AudioGameSample1.this,
								getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE).getString(
										"target_language_name", ""));
						audioPlaying = false;
					}

				} catch (IllegalArgumentException e) {
					audioPlaying = false;
					e.printStackTrace();
				} catch (SecurityException e) {
					audioPlaying = false;

					e.printStackTrace();
				} catch (IllegalStateException e) {
					audioPlaying = false;
					e.printStackTrace();
				} catch (Exception exception) {
					exception.printStackTrace();
					ViewUtils.showToast(AudioGameSample1.this, labels.get("msgAudioNotFound"));
					audioPlaying = false;

				}
			}
			String questionLabel = labels.get("lblSoundChampQuestionText");
			// The shown number is one-based, so questionIndex 0 is labelled 1.
			String fullText = questionIndex + 1 + ". " + questionLabel + ".";
			AudioGameSample1.this.questionText.setText(fullText);
			scoreText.setText(Math.round(scoreTracker.getScore()) + "");
			// The correct word is mixed with the loaded options and shuffled; the four buttons
			// take the first four entries, so each question needs at least three wrong options.
			ArrayList<String> olOptions = new ArrayList<String>();
			olOptions.add(currentQuestion.word);
			olOptions.addAll(currentQuestion.options);
			Collections.shuffle(olOptions);
			System.out.println("size of OlOptions " + olOptions.size());
			for (int i = 0; i < 4; i++) {
				// The click handler compares button text with the answer ignoring case.
				// formatLabel must therefore keep the text otherwise equal to the answer, or
				// a right pick counts as wrong.
				optionButtons[i].setText(ViewUtils.formatLabel(olOptions.get(i).toUpperCase(Locale.ENGLISH)));
				// A fresh listener is set on each button for every question; it reads
				// currentQuestion when clicked, so it always checks against the question on
				// screen.
				optionButtons[i].setOnClickListener(new OptionClickListener());
			}

			AudioGameSample1.this.timePoints = 1;
			questionTimer = new Timer();
			// The first tick comes after half a second, then every second. Each tick shows
			// timePoints and then increments it, so a question answered three seconds in has shown
			// 1, 2 and 3 and adds 4 to totalTime.
			questionTimer.scheduleAtFixedRate(new TimerTask() {
				public final void run() {
					if (!paused) {
						AudioGameSample1.this.runOnUiThread(new Runnable() {
							public final void run() {
								try {
									if (questionIndex < totalQuestions) {
										timeText.setText("" + timePoints);
										timePoints++;
									} else {
										// If a tick finds every question done, it advances the
										// index and calls showNextQuestion, which then takes the
										// result branch; resultShown keeps that from opening the
										// score card twice.
										questionIndex++;
										showNextQuestion();
									}
								} catch (Exception exception) {
									exception.printStackTrace();
								}
							}
						});
					}
				}
			}, 500L, 1000L);
		} else {
			// Past the last question, the views are disabled and the timer is stopped before the
			// result intent is built.
			ViewUtils.disableViews(rootLayout);

			if (questionTimer != null) {
				questionTimer.cancel();
			}
			wrongText.setText(wrongAttempts + "");
			final Intent intent = new Intent(this, AudioQuizScoreCardActivity.class);
			intent.putExtra("totalQuestions", initialTotal);
			intent.putExtra("level", level);
			intent.putExtra("totalTime", totalTime);
			intent.putExtra("score", scoreTracker.getScore());
			intent.putExtra("praticular_game_sound_set", soundOn);
			intent.putExtra("wrongAttempts", wrongAttempts);
			intent.putExtra("details", details);
			intent.putExtra("selCategory", getIntent().getIntExtra("selCategory", 0));
			intent.putExtra("selGame", gameType);
			if (!resultShown) {
				resultShown = true;
				// When fewer questions loaded than were requested, a dialog that cannot be
				// dismissed without its button explains the shortage before the score card opens.
				if (totalQuestions < initialTotal) {
					// Triggers result activity
					new AlertDialog.Builder(this).setMessage(labels.get("msgInsufficientQuestionInGame")).setPositiveButton(labels.get("lblOkAlert"),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									startActivity(intent);
									AudioGameSample1.this.finish();
								}
							}).setCancelable(false).show();
				} else {
					// Triggers result activity
					startActivity(intent);
					AudioGameSample1.this.finish();
				}

			}
		}
	}

	private void resetOptionBackgrounds() {
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setBackgroundResource(R.drawable.game_button_blue);
		}
	}

	final class OptionClickListener implements View.OnClickListener {
		private OptionClickListener() {
		}

		public final void onClick(View view) {
			// Every pick on the question is counted, right or wrong, so two wrong picks and then
			// the right one pass 3 to addScore.
			clickCount++;
			System.out.println("Button count = " + clickCount);
			Button selectedButton = (Button) view;
			// Button text was upper-cased and formatted in showNextQuestion, so the answer is
			// upper-cased here too and compared ignoring case.
			if (selectedButton.getText().toString().equalsIgnoreCase(currentQuestion.word.toUpperCase(Locale.ENGLISH))) {
				if (soundOn) {
					soundPlayer.play(R.raw.right);
				}
				correctCount++;
				selectedButton.setBackgroundResource(R.drawable.right_answer_box);
				selectedButton.setEnabled(false);
				// Only the first right pick records the detail entry and moves on; any later call
				// on the same question returns early.
				if (correctCount == 1) {
					details.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|"
							+ true);
				} else {
					return;
				}
				ViewUtils.disableViews(rootLayout);
				questionIndex++;
				totalTime += timePoints;
				questionTimer.cancel();

				scoreTracker.addScore(clickCount);
				// The one-second delay keeps the green answer box visible before the next question
				// replaces it.
				new Handler().postDelayed(new Runnable() {
					public final void run() {
						showNextQuestion();
					}
				}, 1000L);
			} else {
				// A wrong pick is counted only while its button is still enabled, so the same
				// button cannot raise the counts twice.
				if (selectedButton.isEnabled()) {
					wrongAttempts++;
					consecutiveWrong++;
				}
				selectedButton.setBackgroundResource(R.drawable.wrong_answer_box);
				selectedButton.setEnabled(false);
				wrongText.setText(wrongAttempts + "");
				if (soundOn) {
					soundPlayer.play(R.raw.wrong);
				}
				// The third wrong pick ends the question as failed; with four buttons, that leaves
				// only the right answer unpicked.
				if (consecutiveWrong == 3) {
					details.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|"
							+ false);
				} else {
					return;
				}
				ViewUtils.disableViews(rootLayout);
				questionIndex++;
				totalTime += timePoints;
				questionTimer.cancel();

				new Handler().postDelayed(new Runnable() {
					public final void run() {
						showNextQuestion();
					}
				}, 1000L);
			}
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the counter while the screen is hidden; onResume then shows the pause overlay, so
		// only the resume button clears the flag.
		paused = true;
	}

	@Override
	public void onResume() {
		// The first onResume follows creation and is skipped; later ones show the overlay and
		// disable the views.
		if (firstResume) {
			firstResume = false;
		} else {
			pauseOverlay.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			ViewUtils.disableViews(rootLayout);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its task no longer posts to a finished activity, a load still running
		// with its dialog, and the player.
		if (questionTimer != null) {
			questionTimer.cancel();
		}
		// The loader is set in onCreate and not cleared, so the loading dialog is dismissed on any
		// destroy after onCreate has run that far.
		if (questionLoader != null) {
			questionLoader.cancel(true);
			loadingDialog.dismiss();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; yes leaves the screen and no only closes the dialog.
		new AlertDialog.Builder(this).setMessage(labels.get("msgExit")).setPositiveButton(labels.get("lblYesAlert"),
				new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						AudioGameSample1.this.finish();
					}
				}).setNegativeButton(labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setCancelable(false).show();
	}

	@Override
	public void onStart() {
		// Exceptions from analytics are only printed, so the screen still starts and its views are
		// enabled.
		try {
			AnalyticsTracker.init(this);
			AnalyticsTracker.init(this);
			AnalyticsTracker
					.trackScreen("Audio Quiz Sound Champ");
			ViewUtils.enableViews(rootLayout);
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
