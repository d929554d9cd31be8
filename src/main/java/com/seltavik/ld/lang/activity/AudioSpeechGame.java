/*
 * Runs a speaking quiz screen. A background task loads audio questions for the chosen level and
 * categories, and each word is then shown in turn with a per-second timer. Tapping the microphone
 * starts Android speech recognition in the target language, and the top result is compared with
 * the word, ignoring case. Each answer or skip records a "word|translation|true/false" entry, adds
 * to the score and total time, and advances currentIndex through showNextQuestion; the last step
 * opens the score card. Three static flags, recognizerBusy, listeningActive and
 * micPermissionGranted, coordinate the recognizer callbacks with the pause, resume and permission
 * handling.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.ScoreCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AudioSpeechGame extends ActionBarHomeActivity implements RecognitionListener {

    public boolean isSpeaking = false;
    ScrollView answerScroller;
    private TextView timeText, scoreText, wrongAttemptsText, pausedText,
            questionText, yourAnswerText;
    TextView answerText;
    private Button skipButton, pauseButton, resumeButton, soundButton;
    private ImageView transparentOverlay, wrongAttemptImage, trophyImage,
            insideImage, outsideImage;
    /**
     * questionCount is the number of questions to play and can shrink to the number actually
     * loaded, while initialQuestionCount keeps the requested count. currentIndex is both the
     * position in questions and the insert position in answerDetails. questionElapsed counts timer
     * ticks for the current question and starts at 1. lowerLimit and upperLimit come from level
     * and are passed to the question loader.
     */
    private int questionCount = 0, level = 0, lowerLimit = 0, upperLimit = 0,
            questionElapsed = 1, currentIndex = 0, lastAnswerIndex = -1,
            wrongAttempts = 0, totalTime = 0,
            selectedGame = 0;
    private Animation blinkAnimation = null;
    private Intent recognizerIntent = null;
    private Timer questionTimer;
    private SoundPlayer soundPlayer;
    private ProgressDialog loadingDialog;
    /**
     * questionPaused makes the timer task skip its ticks. firstResume lets the first onResume
     * after onCreate pass without showing the paused overlay. scoreCardOpened makes sure the score
     * card is started at most once.
     */
    private boolean questionPaused = false, firstResume = true,
            soundOn = true, scoreCardOpened = false;
    private ArrayList<String> answerDetails;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<String> selectedCategories;
    /**
     * Built once in onCreate as a quoted, comma-separated category list and handed to
     * GameUtils.getAudioQuestions by the loading task.
     */
    private StringBuffer selectedCategoriesText;
    private LoadQuestionsTask loadTask = null;
    private Question currentQuestion;
    private ArrayList<Question> questions;
    /**
     * Static, and reassigned from getLabels on every onCreate; all dialogs, toasts and hints read
     * their text from it by key.
     */
    private static HashMap<String, String> languageStrings;
    private ScoreCounter scoreTracker;


    /**
     * Set when listening is started or the microphone permission is granted, and cleared by
     * onReadyForSpeech, onBeginningOfSpeech, onResults and onError. onPause and onResume read it
     * to tell a pause caused by the recognizer or the permission dialog from a pause by the
     * player.
     */
    private static boolean recognizerBusy = false;
    /**
     * Toggle state for the microphone button: true while a listening session started by
     * toggleSpeechInput is in progress. Pause, skip, errors and each new question set it back to
     * false.
     */
    private static boolean listeningActive = false;
    /**
     * Static, so once the permission is granted in this process, later games skip the request and
     * go straight to listening.
     */
    private static boolean micPermissionGranted = false;
    SpeechRecognizer speechRecognizer = null;
    /**
     * Incremented on each correct answer and passed to scoreTracker.addCorrect, which takes the
     * streak into account when scoring.
     */
    private int correctStreak = 0;
    /**
     * Both strings are filled in onCreate by replacing the '@' placeholder in label texts. The
     * message is shown when recognition reports a network error.
     */
    private String voiceMatchTag = null;
    private String voiceMatchMessage = null;
    private int initialQuestionCount = 0;

    /**
     * Speech has started, so the timer must run and the recognizer is no longer in its start-up
     * phase.
     */
    public void onBeginningOfSpeech() {

        questionPaused = false;
        recognizerBusy = false;
    }

    public void onEndOfSpeech() {

    }

    public void onEvent(int eventType, Bundle params) {

    }

    public void onPartialResults(Bundle partialResults) {

    }

    /**
     * The recognizer is listening, so later lifecycle pauses are treated as player pauses again.
     */
    public void onReadyForSpeech(Bundle params) {

        recognizerBusy = false;
    }

    public void onRmsChanged(float rmsdB) {

    }

    /**
     * Takes the top recognition hypothesis and compares it with currentQuestion.word, ignoring
     * case. For example, the word "Hund" and a heard "hund" count as correct. Either branch plays
     * a sound if enabled, records the entry, adds the elapsed time, stops the timer, updates the
     * score, and colours the answer box. After 500 ms it restores the box and calls
     * showNextQuestion.
     */
    public void onResults(Bundle args) {

        ArrayList<String> resultsFromSpeechMatches = args
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        recognizerBusy = false;
        insideImage.clearAnimation();
        // Only the first, highest-ranked result is judged; other alternatives are ignored.
        String currentAnswer = resultsFromSpeechMatches.get(0);
        // Skip is disabled during the 500 ms delay. Otherwise a skip would add a second entry and
        // advance currentIndex a second time for the same question. showNextQuestion enables it
        // again.
        skipButton.setEnabled(false);
        skipButton.setClickable(false);
        answerText.setText(currentAnswer);
        if (currentAnswer.equalsIgnoreCase(currentQuestion.word)) {

            if (soundOn)
                soundPlayer.play(R.raw.right);
            // Each entry is "word|translation|true" or "false" at the question's index, which is the
            // format passed to the score card as "details".
            answerDetails.add(
                    currentIndex,
                    currentQuestion.word + "|" + currentQuestion.translation
                            + "|" + "true");
            currentIndex++;
            // questionElapsed is one more than the last number shown. After ticks showing 1, 2 and
            // 3 it holds 4, and 4 is added here.
            totalTime += questionElapsed;
            // The timer belongs to this question only; showNextQuestion creates a fresh one for
            // the next.
            questionTimer.cancel();
            timeText.setText("");
            correctStreak++;
            scoreTracker.addCorrect(correctStreak);
            scoreText.setText("" + Math.round(scoreTracker.score));
            answerScroller
                    .setBackgroundResource(R.drawable.speech_correct_answer);
            answerText.setTextColor(getResources().getColor(R.color.white));
            // The Handler is created on the main thread, so the delayed runnable runs there and
            // may touch the views.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {

                    answerText.setText("");
                    answerScroller
                            .setBackgroundResource(R.drawable.speech_answer_border);
                    showNextQuestion();
                }
            }, 500);

        } else {

            // A wrong answer counts as a wrong attempt and is scored with addWrong. A skip does
            // neither.
            wrongAttempts++;
            wrongAttemptsText.setText("" + wrongAttempts);
            answerDetails.add(
                    currentIndex,
                    currentQuestion.word + "|" + currentQuestion.translation
                            + "|" + "false");
            if (soundOn)
                soundPlayer.play(R.raw.wrong);
            currentIndex++;
            totalTime += questionElapsed;
            questionTimer.cancel();
            timeText.setText("");
            scoreTracker.addWrong();
            scoreText.setText("" + Math.round(scoreTracker.score));
            answerScroller
                    .setBackgroundResource(R.drawable.speech_wrong_border);
            answerText.setTextColor(getResources().getColor(R.color.white));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {

                    answerText.setText("");
                    answerScroller
                            .setBackgroundResource(R.drawable.speech_answer_border);
                    showNextQuestion();
                }
            }, 500);

        }

    }

    /**
     * Request code 503 is the one both permission requests in this class use; other codes go only
     * to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {

        super.onRequestPermissionsResult(requestCode, perms, results);
        if (requestCode == 503) {
            // The hint toast appears only the first time the static flag is set in this process.
            // Denial ends the game, since it cannot be played without recording.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                if (!micPermissionGranted) {
                    Toast toast = Toast.makeText(this, languageStrings.get("lblClickMikemsg"),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 110);
                    toast.show();

                }
                micPermissionGranted = true;
                // Set so that the onResume following the closed permission dialog clears the flag
                // instead of showing the paused overlay.
                AudioSpeechGame.recognizerBusy = true;
            } else {
                Toast toast = Toast.makeText(this, languageStrings.get("lblRecordPermissionMessage"),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                this.finish();
            }
        }
    }

    /**
     * Sets up the screen in a fixed order. Labels are loaded before any view text is set.
     * Categories, counts and limits are computed before LoadQuestionsTask starts, because the task
     * reads those fields.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the app state reads 0, the app is restarted and this screen ends. The return keeps
        // the rest of setup from running, which leaves the timer, task and recognizer null.
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(AudioSpeechGame.this);
            finish();
            return;
        }
        this.prefs = getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        setContentView(R.layout.activity_audio_speech_game);
        // Labels must be loaded before setupToolbar and the setLabel calls below, since those read
        // from this map.
        languageStrings = getLabels();
        initBaseLayout();
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(languageStrings.get("lblPronounceGameText"), toolbar);
        this.questionText = (TextView) findViewById(R.id.tv_question);
        this.wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
        this.wrongAttemptsText.setText("" + this.wrongAttempts);
        this.timeText = (TextView) findViewById(R.id.tv_time);
        this.scoreText = (TextView) findViewById(R.id.tv_score);
        this.skipButton = (Button) findViewById(R.id.btn_skip);
        this.soundButton = (Button) findViewById(R.id.btn_sound_on);
        this.pauseButton = (Button) findViewById(R.id.btn_pause);
        this.transparentOverlay = (ImageView) findViewById(R.id.iv_transparent);
        this.pausedText = (TextView) findViewById(R.id.tv_paused);
        this.resumeButton = (Button) findViewById(R.id.btn_resume);
        this.yourAnswerText = (TextView) findViewById(R.id.txt_answer);
        this.answerText = (TextView) findViewById(R.id.edit_txt_answer);
        this.answerScroller = (ScrollView) findViewById(R.id.scroller_speech_answer);
        this.wrongAttemptImage = (ImageView) findViewById(R.id.img_wrong_atempt);
        this.trophyImage = (ImageView) findViewById(R.id.img_time);
        this.trophyImage = (ImageView) findViewById(R.id.img_trophy);
        this.insideImage = (ImageView) findViewById(R.id.inside_imageview);
        this.outsideImage = (ImageView) findViewById(R.id.outside_imageview);
        answerText.setHint(languageStrings.get("lblAnswerText"));
        yourAnswerText.setText(languageStrings.get("lblYourAnswerText"));
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);
        setLabel(this, this.resumeButton,
                languageStrings.get("lblResume"));
        setLabel(this, this.pausedText,
                languageStrings.get("lblGamePaused"));
        this.selectedCategories = new ArrayList();
        GameUtils.init(this);
        this.selectedCategories = GameUtils.getSelectedCategories();
        this.selectedCategoriesText = new StringBuffer();
        // For example, categories ["Animals", "numbers", "Food"] produce 'ANIMALS','FOOD'. An
        // empty or all-"numbers" selection gives an empty buffer.
        int index = 0;
        while (index < this.selectedCategories.size()) {

            // Quoted, comma-separated list of categories, skipping "numbers"
            if (!this.selectedCategories.get(index).toLowerCase().equalsIgnoreCase("numbers")) {
                if (this.selectedCategoriesText.length() == 0) {
                    this.selectedCategoriesText.append("\'" + this.selectedCategories.get(index).toUpperCase(Locale.ENGLISH) + "\'");

                } else {
                    this.selectedCategoriesText.append(",\'" + this.selectedCategories.get(index).toUpperCase(Locale.ENGLISH) + "\'");

                }
            }

            ++index;
        }
        System.out.println("selected categories: = " + this.selectedCategoriesText);
        // The count, level and game come from the launching intent, with resource defaults when an
        // extra is absent.
        this.questionCount = this.getIntent().getIntExtra("totalQuestions", this.getResources().getInteger(R.integer.default_questions));
        // Kept apart because questionCount may be lowered to the loaded size. The score card and
        // the shortfall check need the requested value.
        this.initialQuestionCount = this.questionCount;
        this.level = this.getIntent().getIntExtra("level", this.getResources().getInteger(R.integer.default_level));
        this.selectedGame = this.getIntent().getIntExtra("selGame", 0);

        // Level 1 uses the easy limits and level 2 the hard ones. The no-level value gives 0 and
        // 0, and any other level falls back to the easy limits.
        switch (this.level) {
            case 1:
                this.lowerLimit = this.getResources().getInteger(R.integer.easy_lower_limit);
                this.upperLimit = this.getResources().getInteger(R.integer.easy_upper_limit);
                break;
            case 2:
                this.lowerLimit = this.getResources().getInteger(R.integer.hard_lower_limit);
                this.upperLimit = this.getResources().getInteger(R.integer.hard_upper_limit);

                break;
            default:
                if (this.level == this.getResources().getInteger(R.integer.no_level_selected)) {
                    this.lowerLimit = 0;
                    this.upperLimit = 0;
                } else {
                    this.lowerLimit = this.getResources().getInteger(R.integer.easy_lower_limit);
                    this.upperLimit = this.getResources().getInteger(R.integer.easy_upper_limit);
                }
        }


        this.voiceMatchTag = languageStrings.get("lblAccessWithVoiceMatchTag").replace("@", "Voice Match");
        this.voiceMatchMessage = languageStrings.get("lblAccessWithVoiceMatchMsg").replace("@", "'" + this.voiceMatchTag + "'");
        System.out.println("errorNetworkMsg : " + this.voiceMatchMessage);
        this.questions = new ArrayList();
        this.scoreTracker = new ScoreCounter();
        this.scoreText.setText("0");
        this.answerDetails = new ArrayList();
        this.soundPlayer = new SoundPlayer(this);
        // AsyncTask.execute runs onPreExecute synchronously on this thread, so loadingDialog
        // exists by the time the next statement attaches its cancel listener.
        this.loadTask = new LoadQuestionsTask();
        this.loadTask.execute();
        // Backing out of the loading dialog stops the load and leaves the screen.
        this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {

                AudioSpeechGame.this.loadTask.cancel(true);
                AudioSpeechGame.this.finish();
            }
        });
        // Recognition callbacks such as onResults and onError arrive at this activity.
        this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        this.speechRecognizer.setRecognitionListener(this);

        // The stored sound preference is the default. A launch from the score card overrides it
        // with the intent extra, and the preference flag is reset at once so only that single
        // launch uses it.
        if (this.prefs.getBoolean("sp_set_game_sound", true)) {
            this.soundOn = true;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            this.soundOn = false;
            this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        if (this.prefs.getBoolean("activity_call_by_scorecard", false)) {
            this.prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();

            if (this.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                this.soundOn = true;
                this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                this.soundOn = false;
                this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // Toggling only changes soundOn for this session; the preference is not written. The value
        // is passed on to the score card.
        this.soundButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                if (AudioSpeechGame.this.soundOn) {
                    AudioSpeechGame.this.soundOn = false;
                    AudioSpeechGame.this.soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    AudioSpeechGame.this.soundOn = true;
                    AudioSpeechGame.this.soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        // questionPaused makes the running timer task skip its ticks, and any listening session is
        // cancelled.
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                AudioSpeechGame.this.questionPaused = true;
                AudioSpeechGame.this.transparentOverlay.setVisibility(View.VISIBLE);
                AudioSpeechGame.this.pausedText.setVisibility(View.VISIBLE);
                AudioSpeechGame.this.resumeButton.setVisibility(View.VISIBLE);
                AudioSpeechGame.listeningActive = false;
                AudioSpeechGame.this.insideImage.clearAnimation();
                AudioSpeechGame.this.speechRecognizer.cancel();
            }
        });
        // Resuming only hides the overlay and unfreezes the timer; the player must tap the
        // microphone again to listen.
        this.resumeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                AudioSpeechGame.this.transparentOverlay.setVisibility(View.INVISIBLE);
                AudioSpeechGame.this.pausedText.setVisibility(View.INVISIBLE);
                AudioSpeechGame.this.resumeButton.setVisibility(View.INVISIBLE);
                AudioSpeechGame.this.questionPaused = false;
                AudioSpeechGame.this.answerText.setText("");
            }
        });
        // A skip records the question as not answered ("false") and adds its time, but changes
        // neither wrongAttempts nor the score.
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                AudioSpeechGame.listeningActive = false;
                AudioSpeechGame.this.answerDetails.add(AudioSpeechGame.this.currentIndex, AudioSpeechGame.this.currentQuestion.word + "|" + AudioSpeechGame.this.currentQuestion.translation + "|" + "false");
                AudioSpeechGame.this.totalTime = AudioSpeechGame.this.totalTime + AudioSpeechGame.this.questionElapsed;
                AudioSpeechGame.this.questionTimer.cancel();
                AudioSpeechGame.this.timeText.setText("");
                AudioSpeechGame.this.speechRecognizer.cancel();
                AudioSpeechGame.this.insideImage.clearAnimation();
                ++AudioSpeechGame.this.currentIndex;
                AudioSpeechGame.this.answerText.setHint(AudioSpeechGame.languageStrings.get("lblAnswerText"));
                AudioSpeechGame.this.answerText.setText("");
                AudioSpeechGame.this.showNextQuestion();
            }
        });

        // The microphone tap needs a network connection first. Without the permission granted in
        // this process, it asks for it instead of listening.
        this.outsideImage.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                if (ViewUtils.isNetworkAvailable(AudioSpeechGame.this)) {
                    if (micPermissionGranted) {
                        AudioSpeechGame.this.toggleSpeechInput();
                    } else {
                        ActivityCompat.requestPermissions(AudioSpeechGame.this, new String[]{"android.permission.RECORD_AUDIO"}, 503);
                    }
                } else {
                    Toast errorToast = Toast.makeText(getApplicationContext(), AudioSpeechGame.languageStrings.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    errorToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    errorToast.show();
                }
            }
        });
    }


    /**
     * The first tap builds a free-form recognition intent for the stored target language and
     * starts listening with a blinking microphone. The next tap cancels the session and clears the
     * answer box. The intent is kept in recognizerIntent so onError can restart listening with it.
     */
    private void toggleSpeechInput() {

        if (!listeningActive) {
            listeningActive = true;
            GameUtils.init(getApplicationContext());
            // The target language id comes from preferences, defaulting to 0, and GameUtils maps
            // it to the code the recognizer expects.
            final String langCode = GameUtils.getLanguageCode(this.prefs.getInt("target_language_id", 0) );
            System.out.println("lang code : " + langCode);
            recognizerIntent   = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langCode);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 60000);
            try {

                // Set before listening starts, so a lifecycle pause before onReadyForSpeech is not
                // treated as a player pause.
                recognizerBusy = true;
                Toast toast = Toast.makeText(this, languageStrings.get("lblSpeakNowMsg"),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 110);
                toast.show();

                blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.blink);
                answerText.setHint(languageStrings.get("lblAnswerText"));
                answerText.setText("");
                speechRecognizer.startListening(recognizerIntent);
                insideImage.startAnimation(blinkAnimation);
            } catch (ActivityNotFoundException e) {
                System.out.println("exception : " + e);
                return;
            }
        } else {
            // A second tap while listening cancels recognition; no result or score change follows.
            listeningActive = false;

            speechRecognizer.cancel();
            insideImage.clearAnimation();
            answerText.setHint(languageStrings.get("lblAnswerText"));
            answerText.setText("");
        }
    }

    public void onBufferReceived(byte[] buffer) {

    }

    /**
     * Transient errors restart listening with the same intent: network timeout, audio, client, no
     * match, server, permissions and unknown codes. A network error, a speech timeout and a busy
     * recognizer end the session instead. error_msg is only printed, except on speech timeout,
     * where it is shown in the answer box.
     */
    public void onError(int errorCode) {


        String error_msg = "";

        switch (errorCode) {

            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                error_msg = "Network timeout";
                // recognizerIntent is the one built by the last toggleSpeechInput call.
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                error_msg = languageStrings.get("msgInternetErrorAlert");
                if (listeningActive) {
                    listeningActive = false;

                    insideImage.clearAnimation();
                    // The timer is frozen while the dialog is shown. The dialog cannot be
                    // dismissed without a button, and both buttons finish the game.
                    questionPaused = true;
                    new AlertDialog.Builder(this)
                            .setMessage(this.voiceMatchMessage + "\nGoogle > Search,Assistant & Voice > Voice > Voice Match")
                            .setPositiveButton(languageStrings.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    Intent intent =
                                            new Intent(Settings.ACTION_SEARCH_SETTINGS);
                                    AudioSpeechGame.this.startActivity(intent);
                                    AudioSpeechGame.this.finish();
                                }
                            }).setNegativeButton(languageStrings.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            AudioSpeechGame.this.finish();
                        }
                    }).setCancelable(false).show();
                }
                break;
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_CLIENT:
                error_msg = languageStrings.get("msgError");
                speechRecognizer.startListening(recognizerIntent);
                break;

            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                error_msg = languageStrings.get("lblNoVoiceInPut");
                if (listeningActive) {
                    listeningActive = false;

                    // The no-voice message is shown in the answer box, and the player must tap the
                    // microphone again.
                    answerText.setText(error_msg);
                    insideImage.clearAnimation();
                    speechRecognizer.cancel();

                }
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                error_msg = languageStrings.get("lblNoMatchMsg");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                error_msg = languageStrings.get("lblAlreadyBusy");
                if (listeningActive) {
                    listeningActive = false;
                    insideImage.clearAnimation();
                    speechRecognizer.cancel();

                }
                break;
            case SpeechRecognizer.ERROR_SERVER:
                error_msg = "error from server";
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                error_msg = "Insufficient permissions";
                speechRecognizer.startListening(recognizerIntent);
                break;
            default:
                error_msg = "Didn't understand, please try again.";
                speechRecognizer.startListening(recognizerIntent);
                break;
        }
        // Every error path clears the busy flag, whichever branch ran; a pause set by the player or
        // by the network branch stays.
        recognizerBusy = false;
        System.out.println("error msg" + error_msg);

    }

    /**
     * While the recognizer or permission dialog has taken focus (recognizerBusy), the game keeps
     * running. Any other pause freezes the timer and stops listening.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (recognizerBusy) {

            questionPaused = false;

        } else {
            questionPaused = true;
            speechRecognizer.cancel();
            listeningActive = false;
            insideImage.clearAnimation();
        }

    }

    /**
     * The first resume right after onCreate does nothing. A later resume after a player-caused
     * pause shows the paused overlay, and the Resume button is needed. A resume after a
     * recognizer-caused pause only clears the flag.
     */
    public void onResume() {

        if (this.firstResume) {
            this.firstResume = false;
        } else if (!recognizerBusy) {
            this.transparentOverlay.setVisibility(View.VISIBLE);
            this.pausedText.setVisibility(View.VISIBLE);
            this.resumeButton.setVisibility(View.VISIBLE);
            this.questionPaused = true;
        } else {
            recognizerBusy = false;
        }
        super.onResume();
    }

    /**
     * Asks before leaving. "Yes" ends the game without a score card, and "No" closes the dialog.
     * The question timer is not paused meanwhile.
     */
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setMessage(languageStrings.get("msgExit"))
                .setPositiveButton(
                        languageStrings.get("lblYesAlert"),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {

                                dialogInterface.cancel();
                                AudioSpeechGame.this.finish();
                            }
                        })
                .setNegativeButton(
                        languageStrings.get("lblNoAlert"),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {

                                dialogInterface.cancel();
                            }
                        }).setCancelable(false).show();

    }

    /**
     * doInBackground runs loadQuestions on a worker thread. onPreExecute and onPostExecute run on
     * the main thread and manage the loading dialog and the overlay.
     */
    final class LoadQuestionsTask extends AsyncTask {

        int loadCount = 0;

        public LoadQuestionsTask() {
        }

        /**
         * Reads the limits, count and category text fixed in onCreate. Any exception is printed,
         * and questions then keeps the empty list set in onCreate.
         */
        private Void loadQuestions() {
            try {

                System.out.println("lower Limit " + lowerLimit);
                System.out.println("Upper Limit " + upperLimit);
                GameUtils.init(AudioSpeechGame.this);
                AudioSpeechGame.this.questions = GameUtils.getAudioQuestions(AudioSpeechGame.this.lowerLimit, AudioSpeechGame.this.upperLimit, AudioSpeechGame.this, AudioSpeechGame.this.questionCount, AudioSpeechGame.this.selectedCategoriesText);
                System.out.println("question array list size : " + AudioSpeechGame.this.questions.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Clamps questionCount to the loaded size. For example, 10 requested and 7 loaded gives 7,
         * and the game ends after seven questions with the shortfall dialog. With none loaded,
         * showNextQuestion goes straight to the end path.
         */
        protected final void onPostExecute(Object result) {
            AudioSpeechGame.this.loadingDialog.dismiss();
            if (AudioSpeechGame.this.questionCount > AudioSpeechGame.this.questions.size()) {
                AudioSpeechGame.this.questionCount = AudioSpeechGame.this.questions.size();
            }
            // The microphone permission is requested once loading finishes, but only if it has not
            // been granted yet in this process.
            if (!micPermissionGranted) {
                questionPaused = true;
                ActivityCompat.requestPermissions(AudioSpeechGame.this, new String[]{"android.permission.RECORD_AUDIO"}, 503);
            }
            if(micPermissionGranted)
            {
                questionPaused = false;
            }
            AudioSpeechGame.this.transparentOverlay.setVisibility(View.INVISIBLE);
            AudioSpeechGame.this.pausedText.setVisibility(View.INVISIBLE);
            AudioSpeechGame.this.resumeButton.setVisibility(View.INVISIBLE);
            AudioSpeechGame.this.showNextQuestion();
        }

        /**
         * The dialog can be cancelled with back, which triggers the cancel listener from onCreate,
         * but not by touching outside. The overlay shown here is hidden again in onPostExecute.
         */
        protected final void onPreExecute() {
            if (AudioSpeechGame.this.getApplicationContext() != null) {
                AudioSpeechGame.this.loadingDialog = ProgressDialog.show(AudioSpeechGame.this, null, AudioSpeechGame.languageStrings.get("msgDataLoading"), true);
                AudioSpeechGame.this.loadingDialog.setCancelable(true);
                AudioSpeechGame.this.loadingDialog.setCanceledOnTouchOutside(false);
            }
            AudioSpeechGame.this.transparentOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected final Object doInBackground(Object[] params) {
            return loadQuestions();
        }
    }


    /**
     * Either ends the game or shows the question at currentIndex. At the end it builds the score
     * card intent from the totals and opens it, after a notice if fewer questions were loaded than
     * requested. Otherwise it sets the question text and starts a timer ticking once per second.
     */
    final void showNextQuestion() {

        // A call still pending when the screen finishes or is gone does nothing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // questionCount may be the clamped value, so the game ends after the loaded questions even
        // if more were requested.
        if (this.currentIndex >= this.questionCount) {

            if (this.questionTimer != null) {
                this.questionTimer.cancel();
            }
            this.wrongAttemptsText.setText("" + this.wrongAttempts);
            final int finalScore = Math.round(scoreTracker.score);
            final Intent scoreCardIntent = new Intent(this,
                    AudioQuizScoreCardActivity.class);
            // The requested count, not the played count, is reported, together with the details
            // list built from the answers.
            scoreCardIntent.putExtra("totalQuestions", initialQuestionCount);
            scoreCardIntent.putExtra("level", level);
            scoreCardIntent.putExtra("totalTime", totalTime);
            scoreCardIntent.putExtra("score", (float) finalScore);
            scoreCardIntent.putExtra("praticular_game_sound_set", soundOn);
            scoreCardIntent.putExtra("wrongAttempts", wrongAttempts);
            scoreCardIntent.putExtra("details", answerDetails);
            scoreCardIntent.putExtra("selCategory", getIntent().getIntExtra(
                    "selCategory", 0));
            scoreCardIntent.putExtra("selGame", selectedGame);

            // showNextQuestion can be reached again after the end, from tickQuestionTimer or a
            // pending delayed runnable, so this flag allows only one score card.
            if (!scoreCardOpened) {
                scoreCardOpened = true;
                // For example, 10 requested and 7 played shows the insufficient-questions notice,
                // and its OK button opens the score card.
                if (questionCount < initialQuestionCount) {
                    new AlertDialog.Builder(this)
                            .setMessage(languageStrings.get("msgInsufficientQuestionInGame"))
                            .setPositiveButton(languageStrings.get("lblOkAlert"),
                                    new DialogInterface.OnClickListener() {
                                        public final void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {

                                            dialogInterface.cancel();
                                            AudioSpeechGame.this
                                                    .startActivity(scoreCardIntent);
                                            AudioSpeechGame.this.finish();
                                        }
                                    }).setCancelable(false)
                            .show();
                } else {
                    this.startActivity(scoreCardIntent);
                    this.finish();
                }
            }

        } else {

            // Re-enables skip, which onResults disabled during its delay.
            skipButton.setEnabled(true);
            skipButton.setClickable(true);
            currentQuestion = questions.get(currentIndex);

            // In the label, '@' becomes the quoted word and '#' the quoted target language name.
            // The number prefix then gives "1. …." when currentIndex is 0.
            String question = languageStrings.get("lblAudioSpeechQuestionMsg");
            if (question != null)
                question = question.replace("@", "'" + ViewUtils.formatLabel(currentQuestion.word) + "'").replace("#",
                        "'" + ViewUtils.formatLabel(prefs.getString("target_language_name", "")) + "'");
            // Every new question starts unpaused, whatever pause was set before.
            if (this.questionPaused) {
                this.questionPaused = false;

            }
            String questionNumber = (this.currentIndex + 1) + ".";
            question = questionNumber + " " + question + ".";
            answerText.setHint(languageStrings.get("lblAnswerText"));
            answerText.setTextColor(getResources().getColor(R.color.black));
            this.questionText.setText(question);
            // Resets the toggle so the next microphone tap starts a new listening session.
            listeningActive = false;
            this.questionElapsed = 1;
            this.questionTimer = new Timer();

            // The timer task runs on its own thread, first after 500 ms and then every 1000 ms.
            // While paused it does nothing; otherwise it posts the tick to the main thread, since
            // views may only be changed there.
            this.questionTimer.scheduleAtFixedRate(new TimerTask() {
                public final void run() {

                    if (!AudioSpeechGame.this.questionPaused) {

                        AudioSpeechGame.this.runOnUiThread(new Runnable() {
                            public final void run() {

                                tickQuestionTimer();

                            }
                        });
                    }

                }
            }, 500, 1000);
        }
    }

    /**
     * Shows the current count and increments it while a question is active. If currentIndex has
     * already reached questionCount, it advances and calls showNextQuestion, which the
     * scoreCardOpened flag keeps to a single score card.
     */
    private void tickQuestionTimer() {
        try {
            if (this.currentIndex < this.questionCount) {
                this.timeText.setText("" + this.questionElapsed);
                ++this.questionElapsed;
            } else {
                ++this.currentIndex;
                this.showNextQuestion();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Analytics calls are wrapped so that a tracking failure cannot stop the screen from starting.
     */
    public void onStart() {
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
            AnalyticsTracker.trackScreen(" Speech Audio Quiz Sound Champ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    public void onStop() {
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * The timer thread, a load still running with its dialog, and the recognizer connection are
     * released here, since none stops by itself when the activity ends.
     */
    public void onDestroy() {

        super.onDestroy();

        // When onCreate returned early after the app-state check, the timer, task and recognizer
        // are all still null, which is why each is checked.
        if (this.questionTimer != null) {
            this.questionTimer.cancel();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadingDialog.dismiss();
        }
        if (this.speechRecognizer != null) {
            this.speechRecognizer.destroy();
        }
    }
}
