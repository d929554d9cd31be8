/*
 * Lets the user pick a new base language from a list. onCreate first checks the shared app state
 * and restarts the app when it reads 0. Otherwise it loads the title label through
 * DailyWordHelper, reads the optional "fromPage" extra and builds the language list from
 * GameUtils. It then hands that list and fromPage to BaseLanguageAdapter. The start and stop
 * callbacks report to AnalyticsTracker, and leaving with back clears the static language-switch
 * flag held by ActionBarHomeActivity.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.BaseLanguageAdapter;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.DailyWordHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChooseBaseLanguageActivity extends Activity {
    private ArrayList<LanguageItem> languages;
    private TextView title;
    private ListView baseList;
    private ArrayList<String> labelKeys;
    private HashMap<String, String> labels;
    private LanguageItem selectedLanguage;
    private String fromPage;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The static flag is cleared only after the default back handling has run; when it is
        // already false nothing changes.
        if (ActionBarHomeActivity.isFromLanguageSwitch) {
            ActionBarHomeActivity.isFromLanguageSwitch = false;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(ChooseBaseLanguageActivity.this);
            // With app state 0 nothing below is set up: the restart is launched and this screen is
            // closed.
            this.finish();
        } else {
            labels = new HashMap<>();
            labelKeys = new ArrayList<>();
            labelKeys.add("lblSwitchLanguageIcon");
            DailyWordHelper.init(this);
            // The returned map replaces the empty one created above, and the title reads
            // "lblSwitchLanguageIcon" from it.
            labels = DailyWordHelper.getLabels(labelKeys);

            fromPage = getIntent().getStringExtra("fromPage");
            if (fromPage == null) {
                // A missing extra becomes an empty string, so the adapter never receives null for
                // fromPage.
                fromPage = "";
            }
            // Android requires window features to be requested before setContentView adds content,
            // so this order must be kept.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.choose_base_language);
            title = findViewById(R.id.tv_title1);
            baseList = (ListView) findViewById(R.id.Base_list1);
            title.setText(labels.get("lblSwitchLanguageIcon"));
            {
                languages = new ArrayList<>();
                com.seltavik.ld.lang.utils.GameUtils.init(this);
                ArrayList<LanguageItem> languageItems = com.seltavik.ld.lang.utils.GameUtils.getLanguages(this, ViewUtils.baseLanguageId);
                // The current base language is moved to the end of the list
                for (int i = 0; i < languageItems.size(); i++) {
                    // Example: for ids 1, 2 and 3 with base id 2, the loop collects 1 and 3, and
                    // the final add appends 2, giving 1, 3, 2.
                    if (languageItems.get(i).languageId == ViewUtils.baseLanguageId) {
                        selectedLanguage = languageItems.get(i);
                    } else
                        languages.add(languageItems.get(i));
                }
                languages.add(selectedLanguage);
            }

            baseList.setAdapter(new BaseLanguageAdapter(languages, ChooseBaseLanguageActivity.this
                    , fromPage));

        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    @Override
    protected final void onStart() {
        // Analytics errors are caught and printed so they cannot stop the lifecycle call;
        // super.onStart still runs afterwards.
        try {
            AnalyticsTracker.init(ChooseBaseLanguageActivity.this);
            AnalyticsTracker.trackScreen("Base Language Selection Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected final void onStop() {
        try {
            AnalyticsTracker.init(ChooseBaseLanguageActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
