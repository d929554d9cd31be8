package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.seltavik.ld.lang.a.LanguageLoader;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.GameUtils;

import java.util.ArrayList;

/**
 * The base-language list of the language switch. A tap makes that language the base language,
 * asks the lists to rebuild and restarts the app through the splash so every screen reloads.
 */
public class BaseLanguageAdapter extends LanguageAdapter {
    private final ArrayList<LanguageItem> languages;
    private final Activity activity;
    private final String fromPage;

    public BaseLanguageAdapter(ArrayList<LanguageItem> languages, Activity activity, String fromPage) {
        super(languages, activity, false);
        this.languages = languages;
        this.activity = activity;
        this.fromPage = fromPage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setOnClickListener(view -> choose(languages.get(position)));
        return row;
    }

    private void choose(LanguageItem language) {
        SharedPreferences prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefs.edit().putString("base_language_name", language.languageName)
                .putInt("base_language_id", language.languageId)
                .putString("base_language_translation_name", language.translationName)
                .putInt("default_language_id", language.languageId)
                .putInt("languageSelection", 1)
                .putInt("categorySelection", 1)
                .commit();
        AnalyticsTracker.init(activity);
        AnalyticsTracker.logEvent("Base language changed from " + fromPage, language.languageName);
        GameUtils.init(activity);
        GameUtils.saveLanguageId(language.languageId, activity);
        LanguageLoader loader = new LanguageLoader(activity);
        loader.setLanguage(language);
        loader.loadAll(activity);
        ViewUtils.applyPreferences(prefs);
        ViewUtils.restartApp(activity);
        activity.finish();
    }
}
