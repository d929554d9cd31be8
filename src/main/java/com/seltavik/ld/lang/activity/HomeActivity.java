package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seltavik.ld.lang.german.R;

import java.util.HashMap;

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
            fab.b(null, true);
        } else {
            fab.a(null, true);
        }
    }

    /** Offers the picture and audio package; Yes starts the download service. */
    public void showDownloadDialog() {
        HashMap<String, String> labels = getLabels();
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgDownloadImage"))
                .setPositiveButton(labels.get("lblYesAlert"), (dialog, which) -> {
                    Intent intent = new Intent(this, DownloadPackageService.class);
                    intent.putExtra("isImage", true);
                    startService(intent);
                })
                .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
