/*
 * Shows the words of one category in a RecyclerView and handles the ads around that list. onCreate
 * restarts the app when the shared app state reads 0. Otherwise it sets up preferences, views and
 * toolbar, counts the visit for the interstitial, loads the words from GameUtils and, after the
 * storage permission check, calls setupWordList. setupWordList builds the WordsAdapter from stored
 * ad flags, wires the rewarded-video button to the shared rewardedAdsManager and restarts a
 * WordListHelper over the list. An earned reward and the permission answer each run setupWordList
 * again, and back navigation may show the interstitial before finishing.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.seltavik.ld.lang.adapter.WordsAdapter;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.callback.RewardedVideoListener;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.WordListHelper;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class WordsActivity extends ActionBarWithNavigationActivity implements RewardedVideoListener {
    private String categoryName;
    private TextView phoneticText;
    private TextView audioText;
    private TextView wordText;
    private WordListHelper wordListHelper;
    /**
     * Filled from getLabels() in onCreate; the click handlers, toasts and permission dialog of
     * this class read it.
     */
    public HashMap<String, String> labels;
    private ArrayList<WordItem> words;
    private RecyclerView wordsList;
    private int selectedLangId;
    private RelativeLayout rewardedLayout;
    private Button rewardedButton;
    private TextView rewardedText;
    private int categoryId;
    /**
     * The default 1 is replaced in onCreate by the "isExistingCategory" extra, whose own default
     * is 0; staple words load only when it is 1.
     */
    private int isExistingCategory = 1;
    /**
     * True when opened from the staple list; it chooses the word source, locks the drawer and
     * changes the analytics event name.
     */
    private boolean fromStaple = false;
    private String rewardedButtonText;
    private InterstitialAd interstitialAd;
    private RelativeLayout listLayout;
    private WordsAdapter wordsAdapter;
    /**
     * prefs and editor are assigned in onCreate and shared by setupWordList and the reward, result
     * and permission callbacks.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private int storagePermission;
    private boolean adsLoaded = false;
    /**
     * Holds the stored "for_word_list_interstitial_counter" as read in onCreate; onBackPressed
     * tries the interstitial once it reaches 3.
     */
    private int interstitialCounter = 0;
    private AppBarLayout mAppBarLayout;
    /**
     * True while a rewarded video was watched within the last hour; passed to WordsAdapter.
     */
    private boolean rewardedActive = false;
    /**
     * Set false once five rewarded views have been counted; passed to WordsAdapter.
     */
    private boolean adsEnabled = true;
    private Context activityContext;
    private Toolbar toolbar;
    /**
     * Request code that onRequestPermissionsResult matches.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 707;
    private int contributeCounter;
    private boolean targetPurchased = false;

    /**
     * Can run several times (first setup, after a reward, after the permission answer), so each
     * run replaces both the adapter and the helper.
     */
    private void setupWordList() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sp_image_loaded", false);
        editor.apply();
        long current = System.currentTimeMillis();
        // With no stored time the default 0 leaves rewardedActive false for any real clock.
        // Example: saved 1,000,000; a current time of 4,600,000 is below 4,600,001, so the reward
        // is active, and at 4,600,001 it ends.
        long saved = prefs.getLong("rewarded_video_watch_time", 0);
        System.out.println("Current time video: " + current + ":" + saved);
        // A watched rewarded video stays active for one hour
        rewardedActive = current < saved + 3600001;
        int number_of_ads_views = prefs.getInt("no_of_ads_view", 0);
        // Ads are turned off once the stored view count reaches 5.
        if (number_of_ads_views >= 5) {
            adsEnabled = false;
        }
        appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getBoolean("isPremium", false);
        if (prefs.getBoolean("isTargetPurchased", false)) {
            targetPurchased = true;
        }
        // A grid with one span lays the words out as a single vertical column; its orientation is
        // also what the divider uses.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
        wordsList.setLayoutManager(layoutManager);
        // The divider is added on the first setup only (no adapter yet); a setup after a reward
        // keeps it.
        if (wordsAdapter == null)
            wordsList.addItemDecoration(new DividerItemDecoration(wordsList.getContext(), layoutManager.getOrientation()));
        getIntent().getStringExtra("language");
        // The adapter receives the flags computed above, so a setup after a reward shows the list
        // with the new rewardedActive value.
        wordsAdapter = new WordsAdapter(words, this, fromStaple, categoryId, false, labels, rewardedActive, adsEnabled);
        wordsList.setAdapter(wordsAdapter);

        // Tapping the text acts exactly like tapping the button.
        rewardedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardedButton.performClick();
            }
        });
        rewardedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Offline, an alert is shown and no ad call is made. Online, the manager's load
                // state picks the branch: 0 shows a try-again toast and starts a load, 1 shows the
                // ad with this activity as both arguments, and 2 shows a progress dialog and
                // checks again after 2500 ms.
                if (ViewUtils.isNetworkAvailable(WordsActivity.this)) {
                    switch (GlobalApplication.rewardedAdsManager.getLoadState()) {
                        case 0:
                            System.out.println("RewardedAdsManager not loaded");
                            // The isFinishing checks keep toasts, dialogs and the ad from being
                            // shown over an activity that is closing.
                            if (!WordsActivity.this.isFinishing()) {
                                ViewUtils.showToast(WordsActivity.this, ActionBarHomeActivity.getLabels().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
                            }
                            GlobalApplication.rewardedAdsManager.loadAd(WordsActivity.this);
                            break;
                        case 1:
                            if (!WordsActivity.this.isFinishing()) {
                                GlobalApplication.rewardedAdsManager.showAd(WordsActivity.this, WordsActivity.this);
                            }
                            break;
                        case 2:
                            ProgressDialog progressDialog = new ProgressDialog(WordsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                            progressDialog.setMessage(ActionBarHomeActivity.getLabels().get("msgVideoLoading"));
                            progressDialog.show();
                            // The Handler is created on the main thread during the click, so the
                            // delayed check runs there and can dismiss the dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("Handler", "Running Handler");
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        if (!WordsActivity.this.isFinishing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    // This repeats the first switch except in state 2, which now
                                    // only shows the toast, so each tap makes at most one delayed
                                    // retry.
                                    switch (GlobalApplication.rewardedAdsManager.getLoadState()) {
                                        case 0:
                                            System.out.println("RewardedAdsManager not loaded");
                                            if (!WordsActivity.this.isFinishing()) {
                                                ViewUtils.showToast(WordsActivity.this, ActionBarHomeActivity.getLabels().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
                                            }
                                            GlobalApplication.rewardedAdsManager.loadAd(WordsActivity.this);
                                            break;
                                        case 1:
                                            if (!WordsActivity.this.isFinishing()) {
                                                GlobalApplication.rewardedAdsManager.showAd(WordsActivity.this, WordsActivity.this);
                                            }
                                            break;
                                        case 2:
                                            if (!WordsActivity.this.isFinishing()) {
                                                ViewUtils.showToast(WordsActivity.this, ActionBarHomeActivity.getLabels().get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
                                            }
                                            break;
                                    }
                                }
                            }, 2500L);
                            System.out.println("RewardedAdsManager ads processing ");
                            break;
                    }

                } else {
                    ViewUtils.showAlert(labels.get("msgInternetErrorAlert"), WordsActivity.this);
                }
            }
        });

        // A helper from an earlier setup is stopped first, so only one runs on the list.
        if (wordListHelper != null)
            wordListHelper.stop();
        wordListHelper = new WordListHelper(this, words, wordsList, wordsAdapter, false, mAppBarLayout);
        wordListHelper.start();
    }

    @Override
    public void onRewardGranted(boolean isEarned) {
        if (isEarned) {
            // apply updates the in-memory preferences at once, so the setupWordList call below
            // already reads the new watch time and turns rewardedActive on.
            editor.putLong("rewarded_video_watch_time", System.currentTimeMillis()).apply();
            // The view count is raised only after this setup, so the adapter sees the old count:
            // from 4, the list is built with ads on, then the count becomes 5.
            setupWordList();
            int number_of_ads_views = prefs.getInt("no_of_ads_view", 0);
            editor.putInt("no_of_ads_view", number_of_ads_views + 1).apply();
            number_of_ads_views = prefs.getInt("no_of_ads_view", 0);
            // Example: a stored count of 2 becomes 3, leaving 2, and each "@" in the
            // "lblwatchvideoleft" label becomes "2"; at 5 no toast is shown.
            int number_left = 5 - number_of_ads_views;
            if (number_left > 0) {
                String msg = labels.get("lblwatchvideoleft").replaceAll("@", String.valueOf(number_left));
                ViewUtils.showToast(WordsActivity.this, msg, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 805 is handled. A result flagged
        // "exist_contribute_counter" raises the stored counter. The rate dialog then opens when
        // "dontShowAgain" is unset, the current day has reached "day_to_stop_time" and the counter
        // is at least 2.
        if (requestCode == 805 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("exist_contribute_counter", false)) {
                editor.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", prefs.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0) + 1);
                editor.apply();
            }
            contributeCounter = prefs.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
            Long currentTime = ViewUtils.currentDayMillis();
            Long dayToStopTime = prefs.getLong("day_to_stop_time", 0);
            if (!prefs.getBoolean("dontShowAgain", false) && currentTime >= dayToStopTime && contributeCounter >= 2) {
                editor.putBoolean("show_appriater", true);
                // Example: a counter of 1 plus a flagged result gives 2, so with the other checks
                // passing the dialog opens and the counter returns to 0.
                editor.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
                editor.apply();
                ViewUtils.showRateDialog(this, 3);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // This local editor shadows the field; commit writes synchronously before finish runs.
        SharedPreferences.Editor editor = prefs.edit();
        if (ViewUtils.isNetworkAvailable(appContext)) {
            if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                finish();
            } else {
                if (interstitialCounter >= 3) {
                    try {
                        if (interstitialAd != null) {
                            // When the ad is shown, the counter is reset and this method does not
                            // finish. The listener's onAdClosed callback set in onCreate reloads the ad
                            // and calls finish().
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                editor.putInt("for_word_list_interstitial_counter", 0);
                                editor.commit();
                            } else {
                                // When the ad has not loaded, a new load starts and the stored
                                // count only grows, so later back presses keep trying to show the
                                // ad.
                                interstitialAd = loadInterstitialAd();
                                interstitialCounter = prefs.getInt("for_word_list_interstitial_counter", 0);
                                editor.putInt("for_word_list_interstitial_counter", ++interstitialCounter);
                                editor.commit();
                                finish();
                            }
                        } else {
                            // The ad object exists only if onCreate saw a network; without it the
                            // screen just closes.
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    public WordsActivity() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        // With app state 0 the app is restarted and this screen is closed; nothing else is set up.
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(WordsActivity.this);
            this.finish();
        } else {
            System.out.println("on create called");
            setContentView(R.layout.activity_words);
            initNavigation();
            // These must be assigned before the visit-count update and setupWordList below, which
            // both use them.
            prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            editor = prefs.edit();
            activityContext = WordsActivity.this;
            mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            labels = getLabels();
            phoneticText = (TextView) findViewById(R.id.tv_render_phonetic_text);
            rewardedButton = (Button) findViewById(R.id.rewardedButton);
            rewardedButton.setText(rewardedButtonText);
            rewardedText = (TextView) findViewById(R.id.rewardedTxt);
            rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);
            audioText = (TextView) findViewById(R.id.tv_audio_text);
            wordText = (TextView) findViewById(R.id.tv_word_txt);
            wordsList = (RecyclerView) findViewById(R.id.lv_words);
            // Missing extras fall back to 1 for the language and category ids, 0 for
            // isExistingCategory and false for fromStaple.
            selectedLangId = getIntent().getIntExtra("selLangId", 1);
            categoryId = getIntent().getIntExtra("categoryId", 1);
            categoryName = getIntent().getStringExtra("categoryName");
            isExistingCategory = getIntent().getIntExtra("isExistingCategory", 0);
            fromStaple = getIntent().getBooleanExtra("fromStaple", false);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            listLayout = (RelativeLayout) findViewById(R.id.rl_list);
            toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(categoryName, toolbar);
            // The heading puts the two labels on separate lines, joined by CR LF and a leading
            // space.
            String phonetic = labels.get("lblRendering") + "\r\n " + labels.get("lblPhonetic");
            if (ViewUtils.isNetworkAvailable(appContext)) {
                // The interstitial is loaded only with a network; offline the field stays null.
                interstitialAd = loadInterstitialAd();
            }

            // Each visit adds one to the stored count and reads it back. Example: from 0, the
            // third visit reaches 3 and its back press can show the ad, which resets the stored
            // count to 0.
            interstitialCounter = prefs.getInt("for_word_list_interstitial_counter", 0);
            editor.putInt("for_word_list_interstitial_counter", ++interstitialCounter);
            editor.commit();
            interstitialCounter = prefs.getInt("for_word_list_interstitial_counter", 0);
            phoneticText.setText(phonetic);
            audioText.setText(labels.get("lblAudio"));
            wordText.setText(labels.get("lblWords"));

            hasBackNavigation = true;
            hasCustomToolbar = true;
            super.setupDrawer();
            if (fromStaple) {
                // From the staple list the drawer cannot be opened by gesture.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            if (ViewUtils.isNetworkAvailable(appContext) && interstitialAd != null) {
                // The listener is attached only to the ad loaded above. A failed load is retried
                // at once with a new ad, and the remaining callbacks only call super.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        interstitialAd = loadInterstitialAd();
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        interstitialAd = loadInterstitialAd();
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
                });
            }
            // Staple words load only when isExistingCategory is 1; otherwise GameUtils loads the
            // category's words by name.
            if (fromStaple) {
                showDrawerMenu = false;
                if (isExistingCategory == 1) {
                    com.seltavik.ld.lang.utils.GameUtils.init(this);
                    words = com.seltavik.ld.lang.utils.GameUtils.getStapleWords(categoryName, this);
                }
            } else {
                com.seltavik.ld.lang.utils.GameUtils.init(this);
                words = com.seltavik.ld.lang.utils.GameUtils.getCategoryWords(this, categoryName);
            }
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
            // Runtime permissions start with Android 6.0 (M); below it storage access is granted
            // at install, so the list is built directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setupWordList();
            } else {
                storagePermission = ContextCompat.checkSelfPermission(WordsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                    setupWordList();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(WordsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    setupWordList();
                } else {
                    // Requesting read and write storage defers setupWordList to
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(WordsActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // The list is built when access is granted or a denial was already recorded, and
                // an empty grantResults counts as not granted. A first denial shows a dialog: OK
                // builds the list anyway and Cancel closes the screen.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || prefs.getBoolean("deny_storage_permission_first_time", false)) {
                    setupWordList();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(labels.get("lblStoragePermissionTitle"))
                            .setMessage(labels.get("lblStoragePermissionMessage"))
                            .setCancelable(false)
                            .setNegativeButton(labels.get("lblCancelAlert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            finish();
                                        }
                                    })
                            .setPositiveButton(labels.get("lblOkAlert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            setupWordList();
                                        }
                                    })
                            .show();
                    // Recording the denial means a later denial skips the dialog and builds the
                    // list directly.
                    editor.putBoolean("deny_storage_permission_first_time", true).apply();
                }
            }
        }
    }

    @Override
    public void onResume() {
        System.out.println("onresume caled");
        // The adapter is null until setupWordList runs, for example while the permission answer is
        // pending; otherwise all rows are rebound on return.
        if (wordsAdapter != null)
            wordsAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The helper that onPause started ends with the screen.
        if (wordListHelper != null)
            wordListHelper.stop();
        super.onDestroy();
    }

    /** The search item opens a field in the toolbar; its text filters the shown words. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Text typed before setupWordList has built the adapter is ignored.
                if (wordsAdapter != null) wordsAdapter.filter(text);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onStart() {
        // Analytics errors are only printed, so the call still reaches super.onStart.
        try {
            AnalyticsTracker.init(WordsActivity.this);
            String navigationEvent = "Selected Category";
            if (fromStaple) {
                navigationEvent = navigationEvent + " from Staple";
            }
            AnalyticsTracker.init(WordsActivity.this);
            AnalyticsTracker.logEvent("Words Detail Page", navigationEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        // The helper is replaced by a fresh one on the same list and adapter, stopping the old one
        // first so only one runs; nothing happens before an adapter exists.
        if (wordsAdapter != null) {
            if (wordListHelper != null)
                wordListHelper.stop();
            wordListHelper = new WordListHelper(WordsActivity.this, words
                    , wordsList, wordsAdapter, false, mAppBarLayout);
            wordListHelper.start();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Only reinitializes the tracker; errors are printed and super.onStop still runs.
        try {
            AnalyticsTracker.init(WordsActivity.this);
            AnalyticsTracker.init(WordsActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
