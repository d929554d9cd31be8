/*
 * Runs one round of a timed word game in which the player picks the three correct words out of
 * nine shown options for each question. onActivityCreated binds the views and reads the game type,
 * question count and level from the launching intent. It then starts LoadQuestionsTask, which
 * fetches questions through GameUtils off the UI thread and then calls showNextQuestion. Each
 * question starts a Timer whose ticks count seconds on the UI thread; OptionClickListener and the
 * skip button stop it, record time and an answerDetails entry, and move questionIndex on. Once
 * questionIndex reaches totalQuestions, the results go to ScoreCardActivity as intent extras and
 * the host activity is finished, while the shared paused flag freezes the tick count until Resume
 * clears it.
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all state for one round; fields are set in onActivityCreated and the load task, then used
 * on the UI thread, except paused and activity, which the timer thread also reads.
 */
public final class ArmyGameFragment2 extends Fragment {
	private ImageView hintImage;
	/**
	 * One entry per question, in question order, made of three '|'-separated fields: the question
	 * summary, the three correct answers joined by ", ", and true when answered or false when
	 * skipped; the list goes whole to the score card.
	 */
	private ArrayList<String> answerDetails;
	/**
	 * Localized prefix for the type 0 summary, ending in '|'; it keeps its previous value when the
	 * label lacks the translation marker.
	 */
	private String answerSummary = "";
	private Question4 currentQuestion;
	private int gameType = 0;
	private ArrayList<Question4> questions;
	/**
	 * totalQuestions starts as the requested count and is lowered to the number actually loaded;
	 * lowerLimit and upperLimit are chosen from level and passed to every GameUtils question
	 * query.
	 */
	private int totalQuestions = 0, level = 0, lowerLimit = 0, upperLimit = 0;
	private Timer questionTimer;
	/**
	 * Starts at 1 and each tick shows it, then increments it, so after three ticks the view shows
	 * 3 and the field holds 4, which is the value added to totalTime.
	 */
	private int questionSeconds = 1;
	/**
	 * Index of the question on screen; it also picks the answerDetails slot that skip overwrites.
	 */
	private int questionIndex = 0;
	private TextView questionView;
	private TextView questionNumberView;
	private TextView totalQuestionsView;
	private TextView timeView;
	private TextView scoreView;
	private TextView timeLabelView;
	private TextView scoreLabelView;
	private TextView wordLabelView;
	private Button[] optionButtons;
	private ActionBarHomeActivity actionBarHome;
	private TextView wrongAttemptsView;
	private Button skipButton;
	private Button pauseButton;
	private LinearLayout parentLayout;
	private TextView wrongAttemptLabelView;
	private TextView pausedView;
	/**
	 * Read by the timer thread on each tick; while true, ticks do nothing and the shown time
	 * stands still.
	 */
	private boolean paused = false;
	private Button resumeButton;
	private ImageView transparentImage;
	private ArrayList<String> categories;
	private StringBuffer selectedCategories;
	private SoundPlayer soundPlayer;
	private boolean soundEnabled = false;
	private Button soundButton;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences preferences;
	private Activity activity;
	private String categoryNames = "";
	private int wrongAttempts = 0;
	private int totalTime = 0;
	private ScoreTracker2 scoreCounter;
	/**
	 * Lets onResume skip the paused overlay on the first resume after creation and show it on
	 * every later one.
	 */
	private boolean firstResume = true;
	/**
	 * Correct options picked for the current question; showNextQuestion resets it to 0, and the
	 * third pick ends the question.
	 */
	private int correctCount = -1;
	private HashMap<String, String> labels;
	private ProgressDialog progressDialog;
	private LoadQuestionsTask loadTask = null;
	/**
	 * Guards the score card launch, so a second end-of-round call, such as from a timer tick,
	 * starts no second ScoreCardActivity.
	 */
	private boolean scoreCardShown = false;
	/**
	 * The requested count, kept after totalQuestions is lowered; the score card gets this value,
	 * and a gap between the two brings up the insufficient-questions alert.
	 */
	private int initialTotalQuestions = 0;
	
