/*
 * Runs a word-scramble round: each loaded word is split into letter keys in shuffled order, and
 * the player drags each key onto the hidden answer slot that holds the same letter.
 * onActivityCreated finds the views, reads the level and question count from the intent, and
 * starts LoadQuestionsTask. That task's onPostExecute calls showNextQuestion, which builds the
 * rows for the current word and starts a one-second Timer. DragListener, the skip button and the
 * timer advance currentIndex and call showNextQuestion again. Once currentIndex reaches
 * totalQuestions, the results go to ScoreCardActivity and the host activity finishes.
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

public final class ScrambleFragment2 extends Fragment {
   private TextView wrongAttemptsText;
   private ScoreTracker2 scoreTracker;
   private SoundPlayer soundPlayer;
   /**
    * One entry per question in the form "question|answer|true", inserted when the question is
    * shown; skip rewrites its flag to "false". The whole list goes to the score card.
    */
   private ArrayList<String> details;
   /**
    * The current word's letters in shuffled order; entry i is the label of letterKeys[i], so the
    * shuffle button relabels the keys from this list.
    */
   private ArrayList<String> shuffledLetters;
   private ProgressDialog progressDialog;
   private ArrayList<Question3> questions;
   private Question3 currentQuestion;
   private float density;
   /**
    * Pixel width of every key and slot, computed from a dp size and the screen density in
    * onActivityCreated.
    */
   private int keyWidth;
   private ActionBarHomeActivity homeActivity;
   private TextView wrongAttemptsLabel;
   private TextView scoreLabel;
   private TextView wordLabel;
   private TextView scrambleHintText;
   /**
    * The draggable keys, which show shuffled letters. answerSlots below holds the answer letters
    * in their true order, and both arrays match the word's length.
    */
   private TextView[] letterKeys;
   private TextView[] answerSlots;
   private LinearLayout questionRow;
   private LinearLayout answerRow;
   private LinearLayout parentLayout;
   private LinearLayout questionRow2;
   private LinearLayout answerRow2;
   private Button skipButton;
   private Button shuffleButton;
   private Button pauseButton;
   private Button resumeButton;
   private Button soundButton;
   private ImageView hintImage;
   private ImageView overlayImage;
   private Timer timer;
   private SharedPreferences prefs;
   private TextView questionNumberText;
   private Activity activity;
   private HashMap<String, String> labels;
   private SharedPreferences.Editor editor;
   private ArrayList<String> selectedCategories;
   private StringBuffer categoryList;
   private TextView timeText;
   private TextView scoreText;
   private TextView questionText;
   private TextView pausedText;
   private TextView totalQuestionsText;
   private TextView scaledCharText;
   private TextView timeLabel;
   /**
    * Starts as the count asked for in the intent; LoadQuestionsTask replaces it with the number of
    * questions actually loaded, so it may end up smaller.
    */
   private int totalQuestions = 0;
   private int level = 0;
   private int lowerLimit = 0;
   private int upperLimit = 0;
   /**
    * Seconds shown for the current question; reset to 1 for each question and added to totalTime
    * when a question is solved or skipped.
    */
   private int elapsedSeconds = 1;
   private int currentIndex = 0;
   /**
    * Count of slots filled on the current question; the word is solved when it equals the answer
    * length.
    */
   private int placedLetters = 0;
   private int wrongAttempts = 0;
   private int totalTime = 0;
   /**
    * While true, timer ticks do nothing, so the clock stops; set by the pause button and onPause,
    * cleared by resume and by the load task finishing.
    */
   private boolean paused = false;
   /**
    * Lets onResume skip the paused overlay on the fragment's first resume and show it on every
    * later one.
    */
   private boolean firstResume = true;
   private boolean soundEnabled = false;
   private String answer = "";
   private String questionLabel = "";
   private LoadQuestionsTask loadTask = null;
   /**
    * Makes sure the score card is launched at most once, even if showNextQuestion runs again after
    * the last question.
    */
   private boolean scoreCardShown = false;
   /**
    * The question count originally asked for, kept apart from totalQuestions so the score card and
    * the shortage check still see it after loading.
    */
   private int requestedQuestions = 0;

   /**
    * Either ends the game or builds the current question. With currentIndex at or past
    * totalQuestions it launches the score card; otherwise it rebuilds the key and slot rows for
    * questions[currentIndex] and starts a new timer. Callers advance currentIndex and cancel the
    * old timer before calling it.
    */
   private void showNextQuestion() {
      if(this.currentIndex >= this.totalQuestions) {
         if(this.activity != null) {
            ViewUtils.disableViews(this.parentLayout);
            if(this.timer != null) {
               this.timer.cancel();
            }
            // The score card receives the requested count, not the loaded count, along with the
            // score, time, wrong attempts and per-question details.
            final Intent intent = new Intent(this.activity, ScoreCardActivity.class);
            intent.putExtra("totalQuestions", this.requestedQuestions);
            intent.putExtra("level", this.level);
            intent.putExtra("totalTime", this.totalTime);
            intent.putExtra("score", this.scoreTracker.score);
            intent.putExtra("wrongAttempts", this.wrongAttempts);
            intent.putExtra("details", this.details);
            intent.putExtra("praticular_game_sound_set", this.soundEnabled);
            intent.putExtra("selCategory", 3);
            intent.putExtra("selGame", 4);
            if(!this.scoreCardShown) {
               this.scoreCardShown = true;
               // Fewer questions were loaded than asked for, for example 7 of 10. The player must
               // confirm the shortage message before the score card opens; the dialog can't be
               // cancelled, so OK is the only way on.
               if(this.totalQuestions < this.requestedQuestions) {
                  (new AlertDialog.Builder(this.activity)).setMessage(this.labels.get("msgInsufficientQuestionInGame")).setPositiveButton(this.labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                     @Override
                     public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The score card is started from the dialog's button so that it only opens
                        // after the player has seen the message.
                        ScrambleFragment2.this.startActivityForResult(intent, 709);
                        ScrambleFragment2.this.activity.finish();
                     }
                  }).setCancelable(false).show();
               } else {
                  this.startActivityForResult(intent, 709);
                  this.activity.finish();
               }
            }
         }
      } else {
         // Shuffling is allowed again for the new word, and the hint and enlarged letter left over
         // from the previous question are hidden.
         this.shuffleButton.setVisibility(View.VISIBLE);
         this.hintImage.setVisibility(View.INVISIBLE);
         this.scaledCharText.setVisibility(View.INVISIBLE);
         this.questionRow.removeAllViews();
         this.answerRow.removeAllViews();
         this.questionRow2.removeAllViews();
         this.answerRow2.removeAllViews();
         ViewUtils.enableViews(this.parentLayout);
         // Width is keyWidth pixels and height MATCH_PARENT, with a 5 px gap to the right of
         // each key.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.keyWidth, LinearLayout.LayoutParams.MATCH_PARENT);
         params.setMargins(0, 0, 5, 0);
         // Reset for the new word; the drop handler compares this count with the answer length to
         // detect completion.
         this.placedLetters = 0;
         this.currentQuestion = this.questions.get(this.currentIndex);
         // Lowercased so that the slot letters, and the keys built from the same string, match
         // each other whatever case the word is stored in.
         this.answer = this.currentQuestion.word.toLowerCase();
         int length = this.answer.length();
         String template = this.labels.get("lblGuessTheWordQuestion");
         // The translation replaces the identifier inside quotes and the label ends with a period.
         // If the template lacks the identifier, questionLabel keeps its previous value, which is
         // "" before the first question.
         if(template.contains(getString(R.string.translation_identifier))) {
            this.questionLabel = template.replace(getString(R.string.translation_identifier), "'" + this.currentQuestion.translation) + "'.";
         }

         // Every question is recorded as answered right until skip overwrites it. Since questions
         // are shown in order, currentIndex equals the list size here, so this appends.
         this.details.add(this.currentIndex, this.questionLabel + "|" + this.answer + "|true");
         this.letterKeys = new TextView[length];
         this.answerSlots = new TextView[length];
         this.questionText.setText(this.questionLabel);
         this.questionNumberText.setText("" + (1 + this.currentIndex));
         this.scoreText.setText("" + Math.round(this.scoreTracker.score));
         this.shuffledLetters = new ArrayList<>();

         for(int index = 0; index < length; ++index) {
            this.shuffledLetters.add("" + this.answer.charAt(index));
         }

         // Only the key labels are shuffled; the slots below are filled from the answer in order,
         // so slot i always holds the answer's i-th letter.
         Collections.shuffle(this.shuffledLetters);

         for(int index = 0; index < length; ++index) {
            this.letterKeys[index] = new TextView(this.activity);
            this.letterKeys[index].setLayoutParams(params);
            this.letterKeys[index].setBackgroundResource(R.drawable.key);
            ActionBarHomeActivity.setLabel(this.activity, this.letterKeys[index], this.shuffledLetters.get(index));
            // Screens of width 600 or more, as stored in the preferences, get larger key text.
            if(this.prefs.getInt("screenWidth", 0) >= 600) {
               this.letterKeys[index].setTextSize(30.0F);
            } else {
               this.letterKeys[index].setTextSize(20.0F);
            }

            this.letterKeys[index].setTextColor(this.activity.getResources().getColor(R.color.white));
            this.letterKeys[index].setGravity(Gravity.CENTER);
            this.letterKeys[index].setOnTouchListener(new DragStartListener());
            // Letters past the tenth go to the second row
            LinearLayout keyRow;
            // For example, a 12-letter word puts keys 0 to 9 in the first row and keys 10 and 11
            // in the second. The slots use the same split, so each slot sits below the key row of
            // the same index.
            if(index < 10) {
               keyRow = this.questionRow;
            } else {
               keyRow = this.questionRow2;
            }

            keyRow.addView(this.letterKeys[index]);
            this.answerSlots[index] = new TextView(this.activity);
            this.answerSlots[index].setLayoutParams(params);
            this.answerSlots[index].setBackgroundResource(R.drawable.key_fill);
            // The slot holds its correct letter, but in transparent text, so the letter is hidden
            // yet can still be compared on a drop.
            this.answerSlots[index].setTextColor(this.activity.getResources().getColor(android.R.color.transparent));
            this.answerSlots[index].setText("" + this.answer.charAt(index));
            if(this.prefs.getInt("screenWidth", 0) >= 600) {
               this.answerSlots[index].setTextSize(20.0F);
            }

            this.answerSlots[index].setGravity(Gravity.CENTER);
            // "false" marks a slot as empty; a correct drop sets it to "true" so the same slot
            // can't be filled twice.
            this.answerSlots[index].setTag("false");
            this.answerSlots[index].setOnDragListener(new DragListener());
            LinearLayout slotRow;
            if(index < 10) {
               slotRow = this.answerRow;
            } else {
               slotRow = this.answerRow2;
            }

            slotRow.addView(this.answerSlots[index]);
         }

         // Starts at 1. The first tick, after 500 ms, shows 1, and each tick after that, one
         // second apart, shows the next number.
         this.elapsedSeconds = 1;
         this.timer = new Timer();
         // Timer tasks run on a background thread, so each tick posts its work to the UI thread
         // before touching any view.
         this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
               // While paused, or once the fragment has no activity, the tick does nothing, so the
               // count freezes.
               if(!ScrambleFragment2.this.paused && ScrambleFragment2.this.activity != null) {
                  ScrambleFragment2.this.activity.runOnUiThread(new Runnable() {
                     @Override
                     public final void run() {
                        try {
                           // A tick only updates the clock while the question is still in range.
                           if(ScrambleFragment2.this.currentIndex < ScrambleFragment2.this.totalQuestions) {
                              ScrambleFragment2.this.timeText.setText("" + ScrambleFragment2.this.elapsedSeconds);
                              ScrambleFragment2.this.elapsedSeconds = 1 + ScrambleFragment2.this.elapsedSeconds;
                              return;
                           }

                           // A tick that finds the questions used up ends the game through the
                           // finishing branch; scoreCardShown keeps the launch from happening
                           // twice.
                           ScrambleFragment2.this.showNextQuestion();
                           return;
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  });
               }
            }
         }, 500L, 1000L);
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      // Only inflates the layout here; the views are looked up in onActivityCreated, when
      // getView() is available.
      return inflater.inflate(R.layout.fragment_scramble, group, false);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // The host is used as an Activity throughout, for the intent, resources, dialogs and finish,
      // so the cast assumes one.
      this.activity = (Activity)context;
   }

   @Override
   public final void onStart() {
      ViewUtils.enableViews(this.parentLayout);
      super.onStart();
   }

   @Override
   public final void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      // The labels map supplies all on-screen text, and later code reads keys from it without null
      // checks.
      this.labels = ActionBarHomeActivity.getLabels();
      this.homeActivity = new ActionBarHomeActivity();
      this.wrongAttemptsText = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
      this.wrongAttemptsText.setText("" + this.wrongAttempts);
      this.questionNumberText = (TextView)getView().findViewById(R.id.tv_ques_no);
      this.totalQuestionsText = (TextView)getView().findViewById(R.id.tv_total_ques);
      this.timeText = (TextView)getView().findViewById(R.id.tv_time);
      this.timeLabel = (TextView)getView().findViewById(R.id.tv_time_txt);
      this.scoreLabel = (TextView)getView().findViewById(R.id.tv_score_text);
      this.wordLabel = (TextView)getView().findViewById(R.id.tv_word_txt);
      this.wrongAttemptsLabel = (TextView)getView().findViewById(R.id.tv_wrongatempt_txt);
      this.scrambleHintText = (TextView)getView().findViewById(R.id.tv_msg_scramble);
      this.scoreText = (TextView)getView().findViewById(R.id.tv_score);
      this.questionText = (TextView)getView().findViewById(R.id.tv_question);
      this.questionText.setMovementMethod(new ScrollingMovementMethod());
      this.skipButton = (Button)getView().findViewById(R.id.btn_skip);
      this.shuffleButton = (Button)getView().findViewById(R.id.btn_shuffle);
      this.pauseButton = (Button)getView().findViewById(R.id.btn_pause);
      this.questionRow = (LinearLayout)getView().findViewById(R.id.ll_question);
      this.answerRow = (LinearLayout)getView().findViewById(R.id.ll_answer);
      this.questionRow2 = (LinearLayout)getView().findViewById(R.id.ll_question1);
      this.answerRow2 = (LinearLayout)getView().findViewById(R.id.ll_answer1);
      this.parentLayout = (LinearLayout)getView().findViewById(R.id.ll_parent);
      this.pausedText = (TextView)getView().findViewById(R.id.tv_paused);
      this.resumeButton = (Button)getView().findViewById(R.id.btn_resume);
      this.overlayImage = (ImageView)getView().findViewById(R.id.iv_transparent);
      this.soundButton = (Button)getView().findViewById(R.id.btn_sound);
      this.hintImage = (ImageView)getView().findViewById(R.id.iv_hint);
      this.scaledCharText = (TextView)getView().findViewById(R.id.tv_scaled_char);
      this.timeLabel.setText(this.labels.get("lblGameTime") + ": ");
      this.wrongAttemptsLabel.setText(this.labels.get("lblGameWrongAtempt") + ": ");
      this.scoreLabel.setText(this.labels.get("lblGameScore") + ": ");
      this.wordLabel.setText(this.labels.get("lblWord") + ": ");
      this.scrambleHintText.setText(this.labels.get("lblGameScrambleHint"));
      this.pausedText.setText(this.labels.get("lblGamePaused"));
      this.skipButton.setText(this.labels.get("lblGameSkip"));
      this.resumeButton.setText(this.labels.get("lblResume"));
      this.selectedCategories = new ArrayList<>();
      GameUtils.init(this.activity);
      // The category names loaded here make up categoryList, which the load task passes to the
      // question query.
      this.selectedCategories = GameUtils.getSelectedCategories();
      this.categoryList = new StringBuffer();

      // Builds a quoted, comma separated category list
      for(int index = 0; index < this.selectedCategories.size(); ++index) {
         StringBuilder builder;
         String suffix;
         // Every name but the last gets a trailing comma. For example, ["animals","food"] becomes
         // 'ANIMALS','FOOD', and an empty list leaves the buffer empty.
         if(index != -1 + this.selectedCategories.size()) {
            builder = (new StringBuilder("'")).append(this.selectedCategories.get(index).toUpperCase(Locale.ENGLISH));
            suffix = "',";
         } else {
            builder = (new StringBuilder("'")).append(this.selectedCategories.get(index).toUpperCase(Locale.ENGLISH));
            suffix = "'";
         }

         this.categoryList.append(builder.append(suffix).toString());
      }

      System.out.println("selected categories : = " + this.categoryList);
      // The count asked for, or the resource default when the intent has none.
      this.totalQuestions = this.activity.getIntent().getIntExtra("totalQuestions", this.activity.getResources().getInteger(R.integer.default_questions));
      this.requestedQuestions = this.totalQuestions;
      this.level = this.activity.getIntent().getIntExtra("level", this.activity.getResources().getInteger(R.integer.default_level));
      this.totalQuestionsText.setText("" + this.totalQuestions);
      this.details = new ArrayList<>();
      this.prefs = this.activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
      this.editor = this.prefs.edit();
      // Level 1 uses the easy limits and level 2 the hard ones. The no-level value sets both
      // limits to 0, and any other level falls back to easy.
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
      float keySize;
      // The key size in dp depends on screen width and level: wide screens use 40 dp for level 2
      // and 50 dp otherwise, narrow screens 25 and 30.
      if(this.prefs.getInt("screenWidth", 0) >= 600) {
         if(this.level == 2) {
            keySize = 40.0F;
         } else {
            keySize = 50.0F;
         }
      } else if(this.level == 2) {
         keySize = 25.0F;
      } else {
         keySize = 30.0F;
      }

      // Converts dp to pixels, rounding to nearest. For example, density 2.0 and 30 dp give
      // (int)(0.5 + 60.0) = 60 px.
      this.keyWidth = (int)(0.5F + this.density * keySize);
      this.questions = new ArrayList<>();
      this.scoreTracker = new ScoreTracker2();
      this.soundPlayer = new SoundPlayer(this.activity);
      // execute() calls onPreExecute on this UI thread before returning, and that method creates
      // progressDialog, so the listener below can be attached to it straight away.
      this.loadTask = new LoadQuestionsTask();
      this.loadTask.execute();
      this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialog) {
            // Cancelling the loading dialog stops the task and closes the whole screen.
            ScrambleFragment2.this.loadTask.cancel(true);
            ScrambleFragment2.this.activity.finish();
         }
      });
      this.pauseButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Pausing blocks input and stops the clock, and it covers the board with the overlay
            // and the resume button.
            ViewUtils.disableViews(ScrambleFragment2.this.parentLayout);
            ScrambleFragment2.this.paused = true;
            ScrambleFragment2.this.overlayImage.setVisibility(View.VISIBLE);
            ScrambleFragment2.this.resumeButton.setVisibility(View.VISIBLE);
         }
      });
      this.shuffleButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ViewUtils.disableViews(ScrambleFragment2.this.parentLayout);
            // Only the labels move; each key object stays in its row. Shuffle is hidden after the
            // first correct drop, so all keys are still visible when this runs.
            Collections.shuffle(ScrambleFragment2.this.shuffledLetters);

            for(int index = 0; index < ScrambleFragment2.this.shuffledLetters.size(); ++index) {
               ActionBarHomeActivity.setLabel(ScrambleFragment2.this.activity, ScrambleFragment2.this.letterKeys[index], ScrambleFragment2.this.shuffledLetters.get(index));
            }

            Toast.makeText(ScrambleFragment2.this.activity, ScrambleFragment2.this.labels.get("msgOnShuffle"), Toast.LENGTH_SHORT).show();
            ViewUtils.enableViews(ScrambleFragment2.this.parentLayout);
            // Every shuffle costs a penalty; the tracker's returned score is shown rounded.
            ScrambleFragment2.this.scoreText.setText("" + Math.round(ScrambleFragment2.this.scoreTracker.applyPenalty()));
         }
      });
      this.resumeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ScrambleFragment2.this.overlayImage.setVisibility(View.INVISIBLE);
            ScrambleFragment2.this.pausedText.setVisibility(View.INVISIBLE);
            ScrambleFragment2.this.resumeButton.setVisibility(View.INVISIBLE);
            ScrambleFragment2.this.paused = false;
            ViewUtils.enableViews(ScrambleFragment2.this.parentLayout);
         }
      });
      // The saved game-sound setting, on by default, decides the starting state and whether the
      // start sound plays.
      if(this.prefs.getBoolean("sp_set_game_sound", true)) {
         this.soundEnabled = true;
         this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
         this.soundPlayer.play(R.raw.gamestart);
      } else {
         this.soundEnabled = false;
         this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
      }

      // When this screen is started again from the score card, the flag is cleared and the sound
      // setting carried in the intent takes precedence over the saved one.
      if(this.prefs.getBoolean("activity_call_by_scorecard", false)) {
         this.editor.putBoolean("activity_call_by_scorecard", false).apply();
         if(this.activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
            this.soundEnabled = true;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            this.soundPlayer.play(R.raw.gamestart);
         } else {
            this.soundEnabled = false;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
         }
      }

      this.soundButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The toggle only flips soundEnabled for this session; it doesn't write to the
            // preferences.
            if(ScrambleFragment2.this.soundEnabled) {
               ScrambleFragment2.this.soundEnabled = false;
               ScrambleFragment2.this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            } else {
               ScrambleFragment2.this.soundEnabled = true;
               ScrambleFragment2.this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            }
         }
      });
      this.skipButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ViewUtils.disableViews(ScrambleFragment2.this.parentLayout);
            // The skipped question's detail entry is flipped to "false".
            ScrambleFragment2.this.details.set(ScrambleFragment2.this.currentIndex, ScrambleFragment2.this.questionLabel + "|" + ScrambleFragment2.this.answer + "|false");
            // The time spent so far still counts toward totalTime; the old timer is cancelled
            // before showNextQuestion starts a new one.
            ScrambleFragment2.this.totalTime += ScrambleFragment2.this.elapsedSeconds;
            ScrambleFragment2.this.timer.cancel();
            ScrambleFragment2.this.timeText.setText("");
            ++ScrambleFragment2.this.currentIndex;
            // Skipping costs the same penalty as a shuffle or a wrong drop.
            ScrambleFragment2.this.scoreText.setText("" + Math.round(ScrambleFragment2.this.scoreTracker.applyPenalty()));
            ScrambleFragment2.this.showNextQuestion();
         }
      });
   }

   @Override
   public final void onResume() {
      // On every resume after the first, for example after returning from another app, the game
      // comes back paused and needs the resume button.
      if(this.firstResume) {
         this.firstResume = false;
      } else {
         this.overlayImage.setVisibility(View.VISIBLE);
         this.pausedText.setVisibility(View.VISIBLE);
         this.resumeButton.setVisibility(View.VISIBLE);
         ViewUtils.disableViews(this.parentLayout);
      }

      super.onResume();
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Leaving the screen freezes the clock, since timer ticks skip their work while paused.
      this.paused = true;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // The timer is only created once questions have loaded, so it may still be null here;
      // cancelling it stops ticks after the fragment is gone.
      if(this.timer != null) {
         this.timer.cancel();
      }

   }

   final class DragListener implements View.OnDragListener {
      @Override
      public final boolean onDrag(View view, DragEvent event) {
         // The local state is the key view passed to startDrag in DragStartListener.
         TextView dragged = (TextView)event.getLocalState();
         int action = event.getAction();
         switch(action) {
         // The drag start reaches every slot, so the enlarged letter is set once per slot.
         case DragEvent.ACTION_DRAG_STARTED:
            // Shows the dragged letter enlarged while dragging
            ActionBarHomeActivity.setLabel(ScrambleFragment2.this.activity, ScrambleFragment2.this.scaledCharText, dragged != null ? dragged.getText().toString() : "");
            ScrambleFragment2.this.scaledCharText.setVisibility(View.VISIBLE);
            break;
         // The drop is delivered only to the slot under the finger.
         case DragEvent.ACTION_DROP:
            try {
               TextView slot = (TextView)view;
               // A drop counts only when the slot's hidden letter equals the dragged key's letter
               // and the slot is still empty. For example, in "ball" either empty "l" slot accepts
               // an "l" key.
               if(slot.getText().equals(dragged.getText()) && slot.getTag() != null && slot.getTag().toString().equals("false")) {
                  slot.setText(dragged.getText());
                  slot.setBackgroundResource(R.drawable.key);
                  slot.setTextColor(ScrambleFragment2.this.activity.getResources().getColor(R.color.white));
                  if(ScrambleFragment2.this.prefs.getInt("screenWidth", 0) >= 600) {
                     slot.setTextSize(30.0F);
                  } else {
                     slot.setTextSize(20.0F);
                  }

                  if(ScrambleFragment2.this.soundEnabled) {
                     ScrambleFragment2.this.soundPlayer.play(R.raw.right);
                  }

                  slot.setTypeface(Typeface.DEFAULT_BOLD);
                  // The used key disappears, the slot is marked filled, and the fill count grows
                  // by one.
                  dragged.setVisibility(View.INVISIBLE);
                  slot.setTag("true");
                  ++ScrambleFragment2.this.placedLetters;
                  // After any correct drop the shuffle button is hidden, because relabelling keys
                  // would no longer match the keys already used.
                  if(ScrambleFragment2.this.placedLetters > 0) {
                     ScrambleFragment2.this.shuffleButton.setVisibility(View.INVISIBLE);
                  }

                  // With all slots filled, input is blocked, currentIndex moves on, and the time
                  // is added before the timer is cancelled.
                  if(ScrambleFragment2.this.placedLetters == ScrambleFragment2.this.answer.length()) {
                     ViewUtils.disableViews(ScrambleFragment2.this.parentLayout);
                     ++ScrambleFragment2.this.currentIndex;
                     ScrambleFragment2.this.totalTime += ScrambleFragment2.this.elapsedSeconds;
                     ScrambleFragment2.this.timer.cancel();
                     // The score for the word is computed from its solve time and its length.
                     ScrambleFragment2.this.scoreTracker.addScore(ScrambleFragment2.this.elapsedSeconds, ScrambleFragment2.this.answer.length());
                     // The next question waits one second so the completed word stays visible.
                     new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                           ScrambleFragment2.this.showNextQuestion();
                        }
                     }, 1000L);
                  }
                  break;
               }

               // Any drop that doesn't match counts as a wrong attempt: the counter is updated,
               // the hint is shown, and a penalty is applied.
               ++ScrambleFragment2.this.wrongAttempts;
               ScrambleFragment2.this.wrongAttemptsText.setText("" + ScrambleFragment2.this.wrongAttempts);
               ScrambleFragment2.this.hintImage.setVisibility(View.VISIBLE);
               if(ScrambleFragment2.this.soundEnabled) {
                  ScrambleFragment2.this.soundPlayer.play(R.raw.wrong);
               }

               ViewUtils.disableViews(ScrambleFragment2.this.hintImage);
               ScrambleFragment2.this.scoreText.setText("" + Math.round(ScrambleFragment2.this.scoreTracker.applyPenalty()));
               break;
            } catch (Exception e) {
               // An exception during a drop, such as a missing local state, ends handling of that
               // event with no change to the game.
               break;
            }
         // The drag end hides the enlarged letter whether or not the drop matched.
         case DragEvent.ACTION_DRAG_ENDED:
            ScrambleFragment2.this.scaledCharText.setVisibility(View.INVISIBLE);
            break;
         default:
            break;
         }

         // Returning true for every event, ACTION_DRAG_STARTED included, keeps each slot receiving
         // the rest of the drag's events.
         return true;
      }
   }

   final class LoadQuestionsTask extends AsyncTask {
      public LoadQuestionsTask() {
      }

      @Override
      protected final Object doInBackground(Object[] params) {
         // Runs off the UI thread. Loading the questions can take a while, and totalQuestions
         // becomes the number actually loaded.
         GameUtils.init(ScrambleFragment2.this.activity);
         ScrambleFragment2.this.questions = GameUtils.getQuestions(ScrambleFragment2.this.activity, ScrambleFragment2.this.upperLimit, ScrambleFragment2.this.totalQuestions, ScrambleFragment2.this.categoryList);
         ScrambleFragment2.this.totalQuestions = ScrambleFragment2.this.questions.size();
         System.out.println("total questions : " + ScrambleFragment2.this.totalQuestions);
         return null;
      }

      @Override
      protected final void onPostExecute(Object result) {
         // Runs on the UI thread after loading: it removes the dialog and overlay, unpauses, and
         // shows the first question.
         ScrambleFragment2.this.progressDialog.dismiss();
         ScrambleFragment2.this.paused = false;
         ScrambleFragment2.this.overlayImage.setVisibility(View.INVISIBLE);
         ScrambleFragment2.this.pausedText.setVisibility(View.INVISIBLE);
         ScrambleFragment2.this.resumeButton.setVisibility(View.INVISIBLE);
         ScrambleFragment2.this.showNextQuestion();
      }

      @Override
      protected final void onPreExecute() {
         // An indeterminate dialog that can be cancelled with back but not by touching outside;
         // the overlay blocks the board underneath while loading.
         ScrambleFragment2.this.progressDialog = ProgressDialog.show(ScrambleFragment2.this.activity, null, ScrambleFragment2.this.labels.get("msgDataLoading"), true);
         ScrambleFragment2.this.progressDialog.setCancelable(true);
         ScrambleFragment2.this.progressDialog.setCanceledOnTouchOutside(false);
         ScrambleFragment2.this.overlayImage.setVisibility(View.VISIBLE);
         super.onPreExecute();
      }
   }

   final class DragStartListener implements View.OnTouchListener {
      @Override
      public final boolean onTouch(View view, MotionEvent event) {
         // The key view travels as local state so the slot can read its letter, and the clip data
         // stays empty.
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("", "");
            try {
               // The key itself is the drag shadow, so the player sees the letter moving with the
               // finger.
               view.startDrag(data, new View.DragShadowBuilder(view), view, 0);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Only the initial touch starts a drag and is consumed; other touch events go on to
            // the view's default handling.
            return true;
         } else {
            return false;
         }
      }
   }
}
