package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Flyer;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.PackageClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Base of the phone and tablet home screens: the drawer, rebuilt when refreshPending is set, and
 * the package download prompt.
 *
 * @see HomePhoneActivity
 * @see HomeTabActivity
 */
public class HomeActivity extends ActionBarWithNavigationActivity {
    public boolean refreshPending;
    public boolean tabsEnabled;
    /** Set once a home has asked the package server for its feed since the app started. */
    static boolean feedLoaded;

    /**
     * Reads the preferences and, on a home with its drawer tabs, rebuilds the drawer (header, item
     * titles, toggle); a pending refresh reloads the labels first.
     */
    public void refreshData() {
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        if (refreshPending) {
            refreshPending = false;
            labelCache = null;
        }
        if (tabsEnabled) {
            initNavigation();
        }
        if (!feedLoaded) {
            feedLoaded = true;
            loadFeed();
        }
    }

    /**
     * Fills the drawer's featured apps from the package server's feed and shows a flyer that the
     * user has not opened before.
     */
    void loadFeed() {
        new Thread(() -> {
            try {
                ArrayList<Flyer> featured = PackageClient.getFlyers(this, "featured.json");
                ArrayList<Flyer> flyers = new ArrayList<>();
                HashSet<Integer> saved = DailyWordHelper.getSavedFlyerIds();
                for (Flyer flyer : PackageClient.getFlyers(this, "flyers.json")) {
                    if (!saved.contains(flyer.id)) flyers.add(flyer);
                }
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    featuredApps = featured;
                    updateFeaturedApps(featured);
                    flyerHost = getWindow().getDecorView();
                    showFlyer(flyers);
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** Hides the shared progress bar until a list shows it. */
    public void initViews() {
        View progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /** Shows or hides the games button; the lists call it as they scroll. */
    public void setFabVisible(Boolean show) {
        FloatingActionButton fab = findViewById(R.id.fab);
        if (show) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    /**
     * Offers the newer versions of installed packs (SplashActivity.downloadList) or else the
     * picture package; Yes starts the download service, the middle button opens the package screen.
     */
    public void showDownloadDialog() {
        HashMap<String, String> labels = getLabels();
        boolean update = !SplashActivity.downloadList.isEmpty();
        new AlertDialog.Builder(this)
                .setMessage(labels.get(update ? "msgPackUpdate" : "msgDownloadImage"))
                .setPositiveButton(labels.get("lblYesAlert"), (dialog, which) -> {
                    Intent intent = new Intent(this, DownloadPackageService.class);
                    if (update) {
                        intent.putStringArrayListExtra("packNames", new ArrayList<>(SplashActivity.downloadList));
                    } else {
                        intent.putExtra("isImage", true);
                    }
                    startService(intent);
                })
                .setNeutralButton(labels.get("lblMorePacks"), (dialog, which) ->
                        startActivity(new Intent(this, MorePackagesActivity.class)))
                .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
