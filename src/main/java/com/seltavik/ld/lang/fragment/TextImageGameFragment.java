/*
 * Runs a timed picture quiz: the learner sees a word and picks its matching picture from four
 * shuffled images. An AsyncTask loads the questions and their option images, then advanceQuestion
 * shows each question in turn and finally launches the score card with a pipe-separated log of
 * answers. The paused flag is shared by the timer, the option views and the overlays, and it gates
 * every tick. disableOptions sets it and enableOptions clears it, so the clock stands still while
 * the pictures load. One countdown of timePerQuestion seconds covers the whole game, because the
 * value is never reset between questions.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class TextImageGameFragment extends Fragment
{

    // Called every second by the game timer; ends the game when the time is up.
    private void updateTimer()
    {
        try
        {
            // The value is shown before it is decremented. The clock sound plays once fewer than
            // ten seconds remain, so at 10 the display reads "10" and the sound starts with the
            // next tick.
            if(timePerQuestion > 0)
            {
                timeText.setText("" + timePerQuestion);
                timePerQuestion = timePerQuestion - 1;
                if(soundOn && timePerQuestion < 10)
                {
                    soundPlayer.play(R.raw.clock_sound);
                }
            } else
            {
                // When time runs out, the question on screen is logged as missed at its own index.
                // Forcing questionIndex to totalQuestions then sends advanceQuestion straight to
                // the score card. timedOut only records that questions were still left, so the
                // shortage alert is not shown.
                answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
                if(questionIndex < totalQuestions)
                {
                    timedOut = true;
                }
                questionIndex = totalQuestions;
                advanceQuestion();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void showNetworkErrorDialog()
    {
        // Up to four remote image loads can fail for one question, and this flag makes sure only
        // one dialog opens for them.
        if(!errorDialogShown)
        {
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
            builder.setMessage(labels.get("msgInternetErrorAlert"));
            builder.setCancelable(false);
            builder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialoginterface, int i)
                {
                    dialoginterface.dismiss();
                    errorDialogShown = false;
                    activity.finish();
                }
            });
            builder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialoginterface, int i)
                {
                    dialoginterface.dismiss();
                    errorDialogShown = false;
                    // questionIndex is not changed, so advanceQuestion loads the same question
                    // again with a new shuffle. The timer is cancelled first because
                    // advanceQuestion always creates a new one.
                    retryRequested = true;
                    if(timer != null)
                    {
                        timer.cancel();
                    }
                    advanceQuestion();
                }
            });
            AlertDialog dialog = null;
            // A dialog cannot be shown on an activity that is finishing. In that case only the
            // flags are set.
            if(!activity.isFinishing())
            {
                dialog = builder.show();
            }
            errorDialogShown = true;
            // The timer stops ticking while the dialog is up, and the next question's
            // enableOptions clears this again.
            paused = true;
            if(dialog != null)
            {
                ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                if(!activity.isFinishing())
                {
                    dialog.show();
                }
            }
        }
    }

    final void advanceQuestion()
    {
        // A step that arrives after the screen has gone, such as the next question a second after an
        // answer, shows nothing: the fragment has no activity then.
        if(getActivity() == null)
        {
            return;
        }
        // This end branch is reached from the timer, from a skip or from the delayed step after an
        // answer.
        if(questionIndex >= totalQuestions)
        {
            if(activity == null)
            {
                return;
            }
            ViewUtils.disableViews(parentLayout);
            if(timer != null)
            {
                timer.cancel();
            }
            wrongAttemptsText.setText("" + wrongAttempts);
            final Intent intent = new Intent(activity, ImageScoreCardActivity.class);
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("level", level);
            // The total time sent here is the fixed value 100, the same as the starting countdown
            // in onActivityCreated.
            intent.putExtra("totalTime", 100);
            intent.putExtra("score", quizScore.getScore());
            intent.putExtra("wrongAttempts", wrongAttempts);
            intent.putExtra("details", answerLog);
            intent.putExtra("praticular_game_sound_set", soundOn);
            intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
            intent.putExtra("selGame", gameId);
            // The end branch can be reached twice, for example by a timer tick and a delayed
            // answer step. This flag launches the score card only once.
            if(!scoreCardLaunched)
            {
                scoreCardLaunched = true;
                // totalQuestions falls below the requested count when onPostExecute trims it to
                // the number actually loaded. For example, with 18 questions loaded against 25
                // requested, the learner is told before the score card opens.
                if(totalQuestions < initialQuestionCount)
                {
                    // Fewer questions were available than requested, unless the time ran out.
                    if(!timedOut)
                    {
                        (new AlertDialog.Builder(activity)).setMessage(labels.get("msgInsufficientQuestionInGame")).setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {

                            public final void onClick(DialogInterface dialoginterface, int i)
                            {
                                dialoginterface.cancel();
                                startActivity(intent);
                                activity.finish();
                            }
                        }).setCancelable(false).show();
                        return;
                    }
                    startActivity(intent);
                    activity.finish();
                    return;
                }
                startActivity(intent);
                activity.finish();
            }
            return;
        }
        // Hiding the options also sets paused, so the clock waits until a picture has loaded.
        disableOptions();
        // These per-question counters must be reset before any click: correctCount guards the
        // single correct answer, consecutiveWrong drives the three-miss rule and clickCount feeds
        // the score.
        correctCount = 0;
        consecutiveWrong = 0;
        clickCount = 0;
        resetOptionBackgrounds();
        // The options of the last question were disabled with the layout; the new ones stay
        // hidden until their pictures show.
        ViewUtils.enableViews(parentLayout);
        currentQuestion = null;
        // With an empty list, currentQuestion stays null, and the lines below depend on it being
        // set.
        if(questions.size() != 0)
        {
            currentQuestion = questions.get(questionIndex);
        }
        String questionTemplate = labels.get("lblTextImageGameQuestionText");
        System.out.println("lblTextImageGameQuestionText : " + questionTemplate);
        String questionLabel;
        // The question number is one-based. With questionIndex 0 and word w, the template's marker
        // is replaced by 'w' and the text becomes "1. …'w'…".
        if(questionTemplate.contains(getString(R.string.translation_identifier)))
        {
            questionLabel = (1 + questionIndex) + ". " + questionTemplate.replace(getString(R.string.translation_identifier), "'" + currentQuestion.word + "'") + ".";
        } else
        {
            questionLabel = "";
        }
        questionText.setText(questionLabel);
        scoreText.setText("" + Math.round(quizScore.getScore()));
        // The correct image joins its distractors before the shuffle, and only the first four
        // entries are used. So each question needs at least three distractor images.
        ArrayList optionImages = new ArrayList();
        optionImages.add(currentQuestion.imageName);
        optionImages.addAll(currentQuestion.options);
        Collections.shuffle(optionImages);
        System.out.println("size of OlOptions " + optionImages.size());
        canSkip = 1;
        optionTexts = new ArrayList<>();
        for(int i = 0; i < 4; i++)
        {
            final ImageView ivOption = optionViews[i];
            String optionImage = (String)optionImages.get(i);
            disableOptions();
            optionsActive = 0;
            // optionTexts keeps the same order as optionViews. OptionClickListener relies on this
            // to map a tapped view back to its image name.
            optionTexts.add(optionImage);
            File file = new File(voicePath + optionImage);
            // Images found under the extracted voice folder are loaded from disk. All other images
            // come from remote storage, with spaces encoded as %20.
            if(file.exists())
            {
                Picasso.get().load(file).tag("TextImageGametag").into(ivOption, new Callback() {

                    public final void onError()
                    {
                    }

                    // A successful load on any one option shows all four option views and restarts
                    // the clock through enableOptions.
                    public final void onSuccess()
                    {
                        optionsActive = 1;
                        enableOptions();
                    }
                });
            } else
            {
                Picasso.get().load("https://storage.googleapis.com/sample-media/" + optionImage.replaceAll(" ", "%20")).tag("TextImageGametag").into(ivOption, new Callback() {

                    // Only a failed remote load raises the network dialog. A failed local load
                    // leaves the options hidden.
                    public final void onError()
                    {
                        showNetworkErrorDialog();
                    }

                    public final void onSuccess()
                    {
                        optionsActive = 1;
                        enableOptions();
                    }
                });
            }
            (new Handler()).postDelayed(new Runnable() {

                public final void run()
                {
                    if(optionsActive == 1)
                    {
                        enableOptions();
                    }
                }
            }, 2000L);
            optionViews[i].setOnClickListener(new OptionClickListener());
        }

        // A fresh timer is created for each question, because the previous one was cancelled when
        // the question ended. The first tick comes after half a second and then once a second.
        // Ticks are posted to the UI thread because updateTimer changes views.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            public final void run()
            {
                if(!paused && activity != null)
                {
                    activity.runOnUiThread(new Runnable() {

                        public final void run()
                        {
                            updateTimer();
                        }
                    });
                }
            }
        }, 500L, 1000L);
    }

    private void resetOptionBackgrounds()
    {
        for(int j = 0; j < optionViews.length; j++)
        {
            optionViews[j].setBackgroundResource(R.drawable.custom_border);
        }
    }

    public final void enableOptions()
    {
        // Re-arms skip for the new question after the previous skip blocked repeated taps.
        skipEnabled = true;
        skipButton.setClickable(true);
        for(int j = 0; j < optionViews.length; j++)
        {
            optionViews[j].setVisibility(View.VISIBLE);
        }

        // Clearing paused lets the timer ticks count down again.
        paused = false;
        pauseButton.setEnabled(true);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        return layoutinflater.inflate(R.layout.text_images_game_fragment, viewgroup, false);
    }

    public final void disableOptions()
    {
        skipButton.setClickable(false);
        skipButton.setEnabled(false);
        // This keeps the layout space.
        skipButton.setVisibility(View.INVISIBLE);
        for(int j = 0; j < optionViews.length; j++)
        {
            optionViews[j].setVisibility(View.INVISIBLE);
        }

        paused = true;
        pauseButton.setEnabled(false);
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // The activity is kept in a field because the timer thread and callbacks use it after
        // attachment.
        activity = (Activity)context;
    }

    @Override
    public final void onStart()
    {
        // Re-enables the layout that the end of the game or a pause may have disabled.
        ViewUtils.enableViews(parentLayout);
        super.onStart();
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The four option views match, in order, the four entries that advanceQuestion puts into
        // optionTexts.
        optionViews = new ImageView[4];
        labels = ActionBarHomeActivity.getLabels();
        homeActivity = new ActionBarHomeActivity();
        questionText = (TextView)getView().findViewById(R.id.tv_question);
        wrongAttemptsText = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText("" + wrongAttempts);
        timeText = (TextView)getView().findViewById(R.id.tv_time);
        scoreText = (TextView)getView().findViewById(R.id.tv_score);
        skipButton = (Button)getView().findViewById(R.id.btn_skip);
        soundButton = (Button)getView().findViewById(R.id.btn_sound);
        pauseButton = (Button)getView().findViewById(R.id.btn_pause);
        transparentView = (ImageView)getView().findViewById(R.id.iv_transparent);
        pausedText = (TextView)getView().findViewById(R.id.tv_paused);
        resumeButton = (Button)getView().findViewById(R.id.btn_resume);
        parentLayout = (LinearLayout)getView().findViewById(R.id.ll_parent);
        optionViews[0] = (ImageView)getView().findViewById(R.id.btn_option0);
        optionViews[1] = (ImageView)getView().findViewById(R.id.btn_option1);
        optionViews[2] = (ImageView)getView().findViewById(R.id.btn_option3);
        optionViews[3] = (ImageView)getView().findViewById(R.id.btn_option4);
        resumeButton.setText(labels.get("lblResume"));
        pausedText.setText(labels.get("lblGamePaused"));
        gameId = activity.getIntent().getIntExtra("selGame", 0);
        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The game asks for 25 questions. initialQuestionCount remembers that number after
        // totalQuestions is trimmed to what actually loaded.
        totalQuestions = 25;
        initialQuestionCount = totalQuestions;
        // This is the whole game's countdown in seconds, shared by every question.
        timePerQuestion = 100;
        level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
        voicePath = prefs.getString("extractionPath", "") + "voice/";
        selectedCategories = new ArrayList<>();
        GameUtils.init(activity);
        selectedCategories = GameUtils.getSelectedCategories();
        // Builds a quoted, comma-separated list for the question query. For example, categories
        // food and animals become 'FOOD','ANIMALS'. Locale.ENGLISH keeps the upper-casing from
        // changing with the device language.
        categoriesBuffer = new StringBuffer();
        for(int i = 0; i < selectedCategories.size(); i++)
        {
            if(i != selectedCategories.size() - 1)
            {
                categoriesBuffer.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else
            {
                categoriesBuffer.append("'" + selectedCategories.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }
        }

        System.out.println("selected categories: =" + categoriesBuffer);
        // Level 2 uses the hard limits, and the no-level value uses 0 and 0. Level 1 and any other
        // value use the easy limits.
        if(level != 1)
        {
            if(level == 2)
            {
                lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
            } else
            if(level == activity.getResources().getInteger(R.integer.no_level_selected))
            {
                lowerLimit = 0;
                upperLimit = 0;
            } else
            {
                lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
            }
        } else
        {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
        }
        questions = new ArrayList<>();
        quizScore = new ScoreTracker();
        answerLog = new ArrayList<>();
        soundPlayer = new SoundPlayer(activity);
        loadTask = new LoadQuestionsTask();
        // execute runs onPreExecute at once on this thread, which creates progressDialog. So the
        // dialog exists by the next line, and this order must be kept.
        loadTask.execute();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public final void onCancel(DialogInterface dialoginterface)
            {
                // Backing out of the loading dialog stops the load and closes the screen.
                loadTask.cancel(true);
                activity.finish();
            }
        });
        if(prefs.getBoolean("sp_set_game_sound", true))
        {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else
        {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When the score card restarts this game, it passes back the sound choice of the last
        // round. That choice overrides the saved setting once, and the flag is cleared so later
        // starts use the preference again.
        if(prefs.getBoolean("activity_call_by_scorecard", false))
        {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if(activity.getIntent().getBooleanExtra("praticular_game_sound_set", true))
            {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else
            {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        soundButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                if(soundOn)
                {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                    return;
                } else
                {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                    return;
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                // The paused text is not shown here. The overlay and resume button are enough to
                // block the options.
                ViewUtils.disableViews(parentLayout);
                paused = true;
                transparentView.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                transparentView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                // Before any picture has loaded, resume keeps the game paused, and enableOptions
                // unpauses it later.
                if(optionsActive == 1)
                {
                    paused = false;
                    ViewUtils.enableViews(parentLayout);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                // skipEnabled blocks repeated taps until enableOptions shows the next question's
                // options. canSkip is reset to 1 for every question.
                if(skipEnabled)
                {
                    skipEnabled = false;
                    disableOptions();
                    if(canSkip == 1)
                    {
                        if(gameId == 13)
                        {
                            // A skipped question is logged as missed only for game 13, the only
                            // game this fragment loads questions for.
                            answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
                        }
                        disableOptions();
                        // The seconds left are added to totalScore on every skip and every
                        // finished question, because the countdown is shared.
                        totalScore = totalScore + timePerQuestion;
                        timer.cancel();
                        timeText.setText("");
                        canSkip = 0;
                        // A skip moves on at once, without the one-second delay used after an
                        // answer.
                        questionIndex = 1 + questionIndex;
                        advanceQuestion();
                        return;
                    }
                }
            }
        });
    }

    @Override
    public final void onResume()
    {
        // The first resume follows the initial load. Every later return to the screen shows the
        // paused overlay and disables the layout, so play continues only after Resume.
        if(firstResume)
        {
            firstResume = false;
        } else
        {
            transparentView.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            ViewUtils.disableViews(parentLayout);
        }
        super.onResume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Stops the timer ticks in the background. Only the Resume button clears this.
        paused = true;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // A load still running is stopped, so it shows nothing and starts no timer after this.
        loadTask.cancel(true);
        if(timer != null)
        {
            timer.cancel();
        }
    }

    final class OptionClickListener implements View.OnClickListener
    {

        private OptionClickListener()
        {
        }

        public final void onClick(View view)
        {
            // optionTexts is set to null once a question ends, so taps made during the one-second
            // delay are ignored.
            if(optionTexts != null)
            {
                String pickedImage = null;
                // Every tap on this question is counted, including wrong ones, and the count is
                // passed to the score on the correct pick.
                clickCount++;
                System.out.println("Button count = " + clickCount);
                ImageView clickedView = (ImageView)view;
                for(int j = 0; j < optionViews.length; j++)
                {
                    if(clickedView.getId() == optionViews[j].getId())
                    {
                        pickedImage = optionTexts.get(j);
                        break;
                    }
                }

                // The answer is checked against the image name of the tapped view, found through
                // its position in optionViews.
                if(pickedImage.equals(currentQuestion.imageName))
                {
                    if(soundOn)
                    {
                        soundPlayer.play(R.raw.right);
                    }
                    correctCount++;
                    clickedView.setBackgroundResource(R.drawable.right_answer_box);
                    clickedView.setEnabled(false);
                    // correctCount starts at 0 for each question, so only the first correct tap
                    // logs the answer and schedules the next question.
                    if(correctCount == 1)
                    {
                        // The log entry has the form word|translation|imageName|true|category, and
                        // it is inserted at the question's own index.
                        answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|true|" + currentQuestion.category);
                        ViewUtils.disableViews(parentLayout);
                        optionTexts = null;
                        questionIndex++;
                        totalScore = totalScore + timePerQuestion;
                        timer.cancel();
                        quizScore.addScore(clickCount);
                        (new Handler()).postDelayed(new Runnable() {

                            public final void run()
                            {
                                advanceQuestion();
                            }
                        }, 1000L);
                    }
                    return;
                }
                // Only taps on enabled views are counted, because a view is disabled once it has
                // been marked.
                if(clickedView.isEnabled())
                {
                    wrongAttempts++;
                    consecutiveWrong++;
                }
                clickedView.setBackgroundResource(R.drawable.wrong_answer_box);
                clickedView.setEnabled(false);
                wrongAttemptsText.setText("" + wrongAttempts);
                if(soundOn)
                {
                    soundPlayer.play(R.raw.wrong);
                }
                // Three wrong picks end the current question.
                if(consecutiveWrong == 3)
                {
                    // After three misses among four options, only the correct picture is left. The
                    // question is logged as missed and the game moves on after the same one-second
                    // delay.
                    answerLog.add(questionIndex, currentQuestion.word + "|" + currentQuestion.translation + "|" + currentQuestion.imageName + "|false|" + currentQuestion.category);
                    ViewUtils.disableViews(parentLayout);
                    questionIndex++;
                    optionTexts = null;
                    totalScore = totalScore + timePerQuestion;
                    timer.cancel();
                    (new Handler()).postDelayed(new Runnable() {

                        public final void run()
                        {
                            advanceQuestion();
                        }
                    }, 1000L);
                }
            }
        }
    }

    final class LoadQuestionsTask extends AsyncTask
    {

        /**
         * This counts null entries met while attaching options. Any value above zero makes
         * onPostExecute stop before the first question.
         */
        int missingCount = 0;

        public LoadQuestionsTask()
        {
        }

        private Void loadQuestions()
        {
            try
            {
                // Only game 13 loads questions here. For any other game the list stays empty, and
                // onPostExecute goes straight to the score card.
                if(gameId == 13)
                {
                    int i = 0;
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    GameUtils.init(activity);
                    questions = GameUtils.getImageQuestions(lowerLimit, upperLimit, totalQuestions, categoriesBuffer);
                    // On a null entry, i does not advance, so the same index is tried again until
                    // missingCount reaches 20. A list shorter than totalQuestions makes get throw,
                    // and the catch below ends the loop.
                    while(i < totalQuestions)
                    {
                        if(questions.get(i) != null)
                        {
                            GameUtils.init(activity);
                            // Each loaded question gets its distractor images here, so
                            // advanceQuestion can shuffle them with the correct one.
                            questions.get(i).options = GameUtils.getOptionImages(lowerLimit, upperLimit, questions.get(i).id, activity);
                            System.out.println("Size of questions arraylist1  " + questions.size());
                            i++;
                            continue;
                        }
                        missingCount++;
                        if(missingCount == 20)
                        {
                            return null;
                        }
                    }
                    return null;
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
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
            progressDialog.dismiss();
            paused = false;
            // The question count is trimmed to what was loaded. For example, 18 loaded questions
            // make totalQuestions 18, which later triggers the shortage alert.
            if(totalQuestions > questions.size())
            {
                totalQuestions = questions.size();
            }
            // After missing entries, only the alert is shown, and the overlay stays up with no
            // question started.
            if(missingCount > 0)
            {
                ViewUtils.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
                return;
            }
            transparentView.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            System.out.println("Size of questions arraylist" + questions.size());
            // With zero questions loaded, totalQuestions is now 0, so this call opens the score
            // card at once.
            advanceQuestion();
        }

        @Override
        protected final void onPreExecute()
        {
            progressDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            // The back key cancels the dialog, which runs the cancel listener set in
            // onActivityCreated. Taps outside the dialog do nothing.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The overlay blocks the screen while loading, and onPostExecute hides it on success.
            transparentView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    // Wrong picks on the current question.
    private static int consecutiveWrong;
    private Button skipButton;
    private Button pauseButton;
    private Button resumeButton;
    private Button soundButton;
    private Question currentQuestion;
    private ArrayList<Question> questions;
    private ProgressDialog progressDialog;
    private ActionBarHomeActivity homeActivity;
    Activity activity;
    HashMap<String, String> labels;
    private ArrayList<String> optionTexts;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<String> selectedCategories;
    private StringBuffer categoriesBuffer;
    private SharedPreferences prefs;
    private ScoreTracker quizScore;
    private SoundPlayer soundPlayer;
    private ImageView transparentView;
    private String voicePath;
    private ArrayList<String> answerLog;
    private ImageView optionViews[];
    LinearLayout parentLayout;
    private TextView timeText;
    private TextView scoreText;
    private TextView wrongAttemptsText;
    private TextView pausedText;
    private TextView questionText;
    Timer timer;
    public boolean finished = false;
    /**
     * This is 1 once a picture of the current question has loaded. Resume and the two-second check
     * use it to decide whether play may go on.
     */
    int optionsActive = 1;
    private int canSkip = 1;
    private int totalQuestions = 0;
    private int level = 0;
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * These are the seconds left for the whole game. They are set to 100 on creation and count
     * down only while the game is not paused.
     */
    private int timePerQuestion = 1;
    /**
     * This is the index of the question on screen. It is also the insertion index into answerLog,
     * so it must not run ahead of the log's size.
     */
    private int questionIndex = 0;
    private int correctCount = -1;
    private int wrongAttempts = 0;
    private int totalScore = 0;
    private int gameId = 0;
    private int clickCount = 0;
    boolean paused = false;
    private boolean firstResume = true;
    private boolean soundOn = true;
    private LoadQuestionsTask loadTask = null;
    /**
     * This blocks repeated skip taps until enableOptions re-arms it for the next question.
     */
    boolean skipEnabled = true;
    private boolean scoreCardLaunched = false;
    boolean errorDialogShown = false;
    private int initialQuestionCount = 0;
    private boolean timedOut = false;
    boolean retryRequested = false;

}
