/*
 * Runs a listening quiz: each round shows a word, plus four buttons that play the word's audio
 * file and its wrong options in shuffled order. A player can pick a clip through its select label
 * only after playing that clip. A background task loads the questions and their wrong options,
 * then nextQuestion sets up each round, wiring the four play buttons and four select labels to the
 * shuffled list and starting a one-second timer. Label handlers update the per-question and
 * game-wide counters, record a result line and, one second later, advance questionIndex and call
 * nextQuestion again. Once the index passes the loaded count, the totals go to the score card
 * screen. Pause, resume, lifecycle pause and skip all work through the shared paused flag, the
 * timer and the enabled state of the parent layout.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.common.ViewUtils;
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

/**
 * Uses getLabels, initBaseLayout, setupToolbar and setLabel from ActionBarHomeActivity; labels
 * maps text keys to the strings shown in views, toasts and dialogs.
 */
public class AudioGameSample2 extends ActionBarHomeActivity {
    private TextView questionView;
    private Button skipButton;
    private Button pauseButton;
    private Button resumeButton;
    private ImageView pauseOverlay;
    private TextView pausedView;
    private Button soundButton;
    private Button soundOnButton;
    /**
     * Shows the game-wide count of distinct wrong picks.
     */
    TextView wrongAttemptsView;
    /**
     * Static, so one value is shared by every instance of this screen. It counts the first-time
     * label picks in the current round, and nextQuestion resets it to 0.
     */
    static int roundScore;
    /**
     * True while a clip is playing. Each play button refuses to start another clip and shows a
     * toast until the completion listener or an error path clears it.
     */
    public boolean audioPlaying = false;
    /**
     * Requested question count from the intent, lowered after loading to the number of questions
     * actually loaded. nextQuestion ends the game once questionIndex reaches it.
     */
    private int totalQuestions = 0;
    private int level = 0;
    /**
     * Bounds passed to GameUtils.getAudioQuestions, chosen from resources by level in onCreate.
     * Both are 0 when no level is selected.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    private TextView timeView;
    private TextView scoreView;
    Timer timer;
    /**
     * Seconds counter for the current round. It holds the next value to display, so after the
     * first tick it is one ahead of the number shown.
     */
    int time = 1;
    /**
     * Zero-based index of the current round in questions, and also the insert position in
     * answerDetails.
     */
    int questionIndex = 0;
    int wrongAttempts = 0;
    /**
     * Sum of the time value at the end of each round, including skipped and failed ones.
     */
    int totalTime = 0;
    ScoreTracker scoreKeeper;
    private ArrayList<Question> questions;
    /**
     * One line per finished round in the form word|audioFile|true or false, handed to the score
     * card as details.
     */
    ArrayList<String> answerDetails;
    SoundPlayer soundPlayer;
    MediaPlayer mediaPlayer;
    private int gameId = 0;
    private ArrayList<String> categories;
    /**
     * Quoted, comma-separated, upper-case category names built in onCreate and passed to the
     * question query.
     */
    private StringBuffer selectedCategories;
    HashMap<String, String> labels;
    LinearLayout parentLayout;
    Question currentQuestion;
    /**
     * Stays -1 until the first round is set up. nextQuestion sets it to 0, and a correct pick ends
     * the round when it reaches 1.
     */
    int correctClicks = -1;
    boolean soundEnabled = true;
    /**
     * Distinct wrong labels picked in the current round; three of them end the round as failed.
     */
    int wrongInQuestion = 0;
    /**
     * While true, timer ticks do nothing, so time stops. Set by the pause button and onPause;
     * cleared by the resume button and when loading finishes.
     */
    private boolean paused = false;
    /**
     * Lets onResume pass over the resume call that follows onCreate.
     */
    private boolean skipFirstResume = true;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Appended to numbers to turn them into strings for setText.
     */
    private String emptyText = "";
    private String emptyTextSecond = "";
    private LoadQuestionsTask loadTask = null;
    private ProgressDialog loadingDialog;
    /**
     * Makes the end-of-game branch act once, because both timer ticks and delayed handlers can
     * call nextQuestion after the last round.
     */
    private boolean finishDialogShown = false;
    /**
     * Requested count, kept unchanged. nextQuestion compares it with the loaded count to decide
     * whether to show the shortfall message, and sends it to the score card.
     */
    private int originalTotal = 0;
    /**
     * Play buttons and select labels pair by index: slot i of the shuffled option list plays from
     * optionButtons[i] and is picked through optionLabels[i].
     */
    Button[] optionButtons;
    TextView[] optionLabels;

