/*
 * Runs a timed word-unscramble game. A background task loads up to 25 questions, and a one-second
 * timer then counts down a single 100-second budget shared by the whole game. Each question's word
 * is split into shuffled letter keys that the player drags onto answer slots, and each slot hides
 * its correct letter. A drop is accepted only when the letter matches that slot, and a completed
 * word advances currentIndex. Wrong drops, shuffles, skips and the timeout apply a ScoreTracker2
 * penalty. When currentIndex reaches totalQuestions, showQuestion sends the results to
 * ScoreCardActivity and finishes the host activity.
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
import android.widget.Toast;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class ScrambleFragment extends Fragment {
   private TextView wrongAttemptsView;
   SoundPlayer soundPlayer;
   /**
    * Starts as the requested count of 25, then QuestionLoadTask replaces it with the number of
    * questions actually loaded; it is the end-of-game bound for currentIndex.
    */
   int totalQuestions;
   /**
    * Seconds left for the whole game, not per question: it is set to 100 once in onActivityCreated
    * and never reset between questions, so it keeps counting down across questions.
    */
   int timeLeft;
   /**
    * One entry per shown question in the form "questionText|word|true". A skip or timeout rewrites
    * the entry's last field to "false". The list is passed to the score card as an extra.
    */
   ArrayList<String> details;
   /**
    * Letters of the current word in display order; element i is the label of letterKeys[i], and
    * the shuffle button reorders it and relabels the keys to match.
    */
   private ArrayList<String> shuffledLetters;
   private ProgressDialog progressDialog;
   private ArrayList<Question3> questions;
   private Question3 currentQuestion;
   private float density;
   private int keyWidth;
   private ActionBarHomeActivity homeActivity;
   Activity activity;
   private HashMap<String, String> labels;
   private TextView scoreLabelView;
   private TextView wordLabelView;
   private TextView hintMessageView;
   /**
    * Letter keys and answer slots are both sized to the current word's length, so index i of
    * either array refers to letter position i.
    */
   private TextView[] letterKeys;
   private TextView[] answerSlots;
   private LinearLayout questionRow;
   private LinearLayout answerRow;
   LinearLayout parentLayout;
   /**
    * Second rows that take keys and slots from index 10 onward, so words longer than ten letters
    * wrap onto them.
    */
   private LinearLayout questionRow1;
   private LinearLayout answerRow1;
   private Button skipButton;
   private Button shuffleButton;
   private Button pauseButton;
   private Button resumeButton;
   private Button soundButton;
   private ImageView hintImage;
   private ImageView transparentOverlay;
   private Timer timer;
   private SharedPreferences prefs;
   ScoreTracker2 scoreTracker;
   private TextView questionNumberView;
   private SharedPreferences.Editor prefsEditor;
   private ArrayList<String> selectedCategories;
   private StringBuffer categoryFilter;
   TextView timeView;
   TextView scoreView;
   private TextView questionView;
   private TextView pausedView;
   private TextView scaledCharView;
   private TextView timeLabelView;
   private TextView wrongAttemptsLabelView;
   private int level = 0;
   private int lowerLimit = 0;
   private int upperLimit = 0;
   int currentIndex = 0;
   /**
    * Count of slots filled in the current question; when it equals the word length, the question
    * is complete.
    */
   private int correctPlacements = 0;
   private int wrongAttempts = 0;
   boolean paused = false;
   /**
    * Lets onResume tell the first resume, which follows creation, from later resumes that follow
    * an onPause.
    */
   private boolean firstResume = true;
   boolean soundOn = false;
   String currentWord = "";
   String currentQuestionText = "";
   private ScrambleFragment.QuestionLoadTask loadTask = null;
   /**
    * Guards against launching the score card more than once when showQuestion is reached again
    * after the game has ended.
    */
   private boolean scoreCardShown = false;
   /**
    * Remembers the count asked for before loading, so showQuestion can detect that fewer questions
    * were loaded.
    */
   private int requestedQuestions = 0;
   /**
    * Set when the clock runs out with questions remaining, which suppresses the
    * insufficient-questions dialog at the end.
    */
   boolean timedOut = false;

   // Runs once a second on the UI thread while the game is not paused.
   private void onTimerTick() {
      // The display shows the value before the decrement: a tick starting at 100 shows "100" and
      // leaves 99. The clock sound plays once the decremented value drops below 10, i.e. on the
      // ten ticks that show 10 down to 1.
      try {
         if(this.timeLeft > 0) {
            this.timeView.setText("" + this.timeLeft);
            --this.timeLeft;
            if(this.soundOn && this.timeLeft < 10) {
               this.soundPlayer.play(R.raw.clock_sound);
            }
         } else {
            // The question on screen when time runs out is recorded as not solved.
            this.details.set(this.currentIndex, this.currentQuestionText + "|" + this.currentWord + "|false");
            ViewUtils.disableViews(this.parentLayout);
            this.timeView.setText("");
            // timedOut is set only if questions were still left, so a normal finish is not
            // mistaken for a timeout.
            if(this.currentIndex < this.totalQuestions) {
               this.timedOut = true;
            }

            // time is up: jump to the end of the game
            this.currentIndex = this.totalQuestions;
            // Running out of time costs one penalty, and the score view shows the result rounded.
            this.scoreView.setText("" + Math.round(this.scoreTracker.applyPenalty()));
            this.showQuestion();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void showQuestion() {
      // End-of-game branch, reached when currentIndex has passed the last loaded question through
      // a completed word, a skip or the timeout.
      if(this.currentIndex >= this.totalQuestions) {
         if(this.activity != null) {
            ViewUtils.disableViews(this.parentLayout);
            this.timer.cancel();
            final Intent intent = new Intent(this.activity, ScoreCardActivity.class);
            intent.putExtra("totalQuestions", this.totalQuestions);
            intent.putExtra("level", this.level);
            intent.putExtra("totalTime", 100);
            intent.putExtra("score", this.scoreTracker.score);
            intent.putExtra("wrongAttempts", this.wrongAttempts);
            intent.putExtra("details", this.details);
            intent.putExtra("praticular_game_sound_set", this.soundOn);
            intent.putExtra("selCategory", 1);
            intent.putExtra("selGame", 4);
            if(!this.scoreCardShown) {
               this.scoreCardShown = true;
               // Fewer questions were loaded than requested, e.g. 18 of 25, and the game did not
               // end by timeout. The player is told first, and the score card opens only from the
               // dialog's OK button.
               if(this.totalQuestions < this.requestedQuestions && !this.timedOut) {
                  new AlertDialog.Builder(this.activity).setMessage(this.labels.get("msgInsufficientQuestionInGame"))
                        .setPositiveButton(this.labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The score card is started before the host activity finishes, so the
                        // player lands on the results screen.
                        ScrambleFragment.this.startActivityForResult(intent, 709);
                        ScrambleFragment.this.activity.finish();
                     }
                  }).setCancelable(false).show();
                  // Returning here leaves the launch to the dialog button; without it the score
                  // card would open at once behind the dialog.
                  return;
               }

               this.startActivityForResult(intent, 709);
               this.activity.finish();
            }
         }
      } else {
         // The shuffle button is hidden after the first correct drop, so it is shown again for
         // each new question.
         this.shuffleButton.setVisibility(View.VISIBLE);
         this.hintImage.setVisibility(View.INVISIBLE);
         this.scaledCharView.setVisibility(View.INVISIBLE);
         // All four rows are cleared so that keys and slots from the previous word do not remain.
         this.questionRow.removeAllViews();
         this.answerRow.removeAllViews();
         this.questionRow1.removeAllViews();
         this.answerRow1.removeAllViews();
         ViewUtils.enableViews(this.parentLayout);
         // Every key and slot is keyWidth pixels wide, fills the row's height and has a 5 px right
         // margin.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.keyWidth, LinearLayout.LayoutParams.MATCH_PARENT);
         params.setMargins(0, 0, 5, 0);
         this.correctPlacements = 0;
         this.currentQuestion = this.questions.get(this.currentIndex);
         // The word is lowercased once; keys and slots are both built from this string, so their
         // texts compare equal on drop.
         this.currentWord = this.currentQuestion.word.toLowerCase();
         int length = this.currentWord.length();
         String questionTemplate = this.labels.get("lblGuessTheWordQuestion");
         // The translation is substituted only if the template contains the identifier string.
         if(questionTemplate.contains(getString(R.string.translation_identifier))) {
            // The opening quote goes in place of the identifier, and the closing quote and period
            // are appended to the end of the whole string. They wrap the translation exactly only
            // when the identifier ends the template.
            this.currentQuestionText = questionTemplate.replace(getString(R.string.translation_identifier), "'" + this.currentQuestion.translation) + "'.";
         }

         // Questions are shown in order, so inserting at currentIndex appends the entry; it starts
         // as "true" until a skip or timeout rewrites it.
         this.details.add(this.currentIndex, this.currentQuestionText + "|" + this.currentWord + "|true");
         this.letterKeys = new TextView[length];
         this.answerSlots = new TextView[length];
         this.questionView.setText(this.currentQuestionText);
         this.questionNumberView.setText("" + (this.currentIndex + 1));
         this.scoreView.setText("" + Math.round(this.scoreTracker.score));
         this.shuffledLetters = new ArrayList<>();

         for(int index = 0; index < length; ++index) {
            this.shuffledLetters.add("" + this.currentWord.charAt(index));
         }

         // A random permutation, which can leave the letters in their original order.
         Collections.shuffle(this.shuffledLetters);

         for(int index = 0; index < length; ++index) {
            // draggable letter key
            this.letterKeys[index] = new TextView(this.activity);
            this.letterKeys[index].setLayoutParams(params);
            this.letterKeys[index].setBackgroundResource(R.drawable.key);
            ActionBarHomeActivity.setLabel(this.activity, this.letterKeys[index], this.shuffledLetters.get(index));
            // Larger text on screens whose stored width is at least 600; the stored width defaults
            // to 0 when absent.
            if(this.prefs.getInt("screenWidth", 0) >= 600) {
               this.letterKeys[index].setTextSize(20.0F);
            }

            this.letterKeys[index].setTextColor(this.activity.getResources().getColor(R.color.white));
            this.letterKeys[index].setGravity(Gravity.CENTER);
            this.letterKeys[index].setOnTouchListener(new ScrambleFragment.DragStartListener());
            LinearLayout keyRow;
            // Keys 0 to 9 go on the first row and the rest on the second; a 12-letter word gives
            // 10 keys above and 2 below.
            if(index < 10) {
               keyRow = this.questionRow;
            } else {
               keyRow = this.questionRow1;
            }

            keyRow.addView(this.letterKeys[index]);

            // drop slot holding the hidden correct letter
            this.answerSlots[index] = new TextView(this.activity);
            this.answerSlots[index].setLayoutParams(params);
            this.answerSlots[index].setBackgroundResource(R.drawable.key_fill);
            // Each slot's text is its correct letter, made invisible by the transparent colour;
            // DropListener compares a dropped key's text against it.
            this.answerSlots[index].setTextColor(this.activity.getResources().getColor(android.R.color.transparent));
            this.answerSlots[index].setText("" + this.currentWord.charAt(index));
            if(this.prefs.getInt("screenWidth", 0) >= 600) {
               this.answerSlots[index].setTextSize(20.0F);
            }

            this.answerSlots[index].setGravity(Gravity.CENTER);
            // The tag "false" marks an empty slot; DropListener sets it to "true" once the right
            // letter lands, which blocks later drops on it.
            this.answerSlots[index].setTag("false");
            this.answerSlots[index].setOnDragListener(new ScrambleFragment.DropListener());
            LinearLayout slotRow;
            if(index < 10) {
               slotRow = this.answerRow;
            } else {
               slotRow = this.answerRow1;
            }

            slotRow.addView(this.answerSlots[index]);
         }
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      // The view is not attached here; the fragment manager attaches it.
      return inflater.inflate(R.layout.fragment_scramble, group, false);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // The host activity is kept as the Context for views, resources, preferences, dialogs and
      // the final finish().
      this.activity = (Activity)context;
   }

   @Override
   public final void onStart() {
      // Runs after onActivityCreated has found parentLayout, and makes the game views touchable
      // again.
      ViewUtils.enableViews(this.parentLayout);
      super.onStart();
   }

   @Override
   public final void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      // Map of display strings keyed by label name; every visible text in the game comes from it.
      this.labels = ActionBarHomeActivity.getLabels();
      this.homeActivity = new ActionBarHomeActivity();
      getView().findViewById(R.id.tv_slash).setVisibility(View.INVISIBLE);
      this.wrongAttemptsView = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
      this.wrongAttemptsView.setText("" + this.wrongAttempts);
      this.questionNumberView = (TextView)getView().findViewById(R.id.tv_ques_no);
      this.timeView = (TextView)getView().findViewById(R.id.tv_time);
      this.scoreView = (TextView)getView().findViewById(R.id.tv_score);
      this.questionView = (TextView)getView().findViewById(R.id.tv_question);
      this.questionView.setMovementMethod(new ScrollingMovementMethod());
      this.skipButton = (Button)getView().findViewById(R.id.btn_skip);
      this.hintMessageView = (TextView)getView().findViewById(R.id.tv_msg_scramble);
      this.timeLabelView = (TextView)getView().findViewById(R.id.tv_time_txt);
      this.scoreLabelView = (TextView)getView().findViewById(R.id.tv_score_text);
      this.wordLabelView = (TextView)getView().findViewById(R.id.tv_word_txt);
      this.wrongAttemptsLabelView = (TextView)getView().findViewById(R.id.tv_wrongatempt_txt);
      this.shuffleButton = (Button)getView().findViewById(R.id.btn_shuffle);
      this.pauseButton = (Button)getView().findViewById(R.id.btn_pause);
      this.questionRow = (LinearLayout)getView().findViewById(R.id.ll_question);
      this.answerRow = (LinearLayout)getView().findViewById(R.id.ll_answer);
      this.questionRow1 = (LinearLayout)getView().findViewById(R.id.ll_question1);
      this.answerRow1 = (LinearLayout)getView().findViewById(R.id.ll_answer1);
      this.parentLayout = (LinearLayout)getView().findViewById(R.id.ll_parent);
      this.pausedView = (TextView)getView().findViewById(R.id.tv_paused);
      this.resumeButton = (Button)getView().findViewById(R.id.btn_resume);
      this.transparentOverlay = (ImageView)getView().findViewById(R.id.iv_transparent);
      this.soundButton = (Button)getView().findViewById(R.id.btn_sound);
      this.hintImage = (ImageView)getView().findViewById(R.id.iv_hint);
      this.scaledCharView = (TextView)getView().findViewById(R.id.tv_scaled_char);
      this.timeLabelView.setText(this.labels.get("lblGameTime") + ": ");
      this.wrongAttemptsLabelView.setText(this.labels.get("lblGameWrongAtempt") + ": ");
      this.scoreLabelView.setText(this.labels.get("lblGameScore") + ": ");
      this.wordLabelView.setText(this.labels.get("lblWord") + ": ");
      this.hintMessageView.setText(this.labels.get("lblGameScrambleHint"));
      this.pausedView.setText(this.labels.get("lblGamePaused"));
      this.resumeButton.setText(this.labels.get("lblResume"));
      this.skipButton.setText(this.labels.get("lblGameSkip"));
      // Difficulty comes from the launching intent, falling back to the default_level resource.
      this.level = this.activity.getIntent().getIntExtra("level", this.activity.getResources().getInteger(R.integer.default_level));
      this.details = new ArrayList<>();
      // Sound settings, the screen width and the flag set by the score card are all read from this
      // private preferences file.
      this.prefs = this.activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
      this.prefsEditor = this.prefs.edit();
      this.timeLeft = 100;
      this.totalQuestions = 25;
      this.requestedQuestions = this.totalQuestions;
      this.selectedCategories = new ArrayList<>();
      GameUtils.init(this.activity);
      this.selectedCategories = GameUtils.getSelectedCategories();
      this.categoryFilter = new StringBuffer();

      // quoted, comma separated list of the selected categories
      for(int index = 0; index < this.selectedCategories.size(); ++index) {
         StringBuilder builder;
         if(index != this.selectedCategories.size() - 1) {
            builder = new StringBuilder();
            builder.append("'");
            builder.append(this.selectedCategories.get(index).toUpperCase(Locale.ENGLISH));
            builder.append("',");
            this.categoryFilter.append(builder.toString());
         } else {
            builder = new StringBuilder();
            builder.append("'");
            builder.append(this.selectedCategories.get(index).toUpperCase(Locale.ENGLISH));
            builder.append("'");
            this.categoryFilter.append(builder.toString());
         }
      }

      System.out.println("selected categories : = " + this.categoryFilter);
      // The level picks the bounds; only upperLimit is passed to the question query. Level 2 uses
      // the hard bounds, the no-level value gives 0 and 0, and any other value falls back to the
      // easy bounds.
      if(this.level == 1) {
         this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
         this.upperLimit = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
      } else if(this.level == 2) {
         this.lowerLimit = this.activity.getResources().getInteger(R.integer.hard_lower_limit);
         this.upperLimit = this.activity.getResources().getInteger(R.integer.hard_upper_limit);
      } else if(this.level == this.activity.getResources().getInteger(R.integer.no_level_selected)) {
         this.lowerLimit = 0;
         this.upperLimit = 0;
      } else {
         this.lowerLimit = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
         this.upperLimit = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
      }

      this.density = this.activity.getResources().getDisplayMetrics().density;
      int screenWidth = this.prefs.getInt("screenWidth", 0);
      float keyWidthDp;
      if(screenWidth >= 600) {
         if(this.level == 2) {
            keyWidthDp = 40.0F;
         } else {
            keyWidthDp = 50.0F;
         }
      } else if(this.level == 2) {
         keyWidthDp = 25.0F;
      } else {
         keyWidthDp = 30.0F;
      }

      // Converts dp to pixels with rounding, e.g. density 2.0 and 30 dp give 60.5, truncated to 60
      // px. Level 2 gets narrower keys because its words are allowed to be longer.
      this.keyWidth = (int)(this.density * keyWidthDp + 0.5F);
      this.questions = new ArrayList<>();
      this.scoreTracker = new ScoreTracker2();
      this.soundPlayer = new SoundPlayer(this.activity);
      // execute() runs onPreExecute synchronously on this thread, so progressDialog exists before
      // the cancel listener is set on the next line.
      this.loadTask = this.new QuestionLoadTask();
      this.loadTask.execute();
      // Backing out of the loading dialog cancels the load and closes the game.
      this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         public final void onCancel(DialogInterface dialog) {
            ScrambleFragment.this.loadTask.cancel(true);
            ScrambleFragment.this.activity.finish();
         }
      });
      // Pausing stops the countdown, because the timer task checks paused. The overlay and resume
      // button block input, but the paused label stays hidden.
      this.pauseButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            ViewUtils.disableViews(ScrambleFragment.this.parentLayout);
            ScrambleFragment.this.paused = true;
            ScrambleFragment.this.transparentOverlay.setVisibility(View.VISIBLE);
            ScrambleFragment.this.resumeButton.setVisibility(View.VISIBLE);
         }
      });
      // The shuffle button can only be pressed before the first correct drop, because the drop
      // hides it. All keys are still visible and only their labels move. Each shuffle costs a
      // penalty.
      this.shuffleButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            ViewUtils.disableViews(ScrambleFragment.this.parentLayout);
            Collections.shuffle(ScrambleFragment.this.shuffledLetters);

            for(int index = 0; index < ScrambleFragment.this.shuffledLetters.size(); ++index) {
               ActionBarHomeActivity.setLabel(ScrambleFragment.this.activity, ScrambleFragment.this.letterKeys[index], ScrambleFragment.this.shuffledLetters.get(index));
            }

            Toast.makeText(ScrambleFragment.this.activity, ScrambleFragment.this.labels.get("msgOnShuffle"), Toast.LENGTH_SHORT).show();
            ViewUtils.enableViews(ScrambleFragment.this.parentLayout);
            ScrambleFragment.this.scoreView.setText("" + Math.round(ScrambleFragment.this.scoreTracker.applyPenalty()));
         }
      });
      // Clearing paused lets the next timer tick count down again.
      this.resumeButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            ScrambleFragment.this.transparentOverlay.setVisibility(View.INVISIBLE);
            ScrambleFragment.this.pausedView.setVisibility(View.INVISIBLE);
            ScrambleFragment.this.resumeButton.setVisibility(View.INVISIBLE);
            ScrambleFragment.this.paused = false;
            ViewUtils.enableViews(ScrambleFragment.this.parentLayout);
         }
      });
      // Game sound defaults to on when the preference has never been set.
      if(!this.prefs.getBoolean("sp_set_game_sound", true)) {
         this.soundOn = false;
         this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
      } else {
         this.soundOn = true;
         this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
         this.soundPlayer.play(R.raw.gamestart);
      }

      // When the game was restarted from the score card, the flag is consumed at once. The sound
      // state from the previous round, carried in the intent, then overrides the stored
      // preference.
      if(this.prefs.getBoolean("activity_call_by_scorecard", false)) {
         this.prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
         if(!this.activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
            this.soundOn = false;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
         } else {
            this.soundOn = true;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            this.soundPlayer.play(R.raw.gamestart);
         }
      }

      // The toggle only changes the in-memory flag and is not written back to preferences.
      this.soundButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            if(ScrambleFragment.this.soundOn) {
               ScrambleFragment.this.soundOn = false;
               ScrambleFragment.this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            } else {
               ScrambleFragment.this.soundOn = true;
               ScrambleFragment.this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            }

         }
      });
      // Skipping marks the question unsolved, costs a penalty and shows the next question at once.
      // On the last question it ends the game.
      this.skipButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            ViewUtils.disableViews(ScrambleFragment.this.parentLayout);
            ScrambleFragment.this.details.set(ScrambleFragment.this.currentIndex, ScrambleFragment.this.currentQuestionText + "|" + ScrambleFragment.this.currentWord + "|false");
            ++ScrambleFragment.this.currentIndex;
            ScrambleFragment.this.scoreView.setText("" + Math.round(ScrambleFragment.this.scoreTracker.applyPenalty()));
            ScrambleFragment.this.showQuestion();
         }
      });
   }

   @Override
   public final void onResume() {
      // Every resume after the first one shows the pause overlay and locks the views. Since
      // onPause set paused, the clock stays stopped until the player presses resume.
      if(this.firstResume) {
         this.firstResume = false;
      } else {
         this.transparentOverlay.setVisibility(View.VISIBLE);
         this.pausedView.setVisibility(View.VISIBLE);
         this.resumeButton.setVisibility(View.VISIBLE);
         ViewUtils.disableViews(this.parentLayout);
      }

      super.onResume();
   }

   @Override
   public final void onPause() {
      super.onPause();
      this.paused = true;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // The timer is created only when loading finishes, so it can still be null if the fragment
      // is destroyed during loading.
      if(this.timer != null) {
         this.timer.cancel();
      }

   }

   /**
    * Loads the questions off the UI thread and starts the game clock once they are ready.
    */
   final class QuestionLoadTask extends AsyncTask {
      public QuestionLoadTask() {
      }

      protected final Object doInBackground(Object... params) {
         GameUtils.init(ScrambleFragment.this.activity);
         // Runs on a background thread; questions and totalQuestions are written here and first
         // read in onPostExecute, after the task completes.
         ScrambleFragment.this.questions = GameUtils.getQuestions(ScrambleFragment.this.activity, ScrambleFragment.this.upperLimit, ScrambleFragment.this.totalQuestions, ScrambleFragment.this.categoryFilter);
         // The count can shrink below the 25 requested when the query returns fewer rows, and it
         // can be zero.
         ScrambleFragment.this.totalQuestions = ScrambleFragment.this.questions.size();
         return null;
      }

      protected final void onPostExecute(Object result) {
         ScrambleFragment.this.progressDialog.dismiss();
         ScrambleFragment.this.paused = false;
         ScrambleFragment.this.transparentOverlay.setVisibility(View.INVISIBLE);
         ScrambleFragment.this.pausedView.setVisibility(View.INVISIBLE);
         ScrambleFragment.this.resumeButton.setVisibility(View.INVISIBLE);
         ScrambleFragment.this.timer = new Timer();
         // The Timer thread cannot touch views, so each tick is posted to the UI thread, and only
         // while not paused. Ticks start after half a second and then repeat every second.
         ScrambleFragment.this.timer.scheduleAtFixedRate(new TimerTask() {
            public final void run() {
               if(!ScrambleFragment.this.paused && ScrambleFragment.this.activity != null) {
                  ScrambleFragment.this.activity.runOnUiThread(new Runnable() {
                     public final void run() {
                        ScrambleFragment.this.onTimerTick();
                     }
                  });
               }
            }
         }, 500L, 1000L);
         // Shows the first question. With zero loaded questions this goes straight to the end
         // branch, where the insufficient-questions dialog appears.
         ScrambleFragment.this.showQuestion();
      }

      protected final void onPreExecute() {
         // Indeterminate loading dialog; back cancels it and triggers the cancel listener, but
         // touching outside does not.
         ScrambleFragment.this.progressDialog = ProgressDialog.show(ScrambleFragment.this.activity, null, ScrambleFragment.this.labels.get("msgDataLoading"), true);
         ScrambleFragment.this.progressDialog.setCancelable(true);
         ScrambleFragment.this.progressDialog.setCanceledOnTouchOutside(false);
         ScrambleFragment.this.transparentOverlay.setVisibility(View.VISIBLE);
         super.onPreExecute();
      }
   }

   /**
    * Attached to every answer slot. A drag started from a letter key reaches each slot, and only
    * the slot under the finger receives the drop.
    */
   final class DropListener implements View.OnDragListener {
      public final boolean onDrag(View view, DragEvent event) {
         // The local state is the key view that DragStartListener passed to startDrag.
         TextView dragged = (TextView)event.getLocalState();
         int action = event.getAction();
         // Returning true for the start event is what lets this slot receive the later drop.
         if(action != DragEvent.ACTION_DRAG_STARTED) {
            switch(action) {
            case DragEvent.ACTION_DROP:
               try {
                  TextView slot = (TextView)view;
                  // Accepted only if the key's letter equals the slot's hidden letter and the slot
                  // is still empty. In a word with a repeated letter, either matching key fits
                  // either matching slot.
                  if(slot.getText().equals(dragged.getText()) && slot.getTag() != null && slot.getTag().toString().equals("false")) {
                     slot.setText(dragged.getText());
                     slot.setBackgroundResource(R.drawable.key);
                     slot.setTextColor(ScrambleFragment.this.activity.getResources().getColor(R.color.white));
                     if(ScrambleFragment.this.soundOn) {
                        ScrambleFragment.this.soundPlayer.play(R.raw.right);
                     }

                     slot.setTypeface(Typeface.DEFAULT_BOLD);
                     dragged.setVisibility(View.INVISIBLE);
                     // Marking the slot filled stops a second identical letter from being counted
                     // on it.
                     slot.setTag("true");
                     ++ScrambleFragment.this.correctPlacements;
                     // Shuffling relabels every key, including hidden ones already placed, so the
                     // shuffle button goes away after the first correct drop.
                     if(ScrambleFragment.this.correctPlacements > 0) {
                        ScrambleFragment.this.shuffleButton.setVisibility(View.INVISIBLE);
                     }

                     // Word complete: input is locked, the index advanced and the score raised
                     // using the seconds left and the word length. The next question appears after
                     // one second.
                     if(ScrambleFragment.this.correctPlacements == ScrambleFragment.this.currentWord.length()) {
                        ViewUtils.disableViews(ScrambleFragment.this.parentLayout);
                        ++ScrambleFragment.this.currentIndex;
                        ScrambleFragment.this.scoreTracker.addScore(ScrambleFragment.this.timeLeft, ScrambleFragment.this.currentWord.length());
                        (new Handler()).postDelayed(new Runnable() {
                           public final void run() {
                              ScrambleFragment.this.showQuestion();
                           }
                        }, 1000L);
                     }
                  } else {
                     // Both a wrong letter and a drop onto an already filled slot count as a wrong
                     // attempt with a penalty. They also reveal the hint image, which is then made
                     // non-interactive.
                     ++ScrambleFragment.this.wrongAttempts;
                     ScrambleFragment.this.wrongAttemptsView.setText("" + ScrambleFragment.this.wrongAttempts);
                     ScrambleFragment.this.hintImage.setVisibility(View.VISIBLE);
                     if(ScrambleFragment.this.soundOn) {
                        ScrambleFragment.this.soundPlayer.play(R.raw.wrong);
                     }

                     ViewUtils.disableViews(ScrambleFragment.this.hintImage);
                     ScrambleFragment.this.scoreView.setText("" + Math.round(ScrambleFragment.this.scoreTracker.applyPenalty()));
                  }
               } catch (Exception e) {
                  // Any failure while handling a drop is ignored and the drag simply ends.
                  ;
               }
               break;
            case DragEvent.ACTION_DRAG_ENDED:
               // The drag has ended, so the enlarged letter is hidden whether or not the drop
               // succeeded.
               ScrambleFragment.this.scaledCharView.setVisibility(View.INVISIBLE);
            }
         } else {
            String letter;
            if(dragged != null) {
               letter = dragged.getText().toString();
            } else {
               letter = "";
            }

            // The enlarged preview shows the dragged letter; each slot receives the start event,
            // so it is set once per slot with the same letter.
            ActionBarHomeActivity.setLabel(ScrambleFragment.this.activity, ScrambleFragment.this.scaledCharView, letter);
            ScrambleFragment.this.scaledCharView.setVisibility(View.VISIBLE);
         }

         return true;
      }
   }

   /**
    * Attached to each letter key; a touch down starts a drag of that key.
    */
   final class DragStartListener implements View.OnTouchListener {
      public final boolean onTouch(View view, MotionEvent event) {
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // The clip data is empty because the key itself travels as the drag's local state.
            ClipData data = ClipData.newPlainText("", "");
            try {
               view.startDrag(data, new View.DragShadowBuilder(view), view, 0);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Consuming the down event is needed to own the gesture; any other action returns
            // false and is left to the view.
            return true;
         } else {
            return false;
         }
      }
   }
}
