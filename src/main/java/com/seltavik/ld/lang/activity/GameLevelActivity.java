/*
 * Runs the setup screen shown before a game starts. It reads which game to run from the launching
 * intent and lets the user choose a difficulty, practice or challenge mode, a question count and
 * the active word categories, then launches the matching game activity with those choices as
 * intent extras. refreshLevelState reads the category selection from GameUtils and decides whether
 * the level controls appear or are replaced by a message; it also sets the toolbar title, so
 * onCreate calls it before setupToolbar. The start button passes through an interstitial-ad gate
 * driven by a SharedPreferences counter, and the game is launched either directly or from the ad's
 * close callback. clickLocked stops a second tap from launching twice until onResume clears it.
 */
package com.seltavik.ld.lang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.adapter.CategoryListAdapter;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.listener.CategoryCallback;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.GameUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements CategoryCallback so the category list adapter, which receives this activity, can
 * reach setSelectAllChecked and onNoResult.
 */
public class GameLevelActivity extends ActionBarHomeActivity implements CategoryCallback {
	/**
	 * Sent to the game as the "totalQuestions" extra; onCreate sets it to 5, and afterwards it
	 * follows the seek bar, where zero hides the start button.
	 */
	private int totalQuestions = 0;
	/**
	 * Sent as the "selCategory" extra; practice sets 0, challenge sets 1, and games 5, 6 and 8
	 * force it to 2 in onCreate.
	 */
	private int categoryIndex = 0;
	/**
	 * Read from the "selGame" extra; it selects the branch in refreshLevelState, startSelectedGame
	 * and both mode listeners.
	 */
	private int gameIndex = 0;
	/**
	 * Sent as the "level" extra; the easy and hard buttons set 1 and 2, while refreshLevelState
	 * and the save handler write the default_level or no_level_selected resource values.
	 */
	private int levelIndex = 1;

	private Button easyLevelButton;
	private Button hardLevelButton;
	private Button startButton;
	private Button practiceModeButton;
	private Button challengeModeButton;
	private TextView messageText;
	private TextView easyLevelText;
	private TextView hardLevelText;
	private TextView modeText;
	private SeekBar questionSeekBar;
	private TextView questionCountText;
	private TextView categoryTitleText;
	private Toolbar toolbar;
	private RelativeLayout selectCategoryLayout;
	/**
	 * Set by the first start tap and cleared only in onResume, so further taps are ignored while a
	 * launch or an ad is in progress.
	 */
	private boolean clickLocked;
	TextView chosenCategoryText;
	private ScrollView gameScrollView;
	private InterstitialAd interstitialAd;
	/**
	 * Copy of the "for_quiz_interstitial_counter" preference, read once in onCreate after it is
	 * incremented; the start handler compares this copy with 3.
	 */
	private int interstitialCounter = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Names of the selected categories in GameUtils order; refreshLevelState rebuilds the list,
	 * the save handler replaces it, and hasSelectionChanged compares against it.
	 */
	ArrayList<String> selectedCategoryNames;

	/**
	 * Bound again each time the category dialog opens, so setSelectAllChecked affects the most
	 * recently opened dialog's checkbox and needs a dialog to have been opened.
	 */
	CheckBox selectAllBox;

	ArrayList<String> categoryNames;

	private String categoryName;

	/**
	 * Title shown by setupToolbar and used in the analytics detail string; refreshLevelState and
	 * the mode buttons assign it.
	 */
	private String gameLabel;
	/**
	 * Localized texts from getLabels, looked up by key; a key with no entry yields null.
	 */
	HashMap<String, String> labels;

