package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.InterstitialAd;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.DailyWordHelper;

import java.util.HashMap;

/**
 * Base of every screen: the labels of the current base language, the toolbar setup, the
 * interstitial ad and the flags that the screens share.
 */
public class ActionBarHomeActivity extends AppCompatActivity {
    /** Set while the base-language switch was opened from a language screen. */
    public static boolean isFromLanguageSwitch;
    /** Set when the upgrade screen is opened, so the screen behind it knows on return. */
    public static boolean upgradeScreenOpened;
    /** Cleared on sign-out. */
    public static boolean isActive;
    /** The labels of the current base language; LanguageLoader reloads them after a switch. */
    public static HashMap<String, String> labelCache;
    public Context context;
    public Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
    }

    /** All UI labels for the current base language, loaded once from the database. */
    public static HashMap<String, String> getLabels() {
        if (labelCache == null) {
            labelCache = DailyWordHelper.getLabels(null);
        }
        return labelCache;
    }

    /** Makes the layout's custom_toolbar the action bar. */
    public void initBaseLayout() {
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        if (toolbar != null) setSupportActionBar(toolbar);
    }

    /** Sets the toolbar as the action bar with the title and the back arrow. */
    public void setupToolbar(String title, Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** A new interstitial for this screen; it reports whether it has loaded through isLoaded(). */
    public InterstitialAd loadInterstitialAd() {
        return new InterstitialAd(this);
    }

    /** Puts a label or a letter on a view; getText() then gives back exactly that text. */
    public static void setLabel(Context context, TextView view, String text) {
        view.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