	/**
	 * Either ends the round or shows the question at questionIndex: it builds the question text
	 * and answerDetails entry by game type, puts nine shuffled words on the buttons and starts a
	 * fresh timer. The answer and skip handlers cancel the old timer and advance questionIndex
	 * before calling it.
	 */
	private void showNextQuestion() {
		// A step that arrives after the screen has gone, such as the next question a second after an
		// answer, shows nothing: the fragment has no activity then.
		if(getActivity() == null) {
			return;
		}
		
		// Reached when every question was answered or skipped, or at once when no questions loaded
		// and totalQuestions was lowered to 0.
		if(this.questionIndex >= this.totalQuestions) {
			if (activity != null) {
				
				// Views are disabled and the timer stopped so no click or tick changes the results
				// while the score card starts.
				ViewUtils.disableViews(parentLayout);
				if(questionTimer != null) {
					questionTimer.cancel();					
				}
				
				final Intent intent = new Intent(activity, ScoreCardActivity.class);
				
				intent.putExtra("totalQuestions", initialTotalQuestions);
				intent.putExtra("level", level);
				intent.putExtra("totalTime", totalTime);
				intent.putExtra("score", scoreCounter.score);
				intent.putExtra("wrongAttempts", wrongAttempts);
				intent.putExtra("details", answerDetails);
				intent.putExtra("praticular_game_sound_set", soundEnabled);
				// selCategory is passed through from the launching intent, 0 when absent.
				intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
				intent.putExtra("selGame", gameType);
				
				if(!scoreCardShown) {
					scoreCardShown = true;
					if(totalQuestions < initialTotalQuestions) {//if total question found are less than initial questions then show alert
						// Example: 10 asked, 7 loaded gives 7 against 10, so this alert shows and
						// the score card starts only on OK; setCancelable(false) leaves OK as the
						// only way out.
						new AlertDialog.Builder(activity).setMessage(labels.get("msgInsufficientQuestionInGame"))
						.setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								startActivityForResult(intent, 709);
								activity.finish();
							}
							
						}).setCancelable(false).show();
						return;
					}
					startActivityForResult(intent, 709);
					activity.finish();
				}			
			}
			return;
		}
		
		// The hint shown after a wrong pick is hidden again for the new question.
		hintImage.setVisibility(View.INVISIBLE);
		
		// Views were disabled when the last question ended; they are enabled again and the buttons
		// lose their right or wrong styling.
		ViewUtils.enableViews(parentLayout);
		resetOptionStyles();
		
		correctCount = 0;
		
		currentQuestion = questions.get(questionIndex);
		CharSequence questionText;
		// Every type reads three correct answers, so each question needs at least three; types 0
		// and 2 also read three categories, type 1 only the first.
		if(gameType == 0) {
			this.categoryNames = "'" + (ViewUtils.formatLabel(currentQuestion.categories.get(0).text)) + "', " + "'" + (ViewUtils.formatLabel(currentQuestion.categories.get(1).text)) + "' " + labels.get("lblAnd") + " '" + (ViewUtils.formatLabel(currentQuestion.categories.get(2).text)) + "'";
			// concat keeps the bold span, which joining as a String would drop.
			questionText = TextUtils.concat(labels.get("lblArmyOfCategoriesQuestion") + " - ", Html.fromHtml("<b>" + this.categoryNames));
			final String ans = labels.get("lblArmyOfCategoriesScoreCardAns");
			// The translation marker in the label is replaced by the three quoted category names,
			// and '|' closes the summary field.
			if(ans.contains(getString(R.string.translation_identifier))) {
				this.answerSummary = ans.replace(getString(R.string.translation_identifier), this.categoryNames) + "|";
			}
			// Inserting at questionIndex appends, since exactly one entry is added per question,
			// in order.
			answerDetails.add(this.questionIndex, this.answerSummary + currentQuestion.correctAnswers.get(0).text + ", " + currentQuestion.correctAnswers.get(1).text + ", " + currentQuestion.correctAnswers.get(2).text + "|true");
		} else if(gameType == 1) {
			questionText = "Identify "+currentQuestion.categories.get(0).text+" words from '"+currentQuestion.title+"' category.";
			answerDetails.add(this.questionIndex, currentQuestion.categories.get(0).text+" words from '"+currentQuestion.title+"' category -"+"|" + currentQuestion.correctAnswers.get(0).text + ", " + currentQuestion.correctAnswers.get(1).text + ", " + currentQuestion.correctAnswers.get(2).text + "|true");
		} else {
			this.categoryNames = currentQuestion.categories.get(0).text+", "+currentQuestion.categories.get(1).text+" and "+currentQuestion.categories.get(2).text;
			questionText = "What is "+currentQuestion.title+" called in "+categoryNames+"?";
			answerDetails.add(this.questionIndex, "'"+currentQuestion.title+"' in "+categoryNames+" called |" + currentQuestion.correctAnswers.get(0).text + ", " + currentQuestion.correctAnswers.get(1).text + ", " + currentQuestion.correctAnswers.get(2).text + "|true");		
		}
			
		
		questionView.setText(questionText);
		// Shown 1-based: questionIndex 0 is question 1.
		questionNumberView.setText("" + (this.questionIndex+1));
		scoreView.setText("" + Math.round(scoreCounter.score));
		
		final ArrayList<Word> options = new ArrayList<Word>();
		options.addAll(currentQuestion.correctAnswers);
		options.addAll(currentQuestion.otherOptions);
		// The other options are shuffled behind the answers, then the nine shown are shuffled, so
		// surplus options are dropped at random and every answer is shown.
		Collections.shuffle(options.subList(currentQuestion.correctAnswers.size(), options.size()));
		Collections.shuffle(options.subList(0, 9));
		// This needs at least 9 words: the 3 answers plus at least 6 option words. With fewer,
		// subList throws.
		for(int i=0; i<9; i++) {
			ActionBarHomeActivity.setLabel(activity, optionButtons[i], ViewUtils.formatLabel(options.get(i).text.toUpperCase(Locale.ENGLISH)));
			// A new listener per button per question; it reads currentQuestion when clicked, so it
			// checks against the question on screen.
			optionButtons[i].setOnClickListener(new OptionClickListener());
		}
		
		// Each question gets its own Timer, restarting the count at 1.
		this.questionSeconds = 1;
		this.questionTimer = new Timer();
		// First tick after 500 ms, then one per second, on the Timer's own thread; the view work
		// is posted to the UI thread.
		this.questionTimer.scheduleAtFixedRate(new TimerTask(){
			public void run() {
				if(paused || activity == null) {					
					return;
				}
				activity.runOnUiThread(new Runnable(){
					public void run() {
						try {
							// Once the index has passed the last question, a tick goes to the
							// end-of-round branch of showNextQuestion, where scoreCardShown stops
							// a repeat launch.
							if(questionIndex >= totalQuestions) {
								questionIndex++;
								showNextQuestion();
							} else {
								timeView.setText(""+questionSeconds);	
								questionSeconds++;
							}
						} catch(Exception e) {
							e.printStackTrace();	
						}
					}
				});
			}
		}, 500, 1000);
	}
	
	/**
	 * Handles a pick: a correct word takes the correct style and is disabled, and the third
	 * correct pick closes the question; a wrong word is marked, counted and shows the hint.
	 */
	final class OptionClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// Every pick first gets the incorrect background; a correct pick replaces it just
			// below.
			view.setBackgroundResource(R.drawable.envelope_incorrect);
			Button actualButton = (Button) view;
			String optionText = actualButton.getText().toString();
			// The button shows the word upper-cased ("Fuß" as "FUSS"), so the answers are compared the same way.
			if(optionText.equalsIgnoreCase(currentQuestion.correctAnswers.get(0).text.toUpperCase(Locale.ENGLISH)) || optionText.equalsIgnoreCase(currentQuestion.correctAnswers.get(1).text.toUpperCase(Locale.ENGLISH)) || optionText.equalsIgnoreCase(currentQuestion.correctAnswers.get(2).text.toUpperCase(Locale.ENGLISH))) {
				if(soundEnabled) soundPlayer.play(R.raw.right);
				correctCount++;
				actualButton.setBackgroundResource(R.drawable.correct_option);
				actualButton.setTextColor(activity.getResources().getColor(R.color.white));
				// Disabling the button keeps a correct word from being counted twice, so
				// correctCount reaches 3 only when all three answers are picked.
				actualButton.setEnabled(false);
				if(correctCount==3) {
					// Views are locked, the index advanced and the timer stopped before the
					// one-second pause, so the result stays visible before the next question
					// appears.
					ViewUtils.disableViews(parentLayout);
					questionIndex++;
					totalTime = totalTime+questionSeconds;
					questionTimer.cancel();
					// ScoreTracker2 is given the seconds used and the length of the question
					// title.
					scoreCounter.addScore(questionSeconds, currentQuestion.title.length());
					// The no-argument Handler posts to the UI thread, which this click runs on.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						public void run() {
							showNextQuestion();
						}
					}, 1000);
				}
			} else {
				// Counted only while the button is still enabled, and it is disabled just below,
				// so one wrong word counts once.
				if(actualButton.isEnabled()) wrongAttempts++;
				actualButton.setBackgroundResource(R.drawable.incorrect_option);
				actualButton.setTextColor(activity.getResources().getColor(R.color.white));
				actualButton.setEnabled(false);
				wrongAttemptsView.setText(""+wrongAttempts);
				
				hintImage.setVisibility(View.VISIBLE);
				
				if(soundEnabled) soundPlayer.play(R.raw.wrong);
				ViewUtils.disableViews(hintImage);				
				scoreView.setText(""+Math.round(scoreCounter.getScore()));
			}
		}
	}
	
	/**
	 * Restores the outline background and black text on all nine buttons; enabling them is left to
	 * ViewUtils.enableViews in showNextQuestion.
	 */
	private void resetOptionStyles() {
		for(int i=0; i<optionButtons.length; i++) {
			optionButtons[i].setBackgroundResource(R.drawable.game_option_outline);
			optionButtons[i].setTextColor(activity.getResources().getColor(R.color.black));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_army, container,false);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		super.onActivityResult(requestCode, resultCode, intent);		
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity is kept because the timer, load task and dialogs use it; the cast
		// needs the context to be an Activity.
		activity = (Activity) context;
	}
	
	@Override
	public void onStart() {
		ViewUtils.enableViews(parentLayout);
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		labels = ActionBarHomeActivity.getLabels();
		actionBarHome = new ActionBarHomeActivity();
		gameType = activity.getIntent().getIntExtra("selGame", 0);		
		
		this.wrongAttemptsView = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
		this.wrongAttemptsView.setText(""+wrongAttempts);
		this.timeLabelView = (TextView)getView().findViewById(R.id.tv_time_txt);
		this.questionNumberView = (TextView)getView().findViewById(R.id.tv_ques_no);
		this.totalQuestionsView = (TextView)getView().findViewById(R.id.tv_total_ques);
		this.timeView = (TextView)getView().findViewById(R.id.tv_time);
		this.wordLabelView = (TextView) getView().findViewById(R.id.tv_word_txt);
		this.scoreView = (TextView)getView().findViewById(R.id.tv_score);	
		
		this.wrongAttemptLabelView = (TextView)getView().findViewById(R.id.tv_wrongatempt_txt);
		this.scoreLabelView = (TextView)getView().findViewById(R.id.tv_score_text);
		this.questionView = (TextView)getView().findViewById(R.id.tv_question);
		this.questionView.setMovementMethod(new ScrollingMovementMethod());
		this.skipButton = (Button)getView().findViewById(R.id.btn_skip);
		this.pauseButton = (Button)getView().findViewById(R.id.btn_pause);
		this.parentLayout = (LinearLayout)getView().findViewById(R.id.ll_parent);
		this.pausedView = (TextView)getView().findViewById(R.id.tv_paused);
		this.resumeButton = (Button)getView().findViewById(R.id.btn_resume);
		this.transparentImage = (ImageView)getView().findViewById(R.id.iv_transparent);
		this.soundButton = (Button)getView().findViewById(R.id.btn_sound);
		this.hintImage = (ImageView)getView().findViewById(R.id.iv_hint);
		
		timeLabelView.setText(labels.get("lblGameTime")+": ");
		wrongAttemptLabelView.setText(labels.get("lblGameWrongAtempt")+": ");
		scoreLabelView.setText(labels.get("lblGameScore")+": ");
		wordLabelView.setText(labels.get("lblWord")+": ");
		pausedView.setText(labels.get("lblGamePaused"));
		resumeButton.setText(labels.get("lblResume"));
		skipButton.setText(labels.get("lblGameSkip"));
		
		optionButtons = new Button[9];
		optionButtons[0] = (Button)getView().findViewById(R.id.btn_option0);
		optionButtons[1] = (Button)getView().findViewById(R.id.btn_option1);
		optionButtons[2] = (Button)getView().findViewById(R.id.btn_option2);
		optionButtons[3] = (Button)getView().findViewById(R.id.btn_option3);
		optionButtons[4] = (Button)getView().findViewById(R.id.btn_option4);
		optionButtons[5] = (Button)getView().findViewById(R.id.btn_option5);
		optionButtons[6] = (Button)getView().findViewById(R.id.btn_option6);
		optionButtons[7] = (Button)getView().findViewById(R.id.btn_option7);
		optionButtons[8] = (Button)getView().findViewById(R.id.btn_option8);
		
		// Question count and level come from the launching intent, with resource defaults when
		// missing.
		totalQuestions = activity.getIntent().getIntExtra("totalQuestions", activity.getResources().getInteger(R.integer.default_questions));
		initialTotalQuestions = totalQuestions;
		level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
		totalQuestionsView.setText(""+totalQuestions);
		
		categories = new ArrayList<String>();
		GameUtils.init(activity);
		categories = GameUtils.getSelectedCategories();
		selectedCategories = new StringBuffer();
		
		// Builds a quoted, comma-separated list of upper-cased names, e.g. food and home give
		// 'FOOD','HOME'; an empty selection leaves it empty.
		for(int i=0;i<categories.size();i++){
			
			if(i!=categories.size()-1)
				selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) +"',");
			else
				selectedCategories.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
		}
		
		System.out.println("selected categories ; = "+selectedCategories);
		
		this.answerDetails = new ArrayList<String>();

		
		preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
		// Level 1 uses the easy limits, 2 the hard ones, the no-level resource value 0 and 0, and
		// any other value the easy ones.
		switch(level) {
			case 1: 
				lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
				upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
				break;
			case 2: 
				lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
				upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
				break;
			default:
				if(level == activity.getResources().getInteger(R.integer.no_level_selected)) {
					lowerLimit = 0;
					upperLimit = 0;
				} else {
					lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
					upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);					
				}
		}
		
		questions = new ArrayList<Question4>();
		scoreCounter = new ScoreTracker2();
		
		soundPlayer = new SoundPlayer(activity);
		
		this.loadTask = new LoadQuestionsTask();
		// execute runs onPreExecute on this thread before returning, so progressDialog exists when
		// its cancel listener is set.
		loadTask.execute();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog stops the load and closes the game.
				loadTask.cancel(true);
				activity.finish();
			}
		});
		
		
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ViewUtils.disableViews(parentLayout);
				// Pausing only sets the flag and shows the overlay; the timer keeps running but
				// its ticks do nothing.
				paused = true;
				transparentImage.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);				
			}
		});
		
		resumeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				transparentImage.setVisibility(View.INVISIBLE);
				pausedView.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				paused = false;
				ViewUtils.enableViews(parentLayout);
			}
		});
		
		//Sound
		boolean isSoundSet = preferences.getBoolean("sp_set_game_sound", true);
		if(isSoundSet) {
			soundEnabled = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			soundPlayer.play(R.raw.gamestart);
		} else {
			soundEnabled = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}
		
		// When this flag is set it is cleared at once, and the sound setting in the intent extra,
		// the same extra the score card intent above carries, wins over the preference.
		boolean isReplay = preferences.getBoolean("activity_call_by_scorecard", false);
		if (isReplay){
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			boolean isPraticularSoundSet = activity.getIntent().getBooleanExtra("praticular_game_sound_set", true);
			if(isPraticularSoundSet) {
				soundEnabled = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				soundPlayer.play(R.raw.gamestart);
			} else {
				soundEnabled = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}
		
		// Toggles sound for this round only; the preference is not written.
		soundButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				if(soundEnabled) {
					soundEnabled = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundEnabled = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});
		
		skipButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				
				// This replaces the entry added for the current index, so it depends on
				// answerSummary and categoryNames still holding this question's values.
				if(gameType==0)
					answerDetails.set(questionIndex, answerSummary + currentQuestion.correctAnswers.get(0).text + ", " + currentQuestion.correctAnswers.get(1).text + ", " + currentQuestion.correctAnswers.get(2).text + "|false");
				else if(gameType==1)
					answerDetails.set(questionIndex, currentQuestion.categories.get(0).text+" words from '"+currentQuestion.title+"' category -"+"|" + currentQuestion.correctAnswers.get(0).text + ", " + currentQuestion.correctAnswers.get(1).text + ", " + currentQuestion.correctAnswers.get(2).text + "|false");
				else answerDetails.set(questionIndex, "'"+currentQuestion.title+"' in "+categoryNames+" called |" + currentQuestion.correctAnswers.get(0).text + ", " + currentQuestion.correctAnswers.get(1).text + ", " + currentQuestion.correctAnswers.get(2).text + "|false");		
				
				// Skipping adds the seconds used but no score, and moves on at once, without the
				// one-second pause a full answer gets.
				ViewUtils.disableViews(parentLayout);
				totalTime = totalTime+questionSeconds;
				questionTimer.cancel();
				timeView.setText("");
				questionIndex++;
				scoreView.setText(""+Math.round(scoreCounter.getScore()));
				
				showNextQuestion();
			}
			
		});
	}
	
	@Override
	public void onResume() {
		// A later resume, after onPause set paused, shows the paused overlay and keeps the views
		// disabled until Resume is pressed.
		if(firstResume) {
			firstResume = false;
		} else {
			transparentImage.setVisibility(View.VISIBLE);
			pausedView.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			ViewUtils.disableViews(parentLayout);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer ticks from counting while the fragment is not in front.
		paused = true;
	}
	
	/**
	 * Loads the questions off the UI thread, then starts the round; it writes questions and, for
	 * types 1 and 2, currentQuestion, which the UI thread reads afterwards.
	 */
	final class LoadQuestionsTask extends AsyncTask {
		/**
		 * Passes in which no question could be built; the twentieth ends the load early.
		 */
		int failedCount = 0;
		
		private Void loadData() {

			try {
				if(gameType == 0) {
					GameUtils.init(activity);
					// Type 0 gets the whole list in one call, filtered by the selected categories.
					questions = GameUtils.getCategoryQuestions(activity, lowerLimit, upperLimit, totalQuestions, selectedCategories, categories);	
				} else {
					
					// Types 1 and 2 build one question per pass; a failed pass adds nothing, so
					// the list can end up shorter than asked.
					for(int count = 0; count < totalQuestions; count++) {
						GameUtils.init(activity);
						if(gameType==1) {
							currentQuestion = GameUtils.getCategoryWordQuestion(lowerLimit, upperLimit);
							
							if(currentQuestion!=null)
							{
								GameUtils.init(activity);
								// Options come from the question's first category, leaving out the
								// question itself.
								currentQuestion.otherOptions = GameUtils.getCategoryOptions(currentQuestion.categories.get(0).id, currentQuestion.id);
								questions.add(currentQuestion);
							}
							else 
							{
								failedCount++;
								if(failedCount==20)
									return null;
							}
							
						}
						else
						{
							currentQuestion = GameUtils.getWordQuestion(lowerLimit, upperLimit);
							
							if(currentQuestion!=null)
							{
								// The three answer ids are joined, e.g. 12,40,7, so the options
								// leave out the answers.
								String ids=currentQuestion.correctAnswers.get(0).id+","+currentQuestion.correctAnswers.get(1).id+","+currentQuestion.correctAnswers.get(2).id;						
								GameUtils.init(activity);
								currentQuestion.otherOptions = GameUtils.getOptionsExcluding(ids);
								questions.add(currentQuestion);
							}
							else 
							{
								failedCount++;
								if(failedCount==20)
									return null;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception ends the load with what was loaded so far, and the round goes on
				// with fewer questions.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {			
			return loadData();
		}

		protected void onPostExecute(Object result) {
			progressDialog.dismiss();
			paused = false;
			// Example: 10 asked, 7 loaded gives totalQuestions 7, while initialTotalQuestions
			// stays 10 for the end alert.
			if(totalQuestions>questions.size())totalQuestions = questions.size();
			
			// With 10 or more failed passes an alert shows and no question starts; the overlay
			// from onPreExecute stays.
			if(failedCount >= 10) {
				ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
    			return;
    		}
			
			// The overlay from onPreExecute is removed before the first question.
			transparentImage.setVisibility(View.INVISIBLE);
			pausedView.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);
			
			showNextQuestion();
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate, cancelable by back press but not by touch outside; its cancel
			// listener is set in onActivityCreated.
			progressDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			transparentImage.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running is stopped, so it shows nothing and starts no timer after this.
		loadTask.cancel(true);
		// The timer thread would otherwise keep ticking after the fragment is gone.
		if(questionTimer != null) {
			questionTimer.cancel();
		}
	}	
}