	// True when the given names differ from the currently selected categories
	private boolean hasSelectionChanged(ArrayList<String> names) {
		// Dereferences selectedCategoryNames, so refreshLevelState must have run first; onCreate
		// makes sure of that.
		System.out.println("size: " + selectedCategoryNames.size() + " " + names.size());
		// The check is case-insensitive and depends on order. For example, [Food, Home] against
		// [food, home] gives no mismatches and returns false, [Home, Food] gives two mismatches
		// and returns true, and a different size returns true without looping.
		if (names.size() == selectedCategoryNames.size()) {
			int mismatches = 0;
			for (int i = 0; i < names.size(); i++) {
				if (!names.get(i).equalsIgnoreCase(selectedCategoryNames.get(i))) {
					mismatches++;
				}
			}
			if (mismatches == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Recomputes selectedCategoryNames from GameUtils, then, for each supported game index,
	 * decides whether the level scroll view is shown and what levelIndex starts as. It also picks
	 * the title key that is resolved into gameLabel at the end.
	 */
	final void refreshLevelState() {
		String gameLabelKey = "";

		// Starts from an empty list on every call, so stale names from an earlier call or save
		// never remain.
		selectedCategoryNames = new ArrayList<>();
		GameUtils.init(context);
		final ArrayList<Category> categories = GameUtils
				.getCategories();

		int selCount = 0;
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).selected) {
				selCount++;
				selectedCategoryNames.add(categories.get(i).name);
			}
		}

		// Every handled case applies the same rule and differs only in its title key. Indices
		// without a case, such as 1, 2, 7 and 9, hit default and return before gameLabel is
		// assigned.
		switch (gameIndex) {

			case 0:
				// When every category is selected, the word-count check is skipped and the level
				// controls are always shown.
				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					// With a partial selection, GameUtils decides whether the chosen categories
					// give this game too few words; if so, the controls are hidden.
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						// Hiding the scroll view and storing no_level_selected replaces the level
						// choice with a message asking to change the selection.
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}
				gameLabelKey = "lblGameArmyOfCategories";
				break;
			// Same rule as case 0; only the title key differs.
			case 3:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}
				gameLabelKey = "lblGameGuessTheWord";
				break;
			case 4:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}
				gameLabelKey = "lblGameScramble";
				break;
			case 5:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					// The two statements are swapped compared with the other cases, which makes no
					// difference because neither depends on the other.
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						gameScrollView.setVisibility(View.VISIBLE);
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}

				gameLabelKey = "lblAudioGameSoundChamp";
				break;
			case 6:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}

				gameLabelKey = "lblAudioGameSoundDIce";
				break;
			case 8:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}

				gameLabelKey = "lblPronounceGameText";
				break;
			case 10:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}

				gameLabelKey = "lblVisualRoundQuiz";
				break;
			case 11:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}

				gameLabelKey = "lblIMageMatch";
				break;
			case 12:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						gameScrollView.setVisibility(View.VISIBLE);
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}

				gameLabelKey = "lblWordMatch";
				break;
			case 13:

				if (categories.size() == selCount) {
					levelIndex = getResources().getInteger(
							R.integer.default_level);
					gameScrollView.setVisibility(View.VISIBLE);
				} else {
					GameUtils.init(this);
					if (!GameUtils.isWordCountTooLow(gameIndex,
							selectedCategoryNames)) {
						levelIndex = getResources()
								.getInteger(R.integer.default_level);
						gameScrollView.setVisibility(View.VISIBLE);
					} else {
						gameScrollView.setVisibility(View.GONE);
						levelIndex = getResources().getInteger(
								R.integer.no_level_selected);
						messageText.setText(labels
								.get("msgSetNumberOfQues"));
					}
				}

				gameLabelKey = "lblGuessVisualForWord";
				break;
			// Leaves the views, levelIndex and gameLabel untouched, so on the first call gameLabel
			// stays null for setupToolbar.
			default:
				return;

		}
		// This must run after refreshLevelState picks the key, because setupToolbar in onCreate
		// uses gameLabel.
		this.gameLabel = labels.get(gameLabelKey);
	}

	/**
	 * Returns null only to satisfy the Void return type of the callback interface.
	 */
	@Override
	public Void setSelectAllChecked(boolean isChecked) {
		selectAllBox.setChecked(isChecked);
		return null;
	}

	/**
	 * Does nothing; the null return satisfies the Void type.
	 */
	@Override
	public Void onNoResult() {
		return null;
	}

	/**
	 * Maps gameIndex to the activity that runs that game. Indices 0, 1 and 2 share one target, and
	 * 7, 9 and any unknown value fall back to ScrambleActivity.
	 */
	public final void startSelectedGame() {
		Intent gameIntent;
		switch (this.gameIndex) {
			case 0:
				gameIntent = new Intent(this, WarOfWordsActivity.class);
				break;
			case 1:
				gameIntent = new Intent(this, WarOfWordsActivity.class);
				break;
			case 2:
				gameIntent = new Intent(this, WarOfWordsActivity.class);
				break;
			case 3:
				gameIntent = new Intent(this, GuessTheWordActivity.class);
				break;

			case 4:
				gameIntent = new Intent(this, ScrambleActivity.class);
				break;
			case 5:
				gameIntent = new Intent(this, AudioGameSample1.class);
				break;
			case 6:
				gameIntent = new Intent(this, AudioGameSample2.class);
				break;

			case 8:
				gameIntent = new Intent(this, AudioSpeechGame.class);
				break;

			case 10:
				gameIntent = new Intent(this, ImageGame.class);
				break;

			case 11:
				gameIntent = new Intent(this, ImageMatchGame.class);
				break;

			case 12:
				gameIntent = new Intent(this, TextMatchGame.class);
				break;

			case 13:
				gameIntent = new Intent(this, TextImagesGameActivity.class);
				break;

			default:
				gameIntent = new Intent(this, ScrambleActivity.class);
				break;
		}
		// The extras carry the mode, game, level and question count chosen on this screen; the
		// keys must match what the game activities read.
		gameIntent.putExtra("selCategory", categoryIndex);
		gameIntent.putExtra("selGame", gameIndex);
		gameIntent.putExtra("level", levelIndex);
		gameIntent.putExtra("totalQuestions", totalQuestions);

		startActivity(gameIntent);
		// Finishing removes this screen from the back stack, so leaving the game does not return
		// here.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the shared app state reads 0, the app is restarted and this activity finishes
		// before any view is set up; every later field stays null.
		ViewUtils.checkAppState();
		if (ViewUtils.appState == 0) {
			ViewUtils.restartApp(this);
			finish();
		} else {

			prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
					Context.MODE_PRIVATE);
			setContentView(R.layout.activity_game_level);

			// Labels must be loaded before the setText calls below, because each of them looks up
			// a key.
			labels = getLabels();
			initBaseLayout();

			messageText = (TextView) findViewById(R.id.tv_msg_game);

			questionCountText = (TextView) findViewById(R.id.tv_sel_questions);
			easyLevelButton = (Button) findViewById(R.id.btn_level_easy);
			hardLevelButton = (Button) findViewById(R.id.btn_level_hard);
			startButton = (Button) findViewById(R.id.btn_start);
			practiceModeButton = (Button) findViewById(R.id.btn_selecte_game);
			challengeModeButton = (Button) findViewById(R.id.btn_selecte_chanllenge);
			hardLevelText = (TextView) findViewById(R.id.tv_hard_level_txt);
			easyLevelText = (TextView) findViewById(R.id.tv_easy_level_txt);
			modeText = (TextView) findViewById(R.id.tv_mode);

			toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

			questionSeekBar = (SeekBar) findViewById(R.id.sb_no_of_questions);
			selectCategoryLayout = (RelativeLayout) findViewById(R.id.select_category);


			// Clearing the transformation method removes any all-caps transformation, so the level
			// labels appear with their own case.
			easyLevelButton.setTransformationMethod(null);
			hardLevelButton.setTransformationMethod(null);

			categoryTitleText = (TextView) findViewById(R.id.category_title);
			chosenCategoryText = (TextView) findViewById(R.id.choosed_category);
			gameScrollView = (ScrollView) findViewById(R.id.sv_game);

			messageText.setText(labels.get("lblSelectGameLevelText"));

			easyLevelText
					.setText(labels.get("lblGameBegineerLevelAplabetsCount"));
			hardLevelText
					.setText(labels.get("lblGameExpertLevelAlphabetsCount"));

			easyLevelButton.setText(labels.get("lblGameDifficultyBeginner"));
			hardLevelButton.setText(labels.get("lblGameDifficultyExpert"));

			startButton.setText(labels.get("lblGameLevelStart"));
			practiceModeButton.setText(labels.get("lblPractice"));
			challengeModeButton.setText(labels.get("lblGameCategoryChallenge"));
			modeText.setText(labels.get("lblGameMode"));
			categoryTitleText.setText(labels.get("lblSettingSelectionCategory"));

			// Practice starts highlighted in green and challenge in the plain style; the mode
			// listeners swap these two backgrounds.
			challengeModeButton.setBackgroundResource(R.drawable.roundedbutton2);
			practiceModeButton.setBackgroundResource(R.drawable.roundedbutton_green);

			GameUtils.init(this);
			// The category summary reads "all" only when GameUtils reports every category as
			// selected.
			if (GameUtils.areAllCategoriesSelected()) {
				chosenCategoryText.setText(labels.get("lblNotificationButtonAll"));
			} else {
				chosenCategoryText.setText(labels.get("lblPersonalized"));
			}

			// Count visits; an interstitial is shown from the third start on
			interstitialCounter = prefs.getInt("for_quiz_interstitial_counter",
					0);
			// The stored count goes up on every visit. For example, a stored 2 becomes 3, which is
			// enough for the start button to try an ad.
			prefsEditor = prefs.edit();
			interstitialCounter++;
			prefsEditor.putInt("for_quiz_interstitial_counter",
					interstitialCounter);
			prefsEditor.commit();
			// Reading the value back after commit gives the incremented number stored above.
			interstitialCounter = prefs.getInt("for_quiz_interstitial_counter",
					0);
			// An ad is loaded only when there is a network, so interstitialAd may stay null and
			// the start handler checks for that.
			if (ViewUtils.isNetworkAvailable(this)) {
				interstitialAd = loadInterstitialAd();
			}

			if (ViewUtils.isNetworkAvailable(this)) {
				if (interstitialAd != null) {

					// Only onAdClosed does real work: it launches the game, which is how the game
					// starts after an interstitial is shown.
					interstitialAd.setAdListener(new AdListener() {

						@Override
						public void onAdClosed() {
							super.onAdClosed();
							startSelectedGame();
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
						}

					});
				}
			}

			// Both extras default to 0 when absent, which picks the case 0 game.
			categoryIndex = getIntent().getIntExtra("selCategory", 0);
			gameIndex =  getIntent().getIntExtra("selGame", 0);

			// The default of 5 must match the initial seek bar progress and text set further down.
			totalQuestions = 5;

			// Games 5, 6 and 8 offer no mode choice, so the mode controls are hidden and
			// categoryIndex is fixed at 2.
			if (gameIndex == 5 || gameIndex == 6 || gameIndex == 8) {
				practiceModeButton.setVisibility(View.GONE);
				modeText.setVisibility(View.GONE);
				categoryIndex = 2;
				totalQuestions = 5;
				challengeModeButton.setVisibility(View.GONE);
			}

			// Games 11 and 12 use a fixed count of 5 and hide the question-count controls.
			if (gameIndex == 11 || gameIndex == 12) {
				messageText.setVisibility(View.GONE);
				questionSeekBar.setVisibility(View.GONE);
				questionCountText.setVisibility(View.GONE);
				totalQuestions = 5;
			}

			System.out.println("select game : " + gameIndex);

			// This must come after gameIndex is read from the intent and before setupToolbar,
			// which needs the gameLabel it sets.
			refreshLevelState();

			// Receives null as the title when refreshLevelState returned through its default
			// branch.
			setupToolbar(gameLabel, toolbar);

			// Besides setting levelIndex, the green background marks the chosen level; the save
			// handler later reads the hard button's background to restore levelIndex.
			easyLevelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					levelIndex = 1;
					hardLevelButton
							.setBackgroundResource(R.drawable.roundedbutton2);
					easyLevelButton
							.setBackgroundResource(R.drawable.roundedbutton_green);
				}
			});

			hardLevelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					levelIndex = 2;
					hardLevelButton
							.setBackgroundResource(R.drawable.roundedbutton_green);
					easyLevelButton
							.setBackgroundResource(R.drawable.roundedbutton2);
				}
			});

			// Practice shows the question-count controls again and sets a practice title for each
			// game; games 11 and 12 hide the controls again and reset the count to 5.
			practiceModeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryIndex = 0;
					messageText.setVisibility(View.VISIBLE);
					challengeModeButton
							.setBackgroundResource(R.drawable.roundedbutton2);
					practiceModeButton
							.setBackgroundResource(R.drawable.roundedbutton_green);
					questionCountText.setVisibility(View.VISIBLE);
					questionSeekBar.setVisibility(View.VISIBLE);
					switch (gameIndex) {

						case 0:
							gameLabel = labels.get("lblGameArmyOfCategories");
							setupToolbar(gameLabel, toolbar);
							break;
						case 3:
							gameLabel = labels.get("lblGameGuessTheWord");
							setupToolbar(gameLabel, toolbar);
							break;
						case 4:
							gameLabel = labels.get("lblGameScramble");
							setupToolbar(gameLabel, toolbar);
							break;
						case 10:
							gameLabel = labels.get("lblVisualRoundQuiz");
							setupToolbar(gameLabel, toolbar);
							break;
						case 11:
							gameLabel = labels.get("lblIMageMatch");
							messageText.setVisibility(View.GONE);
							questionSeekBar.setVisibility(View.GONE);
							questionCountText.setVisibility(View.GONE);
							totalQuestions = 5;
							setupToolbar(gameLabel, toolbar);
							break;
						case 12:
							gameLabel = labels.get("lblWordMatch");
							messageText.setVisibility(View.GONE);
							questionSeekBar.setVisibility(View.GONE);
							questionCountText.setVisibility(View.GONE);
							totalQuestions = 5;
							setupToolbar(gameLabel, toolbar);
							break;
						case 13:
							gameLabel = labels.get("lblGuessVisualForWord");
							setupToolbar(gameLabel, toolbar);
							break;
						// Games without a case keep the current gameLabel and only refresh the
						// toolbar.
						default:
							setupToolbar(gameLabel, toolbar);
							break;
					}
				}
			});

			// Challenge hides the count controls but does not change totalQuestions, so the last
			// seek bar value is still sent. Only games 0, 3 and 4 have distinct challenge titles;
			// the others reuse their practice titles.
			challengeModeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryIndex = 1;
					messageText.setVisibility(View.GONE);
					questionCountText.setVisibility(View.GONE);
					questionSeekBar.setVisibility(View.GONE);
					practiceModeButton
							.setBackgroundResource(R.drawable.roundedbutton2);
					challengeModeButton
							.setBackgroundResource(R.drawable.roundedbutton_green);

					switch (gameIndex) {

						case 0:
							gameLabel = labels
									.get("lblChallengeArmyOfCategories");
							setupToolbar(gameLabel, toolbar);
							break;
						case 3:
							gameLabel = labels.get("lblChallengeGuessTheWord");
							setupToolbar(gameLabel, toolbar);
							break;
						case 4:
							gameLabel = labels.get("lblChallengeScramble");
							setupToolbar(gameLabel, toolbar);
							break;
						case 10:
							gameLabel = labels.get("lblVisualRoundQuiz");
							setupToolbar(gameLabel, toolbar);
							break;
						case 11:
							gameLabel = labels.get("lblIMageMatch");
							totalQuestions = 5;
							setupToolbar(gameLabel, toolbar);
							break;
						case 12:
							gameLabel = labels.get("lblWordMatch");
							totalQuestions = 5;
							setupToolbar(gameLabel, toolbar);
							break;

						case 13:
							gameLabel = labels.get("lblGuessVisualForWord");
							setupToolbar(gameLabel, toolbar);
							break;
						default:
							setupToolbar(gameLabel, toolbar);
							break;
					}
				}
			});

			// Written by hand because the seek bar listener is not attached yet.
			questionCountText.setText(labels
					.get("lblGameLevelNoOfWordsSelected") + ":- " + totalQuestions);
			// Called before setOnSeekBarChangeListener, so no progress callback runs for this
			// value.
			questionSeekBar.setProgress(totalQuestions);

			questionSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
													  int progress, boolean fromUser) {
							// The seek bar value is used directly as the question count; zero
							// makes the start button invisible while keeping its layout space.
							totalQuestions = progress;
							if (totalQuestions == 0) {
								startButton.setVisibility(View.INVISIBLE);
							} else {
								startButton.setVisibility(View.VISIBLE);
							}
							questionCountText.setText(labels
									.get("lblGameLevelNoOfWordsSelected")
									+ ":- "
									+ totalQuestions);
						}
					});

			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Locks before anything else so a fast double tap cannot start two launches.
					if (!clickLocked) {
						clickLocked = true;

						if (ViewUtils.isNetworkAvailable(GameLevelActivity.this)) {
							// When the remove-ads preference is true, the ad gate is skipped
							// entirely.
							if (prefs.getBoolean("to_check_remove_ads_inapp",
									false)) {

								startSelectedGame();
							} else if (interstitialCounter >= 3) {
								try {
									if (interstitialAd != null) {
										if (interstitialAd.isLoaded()) {
											// The game starts once the ad is closed
											interstitialAd.show();
											// Resetting the stored count to 0 means the next ad
											// needs three more visits.
											prefsEditor
													.putInt(
															"for_quiz_interstitial_counter",
															0);
											prefsEditor.commit();
										}
										else {
											// With no ad ready, a new load starts and the stored
											// count is raised before the game launches. For
											// example, 3 becomes 4, so the next visit's onCreate
											// reaches 5 and tries again.
											interstitialAd = loadInterstitialAd();
											interstitialCounter = prefs
													.getInt(
															"for_quiz_interstitial_counter",
															0);
											interstitialCounter++;
											prefsEditor
													.putInt(
															"for_quiz_interstitial_counter",
															interstitialCounter);
											prefsEditor.commit();
											startSelectedGame();
										}
									} else {
										startSelectedGame();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								startSelectedGame();
							}
						} else {
							// Without a network the ad gate is skipped.
							startSelectedGame();
						}

					}
				}
			});

			// Opens a dialog that edits a freshly read category list. Checkbox changes are applied
			// to the Category objects, and the selection is written out only through
			// saveCategorySelection when Save is pressed.
			selectCategoryLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(GameLevelActivity.this);
					dialog.setContentView(R.layout.activity_category_selection);
					Button saveButton = (Button) dialog
							.findViewById(R.id.btn_save);
					saveButton.setTransformationMethod(null);
					selectAllBox = (CheckBox) dialog
							.findViewById(R.id.select_all);
					ListView catList = (ListView) dialog
							.findViewById(R.id.lv_list);
					TextView titleText = (TextView) dialog
							.findViewById(R.id.tv_title);

					saveButton.setText(labels.get("lblSettingsSave"));
					titleText.setText(labels
							.get("lblSettingSelectionCategory"));

					GameUtils.init(GameLevelActivity.this);
					final ArrayList<Category> list = GameUtils
							.getCategories();
					int selected = 0;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).selected) {
							selected++;
						}
					}
					// The select-all box starts checked only when every category is selected; an
					// empty list also counts, because 0 equals 0.
					if (selected == list.size()) {
						selectAllBox.setChecked(true);
					} else {
						selectAllBox.setChecked(false);
					}

					final CategoryListAdapter categoryAdapter = new CategoryListAdapter(
							GameLevelActivity.this, list, selected);

					catList.setAdapter(categoryAdapter);

					saveButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Refreshes the list before the selected flags are collected.
							categoryAdapter.notifyDataSetChanged();

							ArrayList<String> newNames = new ArrayList<>();
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).selected) {
									newNames.add(list.get(i).name);
								}
							}
							// An unchanged selection only closes the dialog, skipping the save and
							// any level recalculation.
							if (!hasSelectionChanged(newNames)) {
								dialog.dismiss();
								return;
							}
							selectedCategoryNames = newNames;
							GameUtils.init(GameLevelActivity.this);
							GameUtils.saveCategorySelection(list);
							chosenCategoryText.setText(labels.get(GameUtils.areAllCategoriesSelected()
									? "lblNotificationButtonAll" : "lblPersonalized"));

							// With every category selected, the level texts are restored and
							// refreshLevelState rebuilds the names and title. levelIndex is then
							// taken from whichever level button is highlighted.
							if (list.size() == selectedCategoryNames.size()) {
								levelIndex = getResources().getInteger(
										R.integer.default_level);
								gameScrollView.setVisibility(View.VISIBLE);
								messageText
										.setText(labels.get("lblSelectGameLevelText"));
								easyLevelText
										.setText(labels
												.get("lblGameBegineerLevelAplabetsCount"));
								hardLevelText
										.setText(labels
												.get("lblGameExpertLevelAlphabetsCount"));
								refreshLevelState();
								// Compares the hard button's background with the green drawable by
								// constant state, so a highlighted hard button gives level 2 and
								// anything else gives level 1.
								if (hardLevelButton.getBackground()
										.getConstantState()
										.equals(getResources()
												.getDrawable(
														R.drawable.roundedbutton_green)
												.getConstantState())) {
									levelIndex = 2;
								} else {
									levelIndex = 1;
								}
							} else {

								// With a partial selection, the level controls come back only when
								// GameUtils finds enough words for this game.
								if (!GameUtils.isWordCountTooLow(gameIndex,
										selectedCategoryNames)) {
									levelIndex = getResources().getInteger(
											R.integer.default_level);
									gameScrollView.setVisibility(View.VISIBLE);
									messageText
											.setText(labels.get("lblSelectGameLevelText"));
									easyLevelText
											.setText(labels
													.get("lblGameBegineerLevelAplabetsCount"));
									hardLevelText
											.setText(labels
													.get("lblGameExpertLevelAlphabetsCount"));
									if (hardLevelButton.getBackground()
											.getConstantState()
											.equals(getResources()
													.getDrawable(
															R.drawable.roundedbutton_green)
													.getConstantState())) {
										levelIndex = 2;
									} else {
										levelIndex = 1;
									}
								} else {
									{
										// Too few words: the controls are hidden and the message
										// asks the user to change the selection.
										gameScrollView.setVisibility(View.GONE);
										levelIndex = getResources()
												.getInteger(
														R.integer.no_level_selected);
										messageText
												.setText(labels
														.get("msgSetNumberOfQues"));
									}
								}
							}
							dialog.dismiss();
						}
					});

					selectAllBox
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Sets every item's flag to match the box and refreshes the
									// adapter once per item.
									if (((CheckBox) v).isChecked()) {
										for (int i = 0; i < list.size(); i++) {
											list.get(i).selected = true;
											categoryAdapter
													.notifyDataSetChanged();
										}
									} else {
										for (int i = 0; i < list.size(); i++) {
											list.get(i).selected = false;
											categoryAdapter
													.notifyDataSetChanged();
										}
									}
								}
							});
					// A cancelled dialog skips the save handler, so no selection is stored.
					dialog.setCancelable(true);
					dialog.show();
				}
			});

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Releases the start lock whenever the screen becomes active again, for example when an
		// interstitial closes.
		clickLocked = false;
		super.onResume();

	}

	/**
	 * Runs after onCreate, so the tracked detail combines categoryName with the gameLabel already
	 * chosen; any exception is printed and the screen carries on.
	 */
	@Override
	public void onStart() {
		try {
			AnalyticsTracker.init(this);
			AnalyticsTracker.init(this);
			String screenDetail = categoryName + "-" + gameLabel;
			AnalyticsTracker.trackScreen("Game level selection page",
					screenDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	/**
	 * Exceptions from the tracker are printed and ignored so that super.onStop still runs.
	 */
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