    /**
     * Returns the slots to their start state. Each play button gets the disabled look, and each
     * select label is hidden, unfilled and set back to the select text, so a label reappears only
     * when its clip is played.
     */
    private void resetOptions() {

        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setBackgroundResource(R.drawable.audio_options_disable);
        }
        for (int i = 0; i < optionLabels.length; i++) {
            optionLabels[i].setVisibility(View.GONE);
            optionLabels[i].setBackgroundResource(R.drawable.unfilled_button);
            setLabel(this,optionLabels[i],labels.get("lblAudioGameSelectButton"));

        }
    }

    /**
     * Either ends the game when questionIndex has reached totalQuestions, or sets up the question
     * at questionIndex. Callers increment questionIndex before calling. A call still pending when
     * the screen finishes or is gone does nothing.
     */
    final void nextQuestion() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // End of game: the layout is disabled and the timer cancelled so no click or tick changes
        // the totals before the score card opens.
        if (questionIndex >= totalQuestions) {
            ViewUtils.disableViews(parentLayout);
            if (timer != null) {
                timer.cancel();
            }
            // The score card gets the requested count rather than the loaded one, together with
            // level, total time, score, wrong picks, result lines, the current sound setting, and
            // the selected category and game ids.
            Intent scoreCardIntent = new Intent(
                    AudioGameSample2.this,
                    AudioQuizScoreCardActivity.class);
            scoreCardIntent.putExtra(
                    "totalQuestions",
                    originalTotal);
            scoreCardIntent.putExtra("level", level);
            scoreCardIntent.putExtra("totalTime", totalTime);
            scoreCardIntent.putExtra("score", scoreKeeper.getScore());
            scoreCardIntent.putExtra("wrongAttempts", wrongAttempts);
            scoreCardIntent.putExtra("details", answerDetails);
            scoreCardIntent.putExtra("praticular_game_sound_set", soundEnabled);
            scoreCardIntent.putExtra("selCategory", getIntent().getIntExtra("selCategory", 0));
            scoreCardIntent.putExtra("selGame", gameId);
            System.out.println("selected game id : " + gameId);
            // Later calls still build the intent but start nothing, since the flag is already set.
            if (!finishDialogShown) {
                finishDialogShown = true;
                // Example: 10 requested and 7 loaded gives totalQuestions 7 and originalTotal 10.
                // The player must confirm the non-cancelable shortfall message before the score
                // card opens and this screen finishes.
                if (totalQuestions < originalTotal) {
                    new AlertDialog.Builder(AudioGameSample2.this)
                            .setMessage(
                                    labels.get(
                                            "msgInsufficientQuestionInGame"))
                            .setPositiveButton(
                                    labels.get(
                                            "lblOkAlert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                            AudioGameSample2.this.startActivity(scoreCardIntent);
                                            AudioGameSample2.this.finish();
                                        }
                                    }).setCancelable(false).show();
                } else {

                    AudioGameSample2.this.startActivity(scoreCardIntent);
                    AudioGameSample2.this.finish();
                }
            }
        } else {
            // Re-enables the layout that the previous round's handler or skip disabled, then
            // clears the per-question counters. This includes the static roundScore, so it is
            // cleared here as well.
            ViewUtils.enableViews(parentLayout);
            correctClicks = 0;
            wrongInQuestion = 0;
            System.out.println("buttonClick quiz :- " + wrongInQuestion);
            roundScore = 0;
            resetOptions();
            // After loading, totalQuestions never exceeds the list size, and the branch above
            // takes every index at or past it, so this index lies within the list.
            currentQuestion = questions.get(questionIndex);
            String question = "";
            // The question text is built only when the label contains the translation identifier.
            // That identifier is replaced by the quoted word, and the text is prefixed with the
            // one-based number, e.g. index 0 gives "1. " then the label and a full stop. Otherwise
            // the question view is set to an empty string.
            String questionLabel = labels.get("lblSoundDiceQuestionText");
            String tranIdentifier = getString(R.string.translation_identifier);
            if (questionLabel.contains(tranIdentifier)) {
                questionLabel = questionLabel.replace(
                        getString(R.string.translation_identifier),
                        "'" + currentQuestion.word + "'");

                question += questionIndex + 1 + ". " + questionLabel + ".";
            }

            questionView.setText(question);
            // The running score is shown rounded to a whole number.
            scoreView.setText(Math.round(scoreKeeper.getScore())
                    + emptyText);
            // The correct file and the wrong options are shuffled together. Each handler below
            // reads its slot by fixed index 0 to 3, so the list must hold at least four entries
            // for every button to work.
            ArrayList<String> olOptions = new ArrayList<String>();
            olOptions.add(currentQuestion.audioFile);
            olOptions.addAll(currentQuestion.wrongOptions);
            Collections.shuffle(olOptions);
            System.out.println("size of OlOptions "+olOptions.size());
            // Play handler for slot 0; the handlers for slots 1 to 3 repeat the same steps with
            // their own index. The button is marked active and the select label revealed before
            // the file check, so the label stays visible even when the clip cannot play.
            optionButtons[0].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (audioPlaying == false) {

                        String audioName = olOptions.get(0);
                        System.out.println("btn0 audio " + audioName);
                        try {
                            audioPlaying = true;
                            optionButtons[0].setBackgroundResource(R.drawable.audio_option_enable);
                            optionLabels[0].setVisibility(View.VISIBLE);
                            // The clip path is the stored extraction path, then voice/, then the
                            // option's file name. A missing preference gives an empty prefix.
                            File file = new File(getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/" + audioName);
                            if (file.exists()) {


                                Uri uri = Uri.fromFile(file);
                                // A previous player is released before a new one is created, so
                                // the field holds one MediaPlayer at a time.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }

                                // MediaPlayer.create returns null when it cannot prepare the file.
                                // The next call then throws, and the last catch shows the
                                // audio-not-found toast.
                                mediaPlayer = MediaPlayer.create(AudioGameSample2.this, uri);
                                // On completion the player is released, the busy flag cleared and
                                // the button given the disabled look again. The select label stays
                                // visible.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mediaPlayer.release();
                                        audioPlaying = false;
                                        optionButtons[0].setBackgroundResource(R.drawable.audio_options_disable);

                                    }

                                });
                                mediaPlayer.start();
                            } else {
                                // When the file is absent, a dialog names the target language and
                                // the busy flag is cleared here, since no completion callback will
                                // follow.
                                ViewUtils.showAudioMissingDialog(AudioGameSample2.this,
                                        getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("target_language_name", ""));
                                audioPlaying = false;
                            }
                        } catch (IllegalArgumentException e) {
                            // Each failure path clears the busy flag so later taps can play again,
                            // and gives the tapped button the disabled audio icon.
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
                        } catch (Exception e) {
                            e.printStackTrace();
                            ViewUtils.showToast(AudioGameSample2.this,
                                    labels
                                            .get("msgAudioNotFound"));
                            audioPlaying = false;
                            view.setBackgroundResource(R.drawable.ic_audio_disable);
                        }
                    } else {
                        // A tap while any clip is playing only shows a toast; the running clip is
                        // not stopped.
                        ViewUtils.showToast(AudioGameSample2.this,
                                labels
                                        .get("msgStopAudioOfTurboPlay"));
                    }

                }
            });
            optionButtons[1].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (audioPlaying == false) {

                        String audioName = olOptions.get(1);
                        System.out.println("btn1 audio " + audioName);
                        try {
                            audioPlaying = true;
                            optionButtons[1].setBackgroundResource(R.drawable.audio_option_enable);
                            optionLabels[1].setVisibility(View.VISIBLE);
                            optionLabels[1].setSelected(true);
                            File file = new File(getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/" + audioName);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }

                                mediaPlayer = MediaPlayer.create(AudioGameSample2.this, uri);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mediaPlayer.release();
                                        audioPlaying = false;
                                        optionButtons[1].setBackgroundResource(R.drawable.audio_options_disable);

                                    }

                                });
                                mediaPlayer.start();
                            } else {
                                ViewUtils.showAudioMissingDialog(AudioGameSample2.this,
                                        getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("target_language_name", ""));
                                audioPlaying = false;
                            }
                        } catch (IllegalArgumentException e) {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                            ViewUtils.showToast(AudioGameSample2.this,
                                    labels
                                            .get("msgAudioNotFound"));
                            audioPlaying = false;
                            view.setBackgroundResource(R.drawable.ic_audio_disable);
                        }
                    } else {
                        ViewUtils.showToast(AudioGameSample2.this,
                                labels
                                        .get("msgStopAudioOfTurboPlay"));
                    }
                }
            });
            optionButtons[2].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (audioPlaying == false) {

                        String audioName = olOptions.get(2);
                        System.out.println("btn2 audio " + audioName);
                        try {
                            audioPlaying = true;
                            optionButtons[2].setBackgroundResource(R.drawable.audio_option_enable);
                            optionLabels[2].setVisibility(View.VISIBLE);

                            File file = new File(getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/" + audioName);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }

                                mediaPlayer = MediaPlayer.create(AudioGameSample2.this, uri);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mediaPlayer.release();
                                        audioPlaying = false;
                                        optionButtons[2].setBackgroundResource(R.drawable.audio_options_disable);

                                    }

                                });
                                mediaPlayer.start();
                            } else {
                                ViewUtils.showAudioMissingDialog(AudioGameSample2.this,
                                        getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("target_language_name", ""));
                                audioPlaying = false;
                            }
                        } catch (IllegalArgumentException e) {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                            ViewUtils.showToast(AudioGameSample2.this,
                                    labels
                                            .get("msgAudioNotFound"));
                            audioPlaying = false;
                            view.setBackgroundResource(R.drawable.ic_audio_disable);
                        }
                    } else {
                        ViewUtils.showToast(AudioGameSample2.this,
                                labels
                                        .get("msgStopAudioOfTurboPlay"));
                    }
                }
            });
            optionButtons[3].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (audioPlaying == false) {

                        String audioName = olOptions.get(3);
                        System.out.println("btn3 audio " + audioName);
                        try {
                            audioPlaying = true;
                            optionButtons[3].setBackgroundResource(R.drawable.audio_option_enable);
                            optionLabels[3].setVisibility(View.VISIBLE);
                            File file = new File(getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/" + audioName);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }

                                mediaPlayer = MediaPlayer.create(AudioGameSample2.this, uri);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mediaPlayer.release();
                                        audioPlaying = false;
                                        optionButtons[3].setBackgroundResource(R.drawable.audio_options_disable);

                                    }

                                });
                                mediaPlayer.start();
                            } else {
                                ViewUtils.showAudioMissingDialog(AudioGameSample2.this,
                                        getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("target_language_name", ""));
                                audioPlaying = false;
                            }
                        } catch (IllegalArgumentException e) {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                            ViewUtils.showToast(AudioGameSample2.this,
                                    labels
                                            .get("msgAudioNotFound"));
                            audioPlaying = false;
                            view.setBackgroundResource(R.drawable.ic_audio_disable);
                        }
                    } else {
                        ViewUtils.showToast(AudioGameSample2.this,
                                labels
                                        .get("msgStopAudioOfTurboPlay"));
                    }
                }
            });

            // Select handler for slot 0; the handlers for slots 1 to 3 repeat it with their own
            // index.
            optionLabels[0].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    // Compares by reference, so a slot matches only when it holds the very String
                    // added from audioFile before the shuffle.
                    if (olOptions.get(0) == currentQuestion.audioFile) {
                        optionLabels[0].setBackgroundResource(R.drawable.right_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[0],labels.get("lblAudioGameRightAnswer"));
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.right);
                        }
                        // correctClicks starts each round at 0, so the first correct pick makes it
                        // 1 and ends the round. roundScore then holds every earlier distinct wrong
                        // pick plus this one, e.g. two wrong picks then the right one add 3 to the
                        // score.
                        correctClicks++;
                        roundScore++;
                        System.out.println("buttonClick matchfound :- " + wrongInQuestion);
                        if (correctClicks == 1) {
                            // Inserting at questionIndex keeps result lines in round order. In
                            // game 6 every path that ends a round adds one line before the index
                            // moves, so the position equals the list size.
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                            // The layout is disabled, the elapsed time added and the timer stopped
                            // at once. The next round is set up one second later, after the
                            // right-answer look and sound have been given.
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            scoreKeeper.addScore(roundScore);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);

                        }
                    } else {
                        // wasEnabled makes the counters change only if this label was still
                        // enabled. The label is disabled right after, so any later call for it
                        // counts nothing.
                        boolean wasEnabled = false;
                        if (optionLabels[0].isEnabled()) {

                            wasEnabled = true;
                        }

                        optionLabels[0].setBackgroundResource(R.drawable.wrong_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[0],labels.get("lblAudioGameWrongButton"));
                        optionLabels[0].setEnabled(false);
                        if (wasEnabled == true) {
                            wrongInQuestion++;
                            wrongAttempts++;
                            // A wrong pick also raises roundScore, but a round failed by three
                            // wrong picks resets it to 0 and adds nothing to the score.
                            roundScore++;

                        }
                        wrongAttemptsView.setText(wrongAttempts + "");
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.wrong);
                        }


                        System.out.println("buttonClick matchnotfound :- " + wrongInQuestion);
                        // Three distinct wrong labels end the round as failed; with four slots,
                        // that leaves only the correct one unpicked.
                        if (wrongInQuestion == 3) {
                            // Records the round as failed, with the same word|audioFile layout
                            // used for a correct pick.
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                            roundScore = 0;
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);
                        }

                    }
                }
            });
            optionLabels[1].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    if (olOptions.get(1) == currentQuestion.audioFile) {
                        optionLabels[1].setBackgroundResource(R.drawable.right_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[1],labels.get("lblAudioGameRightAnswer"));
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.right);
                        }
                        correctClicks++;
                        roundScore++;
                        System.out.println("buttonClick matchfound :- " + wrongInQuestion);
                        if (correctClicks == 1) {
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            scoreKeeper.addScore(roundScore);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);

                        }
                    } else {
                        boolean wasEnabled = false;
                        if (optionLabels[1].isEnabled()) {

                            wasEnabled = true;
                        }

                        optionLabels[1].setBackgroundResource(R.drawable.wrong_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[1],labels.get("lblAudioGameWrongButton"));
                        optionLabels[1].setEnabled(false);
                        if (wasEnabled == true) {
                            wrongInQuestion++;
                            wrongAttempts++;
                            roundScore++;

                        }
                        wrongAttemptsView.setText(wrongAttempts + "");
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.wrong);
                        }


                        System.out.println("buttonClick matchnotfound :- " + wrongInQuestion);
                        if (wrongInQuestion == 3) {
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                            roundScore = 0;
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);
                        }

                    }
                }
            });
            optionLabels[2].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    if (olOptions.get(2) == currentQuestion.audioFile) {
                        optionLabels[2].setBackgroundResource(R.drawable.right_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[2],labels.get("lblAudioGameRightAnswer"));
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.right);
                        }
                        correctClicks++;
                        roundScore++;
                        System.out.println("buttonClick matchfound :- " + wrongInQuestion);
                        if (correctClicks == 1) {
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            scoreKeeper.addScore(roundScore);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);

                        }
                    } else {
                        boolean wasEnabled = false;
                        if (optionLabels[2].isEnabled()) {

                            wasEnabled = true;
                        }

                        optionLabels[2].setBackgroundResource(R.drawable.wrong_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[2],labels.get("lblAudioGameWrongButton"));
                        optionLabels[2].setEnabled(false);
                        if (wasEnabled == true) {
                            wrongInQuestion++;
                            wrongAttempts++;
                            roundScore++;

                        }
                        wrongAttemptsView.setText(wrongAttempts + "");
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.wrong);
                        }


                        System.out.println("buttonClick matchnotfound :- " + wrongInQuestion);
                        if (wrongInQuestion == 3) {
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                            roundScore = 0;
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);
                        }

                    }
                }
            });
            optionLabels[3].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    if (olOptions.get(3) == currentQuestion.audioFile) {
                        optionLabels[3].setBackgroundResource(R.drawable.right_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[3],labels.get("lblAudioGameRightAnswer"));
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.right);
                        }
                        correctClicks++;
                        roundScore++;
                        System.out.println("buttonClick matchfound :- " + wrongInQuestion);
                        if (correctClicks == 1) {
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "true");
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            scoreKeeper.addScore(roundScore);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);

                        }
                    } else {
                        boolean wasEnabled = false;
                        if (optionLabels[3].isEnabled()) {

                            wasEnabled = true;
                        }

                        optionLabels[3].setBackgroundResource(R.drawable.wrong_answer_box);
                        setLabel(AudioGameSample2.this,optionLabels[3], labels.get("lblAudioGameWrongButton"));
                        optionLabels[3].setEnabled(false);
                        if (wasEnabled == true) {
                            wrongInQuestion++;
                            wrongAttempts++;
                            roundScore++;

                        }
                        wrongAttemptsView.setText(wrongAttempts + "");
                        if (soundEnabled) {
                            soundPlayer.play(R.raw.wrong);
                        }


                        System.out.println("buttonClick matchnotfound :- " + wrongInQuestion);
                        if (wrongInQuestion == 3) {
                            answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                            roundScore = 0;
                            ViewUtils.disableViews(parentLayout);
                            questionIndex++;
                            totalTime += time;
                            timer.cancel();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();

                                }
                            }, 1000);
                        }

                    }
                }
            });
            // time restarts at 1 each round, and a new Timer replaces the one cancelled when the
            // previous round ended. The first tick comes after 500 ms, then one every 1000 ms.
            time = 1;
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // Ticks run on the timer's own thread and are skipped while paused. The work
                    // is posted to the main thread because it touches views and fields that the UI
                    // handlers also change.
                    if (paused != true) {
                        if (AudioGameSample2.this != null) {
                            AudioGameSample2.this.runOnUiThread(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                // During a round the shown seconds advance. Once
                                                // questionIndex has passed the loaded count, the
                                                // tick advances the index again and calls
                                                // nextQuestion, which takes the end-of-game branch.
                                                if (questionIndex < totalQuestions) {
                                                    timeView.setText(time
                                                            + emptyText);
                                                    time++;
                                                } else {
                                                    questionIndex++;
                                                    nextQuestion();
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

    }

    /**
     * Back asks for confirmation. Yes finishes the screen without opening the score card; No only
     * closes the dialog and leaves the game as it was.
     */
    @Override
    public void onBackPressed() {
        AlertDialog alertbox = new AlertDialog.Builder(AudioGameSample2.this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setNegativeButton(labels.get("lblNoAlert"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app state reads 0, the app is restarted and this screen closed before any
        // layout, preference or label is touched.
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }

        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.activity_audiogame_sample2);
        // Labels must be loaded before the toolbar title, setLabel calls and tags below look up
        // their text.
        labels = getLabels();
        initBaseLayout();
        Toolbar toolbar=(Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(labels.get("lblAudioGameSoundDIce"),toolbar);

        // Four slots; the play button and the select label at the same index belong to the same
        // option.
        optionButtons=new Button[4];
        optionLabels=new TextView[4];

        wrongAttemptsView = (TextView) findViewById(R.id.tv_wrong_attempts);
        questionView = (TextView) findViewById(R.id.tv_question);
        wrongAttemptsView.setText(wrongAttempts + emptyText);
        timeView = (TextView) findViewById(R.id.tv_time);
        scoreView = (TextView) findViewById(R.id.tv_score);
        skipButton = (Button) findViewById(R.id.btn_skip);
        soundButton = (Button) findViewById(R.id.btn_sound);
        pauseButton = (Button) findViewById(R.id.btn_pause);
        pauseOverlay = (ImageView) findViewById(R.id.iv_transparent);
        pausedView = (TextView) findViewById(R.id.tv_paused);
        resumeButton = (Button) findViewById(R.id.btn_resume);
        soundOnButton = (Button) findViewById(R.id.btn_sound_on);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        optionButtons[0] = (Button) findViewById(R.id.btn_option0);
        optionButtons[1] = (Button) findViewById(R.id.btn_option1);
        optionButtons[2] = (Button) findViewById(R.id.btn_option3);
        optionButtons[3] = (Button) findViewById(R.id.btn_option4);
        optionLabels[0]=(TextView)findViewById(R.id.tv_1);
        optionLabels[1]=(TextView)findViewById(R.id.tv_2);
        optionLabels[2]=(TextView)findViewById(R.id.tv_3);
        optionLabels[3]=(TextView)findViewById(R.id.tv_4);
        optionLabels[0].setTag(labels.get("lblAudioGameSelectButton"));
        optionLabels[1].setTag(labels.get("lblAudioGameSelectButton"));
        optionLabels[2].setTag(labels.get("lblAudioGameSelectButton"));
        optionLabels[3].setTag(labels.get("lblAudioGameSelectButton"));
        setLabel(this,resumeButton,labels.get("lblResume"));
        setLabel(this,pausedView,labels.get("lblGamePaused"));

        // Missing intent extras fall back to the default question count and level from resources.
        totalQuestions = getIntent().getIntExtra(
                "totalQuestions",
                getResources().getInteger(R.integer.default_questions));
        originalTotal = totalQuestions;
        level = getIntent().getIntExtra("level",
                getResources().getInteger(R.integer.default_level));
        gameId = getIntent().getIntExtra("selGame", 0);

        categories = new ArrayList<String>();
        GameUtils.init(AudioGameSample2.this);
        categories = GameUtils.getSelectedCategories();
        selectedCategories = new StringBuffer();

        // Joins the selected categories as quoted upper-case names separated by commas, e.g. food
        // and animals give 'FOOD','ANIMALS'. An empty selection leaves the buffer empty.
        // Locale.ENGLISH keeps the case mapping independent of the device language.
        for (int i = 0; i < categories.size(); i++) {
            if (i != categories.size() - 1) {
                selectedCategories.append(("'"
                        + categories.get(i).toUpperCase(Locale.ENGLISH) + "',"));
            } else {
                selectedCategories.append(("'"
                        + categories.get(i).toUpperCase(Locale.ENGLISH) + "'"));

            }
        }

        System.out.println("selected categories : = " + selectedCategories);
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);

        // Level 1 uses the easy bounds and 2 the hard ones. The no-level value gives 0 and 0, and
        // any other value falls back to the easy bounds.
        if (level == 1) {
            lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = getResources().getInteger(R.integer.easy_upper_limit);

        } else if (level == 2) {

            lowerLimit = getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
        } else if (level == getResources().getInteger(
                R.integer.no_level_selected)) {
            lowerLimit = 0;
            upperLimit = 0;
        } else {
            lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = getResources().getInteger(R.integer.easy_upper_limit);

        }

        questions = new ArrayList<Question>();
        scoreKeeper = new ScoreTracker();
        answerDetails = new ArrayList<String>();

        soundPlayer = new SoundPlayer(this);

        // AsyncTask.execute runs onPreExecute on this thread before it returns, so loadingDialog
        // is already set when the cancel listener is attached below.
        loadTask = new LoadQuestionsTask();
        loadTask.execute();
        // Cancelling the loading dialog, e.g. with back, cancels the task and closes the screen.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                finish();
            }
        });

        // Sound effects start from the stored preference, which defaults to on.
        boolean soundeffect = prefs.getBoolean("sp_set_game_sound", true);
        if (soundeffect) {
            soundEnabled = true;
            soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundEnabled = false;
            soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);

        }
        // One-shot flag: when set, it is cleared at once, and the intent's sound extra replaces
        // the stored preference for this launch. The score card intent built in nextQuestion
        // carries that same extra.
        boolean bool_activity_call_by_scorecard = prefs.getBoolean(
                "activity_call_by_scorecard", false);
        if (bool_activity_call_by_scorecard == true) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            boolean praticular_game_sound_set = getIntent().getBooleanExtra(
                    "praticular_game_sound_set", true);
            if (praticular_game_sound_set == true) {
                soundEnabled = true;
                soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundEnabled = false;
                soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // The toggle changes only the in-memory setting and the button look. It is not written to
        // preferences, but its value goes to the score card.
        soundOnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (soundEnabled) {
                    soundEnabled = false;
                    soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundEnabled = true;
                    soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
                }

            }
        });

        // Pausing disables the layout and sets paused, which freezes the timer count; the overlay,
        // paused text and resume button cover the game.
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewUtils.disableViews(parentLayout);
                paused = true;
                pauseOverlay.setVisibility(View.VISIBLE);
                pausedView.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        // Reverses the pause: hides the overlay parts, lets ticks count again and re-enables the
        // layout.
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pauseOverlay.setVisibility(View.INVISIBLE);
                pausedView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                paused = false;
                ViewUtils.enableViews(parentLayout);

            }
        });

        // Skipping records a failed result only for game 6, adds the elapsed time, stops the timer
        // and clears the shown time. It then advances at once, without the one-second delay the
        // label handlers use.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	if (gameId == 6) {
                    answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + "false");
                }
            	 ViewUtils.disableViews(parentLayout);
                totalTime += time;
                timer.cancel();
                timeView.setText(emptyText);
                questionIndex++;
                nextQuestion();


            }
        });

    }


    /**
     * Cancels the timer so it stops posting ticks after the screen is gone, a load still running
     * with its dialog, and the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadingDialog.dismiss();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }


    }


    /**
     * paused stays true after the screen returns until the resume button or the end of loading
     * clears it, so time does not count while the screen is away.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Any resume after the first shows the game in the paused state that onPause set, so the
     * player must press resume to continue.
     */
    @Override
    public void onResume() {

        // The first call follows onCreate, where the loading task shows its own overlay and
        // dialog, so it is passed over.
        if (skipFirstResume == true) {
            skipFirstResume = false;
        } else {
            pauseOverlay.setVisibility(View.VISIBLE);
            pausedView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(parentLayout);

        }

        super.onResume();

    }

    @Override
    public void onStart() {
        // Analytics setup and screen tracking sit in a try block, so a failure there is printed
        // and the lifecycle call still reaches super.
        try {

            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
            AnalyticsTracker.trackScreen("Audio Quiz Sound Dice ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();

    }

    @Override
    public void onStop() {
        // As in onStart, an analytics failure is printed and super.onStop still runs.
        try {

            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

    }

    /**
     * Loads questions off the main thread. onPreExecute shows a cancelable progress dialog,
     * doInBackground fills questions and their wrong options, and onPostExecute trims the count
     * and starts the first round.
     */
    final class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Counts null entries met while filling wrong options; any nonzero value changes what
         * onPostExecute shows.
         */
        int failedCount = 0;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog that back can cancel but a touch outside cannot; the overlay
            // covers the game area while loading.
            loadingDialog = ProgressDialog.show(AudioGameSample2.this, null,
                    labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            pauseOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Questions are fetched only for game id 6. For any other id the list stays empty,
                // onPostExecute lowers totalQuestions to 0, and the first nextQuestion call goes
                // straight to the score card.
                if (gameId == 6) {
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    GameUtils.init(AudioGameSample2.this);
                    // The query gets the level bounds, the requested count and the quoted category
                    // list; its result replaces the list created in onCreate.
                    questions = GameUtils.getAudioQuestions(lowerLimit, upperLimit, AudioGameSample2.this,
                            totalQuestions, selectedCategories);
                    // i moves past an entry only once that entry is non-null and its wrong options
                    // have been looked up by question id and stored on it.
                    for (int i = 0; i < totalQuestions; ) {

                        if (questions.get(i) != null) {

                            GameUtils.init(AudioGameSample2.this);
                            ArrayList<String> wrongOptions = GameUtils
                                    .getWrongOptions(questions.get(i).id, AudioGameSample2.this);
                            questions.get(i).setWrongOptions(wrongOptions);

                            ++i;
                            System.out.println("Size of questions arraylist" + questions.size());
                        } else {
                            // Missing entries are retried up to 20 times before giving up
                            failedCount++;
                            if (failedCount == 20) {
                                break;
                            } else {
                                continue;
                            }

                        }

                    }



                }

            } catch (Exception e) {
                // If the list is shorter than totalQuestions, get throws once i reaches its size.
                // The catch ends the loop and keeps the entries already given wrong options.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. paused is cleared so the first round's timer counts.
            loadingDialog.dismiss();
            paused = false;
            // Example: 10 requested and 7 returned sets totalQuestions to 7 while originalTotal
            // stays 10; nextQuestion later reports that gap.
            if (totalQuestions > questions.size()) {
                totalQuestions = questions.size();
            }

            // When any entry came back null, an alert is shown and this branch does not call
            // nextQuestion. Otherwise the overlay parts are hidden and the first round starts at
            // index 0.
            if (failedCount > 0) {

                ViewUtils.showAlert(
                        labels.get("msgQuizLessQuestionAlert"),
                        AudioGameSample2.this);
            } else {
                System.out.println("Size of questions arraylist" + questions.size());

                pauseOverlay.setVisibility(View.INVISIBLE);
                pausedView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);

                nextQuestion();

            }
        }

    }

}
