package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;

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
        editor.putString("pkgName", "Speak German");
        if (prefs.getString("extractionPath", "").isEmpty()) {
            editor.putString("extractionPath", getFilesDir().getAbsolutePath() + "/");
        }
        editor.commit();
        ViewUtils.applyPreferences(prefs);
        GameUtils.init(this);
        GameUtils.refreshLanguage(ViewUtils.baseLanguageId);
        DailyWordHelper.init(this);
        ActionBarHomeActivity.labelCache = null;
        ViewUtils.appState = 1;
        Intent intent = new Intent(this, screenWidth >= 600 ? HomeTabActivity.class : HomePhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
