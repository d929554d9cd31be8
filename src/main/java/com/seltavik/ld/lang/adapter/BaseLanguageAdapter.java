package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.seltavik.ld.lang.a.LanguageLoader;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;

/**
 * The base-language list of the language switch. A tap makes that language the base language and
 * asks the home lists to rebuild; from Settings it reopens Settings in the new labels, from
 * anywhere else it restarts the app through the splash so every screen reloads.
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
        LanguageLoader.saveBaseLanguage(activity, language);
        SharedPreferences prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefs.edit().putInt("languageSelection", 1).putInt("categorySelection", 1).commit();
        ViewUtils.applyPreferences(prefs);
        if ("Settings".equals(fromPage)) {
            // CLEAR_TOP without SINGLE_TOP finishes the open Settings and builds it anew.
            activity.startActivity(new Intent(activity, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            ViewUtils.restartApp(activity);
        }
        activity.finish();
    }
}
