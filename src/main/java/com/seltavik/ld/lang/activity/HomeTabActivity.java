package com.seltavik.ld.lang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.CategoryFragment2;
import com.seltavik.ld.lang.fragment.LanguageListFragment;
import com.seltavik.ld.lang.listener.CategoryClickListener;
import com.seltavik.ld.lang.listener.LanguageClickListener;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.AppInitializer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

/**
 * Home screen with a left and a right fragment holder, switched by the language and
 * category buttons.
 * @see HomeActivity
 */
public class HomeTabActivity extends HomeActivity implements CategoryClickListener,
        LanguageClickListener {
    private Button languageButton;
    private Button categoryButton;
    private TextView titleView;
    private Fragment homeFragment;
    private Fragment languageFragment;
    private Fragment categoryFragment;
    private FragmentTransaction leftTransaction;
    private FragmentTransaction rightTransaction;
    private LinearLayout titleLayout;
    private Bundle fragmentArgs;

    private ProgressDialog loadingDialog;
    private LoadDataTask loadTask;
    private FloatingActionButton fab;
    public static View transparentView;
    private HashMap<String, String> labels;
    /** True between onStart and onStop; sign-out goes home only when no home is in front. */
    public static boolean isForeground;

    /**
     * Method for handling click on transparentView
     * @param view the clicked view
     */
    private static void onTransparentClick(View view) {

    }

    /**
     * Method for open the game page
     * @param view the clicked view
     */
    private void openGame(View view) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Method for handling click on category button
     * @param view the clicked view
     */
    private void onCategoryTabClick(View view) {
        // Only the tab drawables change here. The title layout stays disabled until onPostExecute,
        // or onCancelled when the dialog is cancelled, re-enables it.
        categoryButton.setBackgroundResource(R.drawable.tab_selected);
        languageButton.setBackgroundResource(R.drawable.tab_unselected);
        ViewUtils.disableViews(titleLayout);
        // execute() runs onPreExecute on this thread before it returns, so loadingDialog already
        // exists when the cancel listener is attached below.
        loadTask = (LoadDataTask) new LoadDataTask(0).execute();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelLoadingOnDismiss(dialog);
            }
        });
    }

    /**
     * Method for cancel loading of data
     * @param dialog an object of type DialogInterface
     */
    private void cancelLoadingOnDismiss(DialogInterface dialog) {
        // cancel(true) may interrupt the task's background thread. A cancelled task gets
        // onCancelled instead of onPostExecute.
        loadTask.cancel(true);
    }

    /**
     * Method for handling click on language button
     * @param view the clicked view
     */
    private void onLanguageTabClick(View view) {
        languageButton.setBackgroundResource(R.drawable.tab_selected);
        categoryButton.setBackgroundResource(R.drawable.tab_unselected);
        ViewUtils.disableViews(titleLayout);
        loadTask = (LoadDataTask) new LoadDataTask(1).execute();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelLoading(dialog);
            }
        });
    }

    private void cancelLoading(DialogInterface dialog) {
        loadTask.cancel(true);
    }

    /**
     * Method for showing category fragment
     * @param categoryId the category id
     * @param categoryName the category name
     */
    private void showCategoryFragment(int categoryId, String categoryName) {
        // Each fragment gets a Bundle of its own, so a later call does not change the arguments of
        // a fragment already shown.
        categoryFragment = new CategoryFragment2();
        fragmentArgs = new Bundle();
        fragmentArgs.putInt("categoryId", categoryId);
        fragmentArgs.putString("categoryName", categoryName);
        categoryFragment.setArguments(fragmentArgs);

        rightTransaction = getSupportFragmentManager().beginTransaction();
        rightTransaction.replace(R.id.holder_right, categoryFragment);
        rightTransaction.commit();
    }

    /**
     * Method for showing language fragment
     * @param isParent true to show it in the left holder, false for the right one
     * @param languageId the language id
     * @param languageName the language name
     * @param languageCode the languageCode
     */
    private void showLanguageFragment(Boolean isParent, int languageId, String languageName, String languageCode) {
        languageFragment = new CategoryFragment();
        fragmentArgs = new Bundle();
        fragmentArgs.putBoolean("isParent", isParent);
        fragmentArgs.putInt("selLangId", languageId);
        fragmentArgs.putString("language", languageName);
        fragmentArgs.putString("selLangCode", languageCode);
        languageFragment.setArguments(fragmentArgs);
        // true puts the fragment in the left holder, replacing what is there. false puts it in the
        // right holder.
        if (isParent) {
            leftTransaction = getSupportFragmentManager().beginTransaction();
            leftTransaction.replace(R.id.holder_left, languageFragment);
            leftTransaction.commit();
        } else {
            rightTransaction = getSupportFragmentManager().beginTransaction();
            rightTransaction.replace(R.id.holder_right, languageFragment);
            rightTransaction.commit();
        }
    }

    private void showHomeFragment() {
        homeFragment = new LanguageListFragment();

        leftTransaction = getSupportFragmentManager().beginTransaction();
        leftTransaction.replace(R.id.holder_left, homeFragment);
        leftTransaction.commit();
    }

    @Override
    public void onCategorySelected(int categoryId, String categoryName) {
        titleView.setText(categoryName);
        showCategoryFragment(categoryId, categoryName);
    }

    @Override
    public void onLanguageSelected(int languageId, String languageName, String languageCode) {
        // The title always starts with English(EN), for example "English(EN)-French(fr)" for name
        // French and code fr.
        titleView.setText("English(EN)-" + languageName + "(" + languageCode + ")");
        showLanguageFragment(false, languageId, languageName, languageCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }

        setContentView(R.layout.activity_home);

        // Unlike the phone screen, this one sets only tabsEnabled before refreshData(), not
        // refreshPending.
        tabsEnabled = true;
        refreshData();

        labels = getLabels();

        transparentView = findViewById(R.id.transparent_view_tab);
        transparentView.setVisibility(View.GONE);
        // The overlay's listener does nothing; it consumes taps so views beneath it get none while
        // it is visible.
        transparentView.setOnClickListener(view -> onTransparentClick(view));

        fab = (FloatingActionButton) findViewById(R.id.fab);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        languageButton = (Button) findViewById(R.id.btn_language);
        languageButton.setText(labels.get("lblLanguages"));
        categoryButton = (Button) findViewById(R.id.btn_category);

        titleView = (TextView) findViewById(R.id.tv_title);
        categoryButton.setText(labels.get("lblCategories"));
        fragmentArgs = new Bundle();

        if (prefs.getBoolean("to_check_ttf_for_base", false)) {
            SpannableStringBuilder pkgTitle = new SpannableStringBuilder(prefs.getString("pkgName", ""));
            Typeface typeface = Typeface.DEFAULT;
            // these scripts need a bundled font
            if (ViewUtils.scriptId == 45) {
                typeface = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
            } else if (ViewUtils.scriptId == 37) {
                typeface = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));
            }
            // The span covers the whole name, from 0 to length. EXCLUSIVE_INCLUSIVE lets text
            // appended at the end take the same typeface.
            pkgTitle.setSpan(new CustomTypefaceSpan("", typeface), 0, pkgTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getDelegate().getSupportActionBar().setTitle(pkgTitle);
        } else {
            getDelegate().getSupportActionBar().setTitle(prefs.getString("pkgName", ""));
        }

        // The left holder starts with the language list, and the right holder stays empty until a
        // selection is made.
        showHomeFragment();
        categoryButton.setOnClickListener(view -> onCategoryTabClick(view));
        languageButton.setOnClickListener(view -> onLanguageTabClick(view));

        fab.setOnClickListener(view -> openGame(view));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A load still running ends with the screen, so its dialog is not dismissed later on a
        // window that is gone.
        if (loadTask != null) loadTask.cancel(true);
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onStart() {

        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.trackScreen("Home tab page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppInitializer.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isForeground = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            AnalyticsTracker.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isForeground = false;
        super.onStop();
    }

    /**
     * mode 0, from the category tab, fills the left holder with a parent language view (id -1) and
     * the right holder with category 1. Any other mode, from the language tab, refills only the
     * left holder with the language list.
     */
    final class LoadDataTask extends AsyncTask {
        int mode;

        public LoadDataTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Fragments are built and committed on the main thread; it runs this before
            // onPostExecute, which is posted after it.
            runOnUiThread(() -> {
                if (mode == 0) {
                    showLanguageFragment(true, -1, "", "");
                    showCategoryFragment(1, "");
                } else {
                    showHomeFragment();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            loadingDialog.dismiss();
            ViewUtils.enableViews(titleLayout);
        }

        @Override
        protected void onCancelled() {
            ViewUtils.enableViews(titleLayout);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and can be cancelled with back but not by touching
            // outside. Cancelling it runs the listener the tab click attached.
            loadingDialog = ProgressDialog.show(HomeTabActivity.this, null, labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }
    }

}
