/*
 * A word-guessing game screen. A background task loads up to 25 questions. A timer then counts
 * down 100 seconds shared by the whole game while the player drags letter tiles from a 26-tile
 * keyboard onto hidden boxes that spell the answer word. A drop counts only if the tile's text
 * equals the box's hidden letter; a full word adds score and moves on after one second, while
 * wrong drops, skips and timeouts apply a penalty. Once questionIndex reaches totalQuestions,
 * ScoreCardActivity is started with one "question|answer|correct|translation" entry per question,
 * and the host activity finishes.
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
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreTracker2;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class GuessWordFragment extends Fragment
{
  Question3 currentQuestion;
  TextView timeView;
  TextView scoreView;
  private Button pauseButton;
  private Button resumeButton;
  private Button soundButton;
  private TextView wordLabel;
  private TextView scoreLabel;
  private TextView timeLabel;
  private TextView wrongAttemptLabel;
  private TextView wrongAttemptsView;
  private TextView questionNumberView;
  private TextView questionView;
  private TextView scrambleHintView;
  private Button skipButton;
  private ImageView hintImage;
  private ImageView transparentImage;
  private TextView[] optionViews;
  private TextView[] letterViews;
  private TextView pausedView;
  private TextView scaledCharView;
  private Timer timer;
  /**
   * Seconds left for the whole game, not per question. It starts at 100, drops by one per unpaused
   * tick, and is passed to addScore when a word is completed.
   */
  int timeLeft;
  /**
   * Only level and upperLimit are read after being set; upperLimit is passed to
   * GameUtils.getQuestions.
   */
  private int level = 0, lowerLimit = 0, upperLimit = 0;
  /**
   * Starts as the requested count (25) and is replaced by the number of questions actually loaded.
   */
  int totalQuestions;
  /**
   * Index of the current question; it is also set equal to totalQuestions to make showNextQuestion
   * end the game.
   */
  int questionIndex = 0;
  /**
   * One entry per shown question, written as correct when the question appears and overwritten as
   * false on skip or timeout.
   */
  ArrayList<String> answerDetails;
  /**
   * Boxes filled for the current word; when it equals the word length the word is complete.
   */
  private int correctLetters = 0;
  private int wrongAttempts = 0;

  /**
   * Read on the Timer thread to skip ticks. It is set by the pause button and onPause, and cleared
   * by Resume and by the end of loading.
   */
  boolean paused = false;
  /**
   * Lets onResume skip the paused overlay on the first resume after creation.
   */
  private boolean firstResume = true;
  Activity activity;
  boolean soundOn = false;
  SoundPlayer soundPlayer;
  private SharedPreferences.Editor prefsEditor;
  private ProgressDialog loadingDialog;
  private ArrayList<String> categories;
  private SharedPreferences prefs;
  private HashMap<String, String> labels;
  private ArrayList<Question3> questions;
  String answerWord = "";
  String questionText = "";
  private GuessWordFragment.LoadQuestionsTask loadTask = null;
  private StringBuffer categoryFilter;
  ScoreTracker2 scoreCounter;
  private float density;
  /**
   * Width of one letter box in pixels, derived from density and a dp size chosen by screen width
   * and level.
   */
  private int letterBoxWidth;
  /**
   * Makes the score card launch happen at most once, since both a timeout and a finished question
   * can reach the end branch.
   */
  private boolean finished = false;
  /**
   * Equals the requested question count, so a smaller loaded count triggers the
   * insufficient-questions message.
   */
  private int minQuestions = 0;
  /**
   * Set only when time ran out while questions remained; it suppresses the insufficient-questions
   * dialog.
   */
  boolean timedOut = false;
  private LinearLayout answerRow1;
  private LinearLayout answerRow2;
  private LinearLayout answerRow3;
  LinearLayout parentLayout;

  // Counts the remaining time down; when it runs out, the current question is
  // marked as unanswered and the game ends.
  private void onTimerTick()
  {
    try
    {
      // The value is shown before it is decremented, and the clock sound plays once the
      // decremented value is below 10: showing 10 leaves 9, which plays, and so on down to showing
      // 1.
      if (timeLeft > 0)
      {
        timeView.setText("" + timeLeft);
        timeLeft--;
        if (soundOn && timeLeft < 10)
        {
          soundPlayer.play(R.raw.clock_sound);
        }
      }
      else
      {
        // The question on screen when time runs out is recorded as not answered.
        answerDetails.set(questionIndex, questionText + "|" + answerWord + "|false|" + currentQuestion.translation);
        ViewUtils.disableViews(parentLayout);
        timeView.setText("");
        if (questionIndex < totalQuestions)
        {
          timedOut = true;
        }
        // Jumping the index to the end makes showNextQuestion take the score card branch.
        questionIndex = totalQuestions;
        scoreView.setText("" + Math.round(scoreCounter.applyPenalty()));
        showNextQuestion();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void showNextQuestion() 
  {
    // A step that arrives after the screen has gone, such as the next question a second after an
    // answer, shows nothing: the fragment has no activity then.
    if (getActivity() == null)
    {
      return;
    }
    // End of game: the timer is stopped and the score card is prepared from the fields gathered
    // during play.
    if (questionIndex >= totalQuestions) 
    {
      if (activity != null) 
      {
        ViewUtils.disableViews(parentLayout);
        timer.cancel();
        Intent intent = new Intent(activity, ScoreCardActivity.class);
        intent.putExtra("totalQuestions", totalQuestions);
        intent.putExtra("level", level);
        // Fixed total time matching the 100 seconds set at start.
        intent.putExtra("totalTime", 100);
        intent.putExtra("score", scoreCounter.score);
        intent.putExtra("wrongAttempts", wrongAttempts);
        intent.putExtra("details", answerDetails);
        intent.putExtra("praticular_game_sound_set", soundOn);
        intent.putExtra("selCategory", 1);
        intent.putExtra("selGame", 3);
        if(!finished)
        {
        	finished = true;
	        // If fewer questions loaded than were requested and the game did not time out, a
	        // non-cancelable alert is shown first; the score card starts only after OK.
	        if (totalQuestions < minQuestions)
	        {
	        if (!timedOut) 
	        {
	          AlertDialog.Builder alrt = new AlertDialog.Builder(activity);
	          alrt.setMessage(labels.get("msgInsufficientQuestionInGame"))
	              .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
	            @Override
	            public final void onClick(DialogInterface dia, int which) {
	              dia.cancel();
	              // Finishing the host activity right after the launch removes this game from the
	              // back stack.
	              startActivityForResult(intent, 709);
	              activity.finish();
	            }

	          }).setCancelable(false).show();
	        }
	        else
	        {
	        	startActivityForResult(intent, 709);
	            activity.finish();
	        }
	        }
	        else
	        {
	            startActivityForResult(intent, 709);
	            activity.finish();
	          }
        }
      }
    }
    else
    {
      // Clears the previous word's boxes and hint views before building the next question.
      hintImage.setVisibility(View.INVISIBLE);
      scaledCharView.setVisibility(View.INVISIBLE);
      answerRow1.removeAllViews();
      answerRow2.removeAllViews();
      answerRow3.removeAllViews();
      ViewUtils.enableViews(parentLayout);
      // Width is the pixel size computed from density.
      LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(letterBoxWidth,
          LinearLayout.LayoutParams.MATCH_PARENT);
      // Five pixels of right margin between boxes.
      letterParams.setMargins(0, 0, 5, 0);
      correctLetters = 0;
      currentQuestion = questions.get(questionIndex);
      // Upper-cased so it can be compared with the tiles' text.
      answerWord = currentQuestion.word.toUpperCase(Locale.US);
      int length = answerWord.length();
      String questionLabel = labels.get("lblGuessTheWordQuestion");
      String identifier = getString(R.string.translation_identifier);
      // The question text is rebuilt only when the label contains the identifier; otherwise
      // questionText keeps its previous value. For a label ending in the identifier and the
      // translation house, the text ends in 'house'.
      if (questionLabel.contains(identifier)) {
         questionText = questionLabel.replace(identifier, "'" + currentQuestion.translation) + "'.";
      }
      // Inserted at questionIndex as correct; a skip or timeout later overwrites the same slot
      // with false.
      answerDetails.add(questionIndex, questionText + "|" + answerWord + "|true|" + currentQuestion.translation);
      letterViews = new TextView[length];
      questionView.setText(questionText);
      questionNumberView.setText("" + (questionIndex + 1));
      scoreView.setText("" + Math.round(scoreCounter.score));
      for (int i = 0; i < length; i++) 
      {
        letterViews[i] = new TextView(activity);
        letterViews[i].setLayoutParams(letterParams);
        letterViews[i].setBackgroundResource(R.drawable.key_fill);
        // Each box already holds its letter, but in transparent color, so the drop check can
        // compare text while the player sees an empty key.
        letterViews[i].setTextColor(activity.getResources().getColor(android.R.color.transparent));
        letterViews[i].setText("" + answerWord.charAt(i));
        // Larger letters on devices whose stored screenWidth is 600 or more.
        if (prefs.getInt("screenWidth", 0) >= 600) {
          letterViews[i].setTextSize(20);
        }
        letterViews[i].setGravity(Gravity.CENTER);
        // The tag "false" marks an unfilled box; a correct drop sets it to "true".
        letterViews[i].setTag("false");
        letterViews[i].setOnDragListener(new LetterDragListener());

        // Letters are spread over rows of ten.
        if (i < 10) {
          answerRow1.addView(letterViews[i]);
        } else if (i < 20) {
          answerRow2.addView(letterViews[i]);
        } else {
          answerRow3.addView(letterViews[i]);
        }
      }
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_guess_word, container, false);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // Kept for intents, resources, dialogs and UI-thread posting throughout the fragment.
    activity = (Activity)context;
  }

  @Override
  public final void onStart() {
    // Views are re-enabled each time the fragment starts.
    ViewUtils.enableViews(parentLayout);
    super.onStart();
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Map of display strings keyed by label name, used for every text on this screen.
    labels =  ActionBarHomeActivity.getLabels();
    getView().findViewById(R.id.tv_slash).setVisibility(View.INVISIBLE);
    wrongAttemptsView = ((TextView)getView().findViewById(R.id.tv_wrong_attempts));
    wrongAttemptsView.setText("" + wrongAttempts);
    questionNumberView = ((TextView)getView().findViewById(R.id.tv_ques_no));
    timeView = ((TextView)getView().findViewById(R.id.tv_time));
    scoreView = ((TextView)getView().findViewById(R.id.tv_score));
    timeLabel = ((TextView)getView().findViewById(R.id.tv_time_txt));
    scoreLabel = ((TextView)getView().findViewById(R.id.tv_score_text));
    wordLabel = ((TextView)getView().findViewById(R.id.tv_word_txt));
    scrambleHintView = ((TextView)getView().findViewById(R.id.tv_msg_scramble));
    wrongAttemptLabel = ((TextView)getView().findViewById(R.id.tv_wrongatempt_txt));
    questionView = ((TextView)getView().findViewById(R.id.tv_question));
    questionView.setMovementMethod(new ScrollingMovementMethod());
    skipButton = ((Button)getView().findViewById(R.id.btn_skip));
    pauseButton = ((Button)getView().findViewById(R.id.btn_pause));
    answerRow1 = ((LinearLayout)getView().findViewById(R.id.ll_answer));
    answerRow2 = ((LinearLayout)getView().findViewById(R.id.ll_answer1));
    answerRow3 = ((LinearLayout)getView().findViewById(R.id.ll_answer2));
    parentLayout = ((LinearLayout)getView().findViewById(R.id.ll_parent));
    pausedView = ((TextView)getView().findViewById(R.id.tv_paused));
    resumeButton = ((Button)getView().findViewById(R.id.btn_resume));
    transparentImage = ((ImageView)getView().findViewById(R.id.iv_transparent));
    soundButton = ((Button)getView().findViewById(R.id.btn_sound));
    hintImage = ((ImageView)getView().findViewById(R.id.iv_hint));
    scaledCharView = ((TextView)getView().findViewById(R.id.tv_scaled_char));
    timeLabel.setText(labels.get("lblGameTime") + ": ");
    wrongAttemptLabel.setText(labels.get("lblGameWrongAtempt") + ": ");
    scoreLabel.setText(labels.get("lblGameScore") + ": ");
    wordLabel.setText(labels.get("lblWord") + ": ");
    scrambleHintView.setText(labels.get("lblGameScrambleHint"));
    pausedView.setText(labels.get("lblGamePaused"));
    resumeButton.setText(labels.get("lblResume"));
    skipButton.setText(labels.get("lblGameSkip"));
    // One tile per letter A to Z, in order.
    optionViews = new TextView[26];
    optionViews[0] = ((TextView)getView().findViewById(R.id.tv_option_a));
    optionViews[1] = ((TextView)getView().findViewById(R.id.tv_option_b));
    optionViews[2] = ((TextView)getView().findViewById(R.id.tv_option_c));
    optionViews[3] = ((TextView)getView().findViewById(R.id.tv_option_d));
    optionViews[4] = ((TextView)getView().findViewById(R.id.tv_option_e));
    optionViews[5] = ((TextView)getView().findViewById(R.id.tv_option_f));
    optionViews[6] = ((TextView)getView().findViewById(R.id.tv_option_g));
    optionViews[7] = ((TextView)getView().findViewById(R.id.tv_option_h));
    optionViews[8] = ((TextView)getView().findViewById(R.id.tv_option_i));
    optionViews[9] = ((TextView)getView().findViewById(R.id.tv_option_j));
    optionViews[10] = ((TextView)getView().findViewById(R.id.tv_option_k));
    optionViews[11] = ((TextView)getView().findViewById(R.id.tv_option_l));
    optionViews[12] = ((TextView)getView().findViewById(R.id.tv_option_m));
    optionViews[13] = ((TextView)getView().findViewById(R.id.tv_option_n));
    optionViews[14] = ((TextView)getView().findViewById(R.id.tv_option_o));
    optionViews[15] = ((TextView)getView().findViewById(R.id.tv_option_p));
    optionViews[16] = ((TextView)getView().findViewById(R.id.tv_option_q));
    optionViews[17] = ((TextView)getView().findViewById(R.id.tv_option_r));
    optionViews[18] = ((TextView)getView().findViewById(R.id.tv_option_s));
    optionViews[19] = ((TextView)getView().findViewById(R.id.tv_option_t));
    optionViews[20] = ((TextView)getView().findViewById(R.id.tv_option_u));
    optionViews[21] = ((TextView)getView().findViewById(R.id.tv_option_v));
    optionViews[22] = ((TextView)getView().findViewById(R.id.tv_option_w));
    optionViews[23] = ((TextView)getView().findViewById(R.id.tv_option_x));
    optionViews[24] = ((TextView)getView().findViewById(R.id.tv_option_y));
    optionViews[25] = ((TextView)getView().findViewById(R.id.tv_option_z));
    answerDetails = new ArrayList<String>();
    prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    categories = new ArrayList<String>();
    GameUtils.init(activity);
    categories = GameUtils.getSelectedCategories();
    // Builds a quoted, comma-separated, upper-cased list: the categories animals and food give
    // 'ANIMALS','FOOD'.
    categoryFilter = new StringBuffer();
    for (int i = 0; i < categories.size(); i++) {
      if (i == categories.size() - 1)
        categoryFilter.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "'");
      else {
        categoryFilter.append("'" + categories.get(i).toUpperCase(Locale.ENGLISH) + "',");
      }
    }
    System.out.println("selected categories : = " + categoryFilter);
    timeLeft = 100;
    totalQuestions = 25;
    // Set before loading, so it holds 25 even after totalQuestions shrinks.
    minQuestions = totalQuestions;
    int optionIndex = 0;
    while (optionIndex < optionViews.length) {
      optionViews[optionIndex].setOnTouchListener(new DragStartListener());
      optionIndex++;
    }

    // Level 2 uses the hard limits and the no-level value gives zero limits; level 1 and any other
    // value use the easy limits.
    level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
    if (level != 1) {
      if (level == 2) {
        lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
        upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
      } else if (level == activity.getResources().getInteger(R.integer.no_level_selected)) {
        lowerLimit = 0;
        upperLimit = 0;
      } else {
        lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
        upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
      } 
    } else {
      lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
      upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
    } 

    density = activity.getResources().getDisplayMetrics().density;
    // Wide screens use 40 dp on level 2 and 50 dp otherwise; narrow screens use 25 dp on level 2
    // and 30 dp otherwise.
    float letterBoxWidthDp = 25.0F;
    if (prefs.getInt("screenWidth", 0) >= 600) {
      if (level == 2)
        letterBoxWidthDp = 40;
      else
        letterBoxWidthDp = 50;
    }
    else if (level == 2) {
      letterBoxWidthDp = 25;
    } else {
      letterBoxWidthDp = 30;
    }
    // Rounded to the nearest pixel: density 1.5 and 25 dp give 37.5 + 0.5, which is 38 px.
    letterBoxWidth = ((int)(density * letterBoxWidthDp + 0.5F));
    questions = new ArrayList<Question3>();
    scoreCounter = new ScoreTracker2();
    soundPlayer = new SoundPlayer(activity);
    loadTask = new GuessWordFragment.LoadQuestionsTask();
    // AsyncTask.execute runs onPreExecute on this thread before returning, so loadingDialog exists
    // by the next statement.
    loadTask.execute();
    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog stops the load and leaves the game.
        loadTask.cancel(true);
        activity.finish();
      }
    });
    pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Pausing disables the board and shows the overlay and Resume button; the timer skips
        // ticks while paused is set.
        ViewUtils.disableViews(parentLayout);
        paused = true;
        transparentImage.setVisibility(View.VISIBLE);
        resumeButton.setVisibility(View.VISIBLE);
      }
    });
    resumeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        transparentImage.setVisibility(View.INVISIBLE);
        pausedView.setVisibility(View.INVISIBLE);
        resumeButton.setVisibility(View.INVISIBLE);
        paused = false;
        ViewUtils.enableViews(parentLayout);
      }
    });
    // Sound defaults to on when the preference has never been saved.
    if (prefs.getBoolean("sp_set_game_sound", true))
    {
      soundOn = true;
      soundButton.setBackgroundResource(R.drawable.btn_sound_on);
      soundPlayer.play(R.raw.gamestart);
    }
    else
    {
      soundOn = false;
      soundButton.setBackgroundResource(R.drawable.btn_sound_off);
    }
    // When the game is reopened from the score card, the one-shot flag is cleared and the sound
    // state comes from the intent extra, overriding the preference.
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
      public final void onClick(View v) {
        // Toggling changes only the in-memory flag and the icon; the preference is not written.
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
      public final void onClick(View v) {
        // The skipped question is recorded as not answered, a penalty applies, and the next
        // question is shown at once.
        ViewUtils.disableViews(parentLayout);
        answerDetails.set(questionIndex, questionText + "|" + answerWord + "|false|" + currentQuestion.translation);
        questionIndex += 1;
        scoreView.setText("" + Math.round(scoreCounter.applyPenalty()));
        showNextQuestion();
      }
    });
  }

  @Override
  public final void onResume() {
    // Later resumes show the paused overlay; paused remains true from onPause until Resume is
    // pressed.
    if (firstResume) {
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
  public final void onPause() {
    super.onPause();
    // Stops the countdown while the fragment is not in the foreground.
    paused = true;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // A load still running is stopped, so it shows nothing and starts no timer after this.
    loadTask.cancel(true);
    if (timer != null) {
      timer.cancel();
    }
  }
  
  final class DragStartListener implements View.OnTouchListener
  {
    private DragStartListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
      // A touch down starts a drag whose local state is the tile itself, which is how drop targets
      // find the dragged letter. The clip data is empty and unused.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        ClipData data = ClipData.newPlainText("", "");
        try
        {
          view.startDrag(data, new View.DragShadowBuilder(view), view, 0);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Consuming the down event keeps this listener receiving the touch.
        return true;
      }
      return false;
    }
  }

  final class LetterDragListener implements View.OnDragListener {
    private LetterDragListener() {
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) 
    {
      // The dragged tile, as passed to startDrag.
      TextView dragText = (TextView)dragEvent.getLocalState();
      int action = dragEvent.getAction();

      switch (action)
      {
      default:
        break;
      case DragEvent.ACTION_DROP:
        try
        {
          TextView dropText = (TextView)view;
          // A drop is correct only if the tile's text equals the box's hidden letter and the box
          // is still unfilled. Dropping on an already filled box is counted as wrong.
          if ((dropText.getText().equals(dragText.getText())) && (dropText.getTag() != null)&& (dropText.getTag().toString().equals("false"))) 
          {
            // Once filled, the box shows its letter in white on the filled key background.
            dropText.setText(dragText.getText());
            dropText.setBackgroundResource(R.drawable.key);
            dropText.setTextColor(activity.getResources().getColor(R.color.white));
            if (soundOn)
            {
              soundPlayer.play(R.raw.right);
            }
            dropText.setTypeface(Typeface.DEFAULT_BOLD);
            dropText.setTag("true");
            correctLetters+=1;
            // On the last box, the index advances and the score is added immediately. The next
            // question is drawn one second later, so the finished word stays visible.
            if (correctLetters == answerWord.length())
            {
	              ViewUtils.disableViews(parentLayout);
	              ++questionIndex;
	              scoreCounter.addScore(timeLeft, answerWord.length());
	              Handler handler = new Handler();
	              handler.postDelayed(new Runnable()
	              {
	                @Override
	                public void run() 
	                {
	                  showNextQuestion();
	                }
	              }, 1000L);
              }
          } 
          else
          {
            // A wrong drop adds a penalty and shows the hint image, but the question's entry in
            // answerDetails stays correct.
            wrongAttempts += 1;
            wrongAttemptsView.setText("" + wrongAttempts);
            hintImage.setVisibility(View.VISIBLE);
            if (soundOn)
            {
              soundPlayer.play(R.raw.wrong);
            }
            ViewUtils.disableViews(hintImage);
            scoreView.setText("" + Math.round(scoreCounter.applyPenalty()));
          }
        } 
        catch (Exception e)
        {
          
        }
        break;
      case DragEvent.ACTION_DRAG_STARTED:
        // Every box receives the drag start, so the enlarged letter preview is set once per box,
        // each time to the same letter.
        String hintLetter;
        if (dragText != null)
        {
          hintLetter = dragText.getText().toString();
        }
        else
        {
          hintLetter = "";
        }
        scaledCharView.setText(hintLetter);
        scaledCharView.setVisibility(View.VISIBLE);
        break;
      case DragEvent.ACTION_DRAG_ENDED:
        scaledCharView.setVisibility(View.INVISIBLE);
      }
      // Returning true for every event keeps the boxes receiving the drop and drag-end events.
      return true;
    }
  }
  
  final class LoadQuestionsTask extends AsyncTask {
    public LoadQuestionsTask() {
    }

    @Override
    protected final void onPreExecute() {
      // A cancelable loading dialog and the overlay cover the board until loading ends.
      loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
      loadingDialog.setCancelable(true);
      loadingDialog.setCanceledOnTouchOutside(false);
      transparentImage.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }

    @Override
    protected final Object doInBackground(Object[] params) 
    {
      GameUtils.init(activity);
      questions = GameUtils.getQuestions(activity, upperLimit, totalQuestions, categoryFilter);
      totalQuestions = questions.size();
      return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
      loadingDialog.dismiss();
      paused = false;
      transparentImage.setVisibility(View.INVISIBLE);
      pausedView.setVisibility(View.INVISIBLE);
      resumeButton.setVisibility(View.INVISIBLE);
      timer = new Timer();
      timer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public final void run() {
          if (!paused) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public final void run() {
                onTimerTick();
              }
            });
          }
        }
      }, 500L, 1000L);
      // Shows the first question, at index 0.
      showNextQuestion();
    }
  }
}
