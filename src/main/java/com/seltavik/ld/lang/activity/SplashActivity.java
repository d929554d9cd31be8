package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.model.PackItem;
import com.seltavik.ld.lang.notificationWod.WodNotificationScheduler;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.PackageClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The launcher: opens the database, sets the app state that the screens' guards read, stores the
 * screen width in dp and opens the phone home, or the tablet home from 600dp.
 */
public class SplashActivity extends Activity {
    /** Language packages waiting for an update; the home screen offers their download. */
    public static ArrayList<String> downloadList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int screenWidth = getResources().getConfiguration().screenWidthDp;
        editor.putInt("screenWidth", screenWidth);
        editor.putString("target_language_name", "German");
        // German's id in the seed: the speech recogniser's language.
        editor.putInt("target_language_id", 2);
        editor.putString("pkgName", "Speak German");
        if (prefs.getString("extractionPath", "").isEmpty()) {
            editor.putString("extractionPath", getFilesDir().getAbsolutePath() + "/");
        }
        editor.commit();
        ViewUtils.applyPreferences(prefs);
        GameUtils.init(this);
        GameUtils.refreshLanguage(ViewUtils.baseLanguageId);
        DailyWordHelper.init(this);
        // The word of the day is on at 7 AM until Settings changes it, and Settings marks each
        // scheduling in wod_call_for_first_time: the first start schedules it.
        if (!prefs.getBoolean("wod_call_for_first_time", false)) {
            new WodNotificationScheduler(this).scheduleNotification();
            prefs.edit().putBoolean("wod_call_for_first_time", true).commit();
        }
        ActionBarHomeActivity.labelCache = null;
        checkPackUpdates();
        HomeActivity.feedLoaded = false;
        ViewUtils.appState = 1;
        Intent intent = new Intent(this, screenWidth >= 600 ? HomeTabActivity.class : HomePhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Fills downloadList from the package server's catalogue, waiting a few seconds at most. */
    private void checkPackUpdates() {
        downloadList.clear();
        ArrayList<PackItem> installed = DailyWordHelper.getInstalledPacks();
        if (installed.isEmpty() || !ViewUtils.isNetworkAvailable(this)) return;
        ArrayList<String> updates = new ArrayList<>();
        Thread check = new Thread(() -> {
            try {
                updates.addAll(packsToUpdate(installed, PackageClient.getCatalogue(this)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        check.start();
        try {
            check.join(3000);
        } catch (InterruptedException e) {
            return;
        }
        if (!check.isAlive()) downloadList.addAll(updates);
    }

    /** Names of the installed packs of which the catalogue has a newer version. */
    static ArrayList<String> packsToUpdate(ArrayList<PackItem> installed, ArrayList<PackItem> catalogue) {
        ArrayList<String> names = new ArrayList<>();
        for (PackItem own : installed) {
            for (PackItem offered : catalogue) {
                if (offered.name.equals(own.name) && offered.version > own.version) names.add(own.name);
            }
        }
        return names;
    }
}
