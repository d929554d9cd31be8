package com.seltavik.ld.lang.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;

/** Loads the labels and word data of a newly chosen base language. */
public class LanguageLoader {
    private final Context context;
    private LanguageItem language;

    public LanguageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The loader works on the application context; the screen is not kept. */
    public void attach(Activity activity) {
    }

    public void setLanguage(LanguageItem language) {
        this.language = language;
    }

    /** Makes the language current for the queries and reloads the labels in it. */
    public void loadAll(Activity activity) {
        if (language != null) {
            GameUtils.refreshLanguage(language.id);
            ViewUtils.baseLanguageId = language.id;
        }
        DailyWordHelper.init(context);
        ActionBarHomeActivity.labelCache = DailyWordHelper.getLabels(null);
    }

    /**
     * Makes language the base language: the preferences, the queries' language and the labels.
     * Both the first start's native-language pick and the language switch save it this way.
     */
    public static void saveBaseLanguage(Activity activity, LanguageItem language) {
        SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("base_language_name", language.languageName);
        prefsEditor.putInt("base_language_id", language.languageId);
        prefsEditor.putBoolean("calling for base language", true);
        prefsEditor.putString("base_language_translation_name", language.translationName);
        // The default language id is kept equal to the chosen base language id.
        prefsEditor.putInt("default_language_id", language.languageId);
        prefsEditor.commit();

        AnalyticsTracker.init(activity);
        AnalyticsTracker.trackProperty("Current_Base_Language", language.languageName);

        GameUtils.init(activity);
        GameUtils.saveLanguageId(language.languageId, activity);
        GameUtils.saveLanguageName(activity, "");
        LanguageLoader languageLoader = new LanguageLoader(activity);
        languageLoader.attach(activity);
        languageLoader.setLanguage(GameUtils.getLanguageById(language.languageId));
        languageLoader.loadAll(activity);
    }
}
