package com.seltavik.ld.lang.a;

import android.app.Activity;
import android.content.Context;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.model.LanguageItem;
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
}
