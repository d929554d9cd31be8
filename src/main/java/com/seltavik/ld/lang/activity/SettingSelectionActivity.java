/*
 * Builds one of three settings pages in a single layout, chosen by the int extra settingSelection,
 * which is 0 when absent. Page 1 keeps the select-all box and the Save button, and it changes
 * Category objects in memory until Save hands them to GameUtils. Pages 0 and 2 hide both controls
 * and act on a single tap. Page 2 stores its pick in the shared preferences and also returns it to
 * the caller as the result.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.BaseLanguageAdapter;
import com.seltavik.ld.lang.adapter.CategoryListAdapter;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.listener.CategoryCallback;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.GameUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A selection page of the settings, by settingSelection: 0, the base language (as the language
 * switch); 1, the categories that the games use (ticks, saved with Save); 2, the word-of-the-day
 * category, one or all, returned as sp_selected_category (null for all).
 */
public class SettingSelectionActivity extends ActionBarHomeActivity implements CategoryCallback {
    /**
     * Kept as a field so setSelectAllChecked can change the box after onCreate has finished.
     */
    private CheckBox selectAllBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_category_selection);
        HashMap<String, String> labels = getLabels();
        TextView title = findViewById(R.id.tv_title);
        selectAllBox = findViewById(R.id.select_all);
        ListView list = findViewById(R.id.lv_list);
        Button saveButton = findViewById(R.id.btn_save);
        GameUtils.init(this);
        int selection = getIntent().getIntExtra("settingSelection", 0);
        // Page 1 returns early, so the select-all box and the Save button stay visible.
        if (selection == 1) {
            title.setText(labels.get("lblSettingsCategory"));
            saveButton.setText(labels.get("lblSettingsSave"));
            ArrayList<Category> categories = GameUtils.getCategories();
            selectAllBox.setChecked(GameUtils.areAllCategoriesSelected());
            CategoryListAdapter adapter = new CategoryListAdapter(this, categories, 0);
            list.setAdapter(adapter);
            selectAllBox.setOnClickListener(v -> {
                // Every category takes the box's new state, ticked or not, and the adapter then
                // redraws the rows.
                for (Category category : categories) category.selected = selectAllBox.isChecked();
                adapter.notifyDataSetChanged();
            });
            saveButton.setOnClickListener(v -> {
                // The ticks are written only here; leaving the page any other way skips this call.
                GameUtils.saveCategorySelection(categories);
                finish();
            });
            return;
        }
        selectAllBox.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        if (selection == 0) {
            title.setText(labels.get("lblSettingsLanguage"));
            // The page name "Settings" makes a tapped language reopen Settings instead of
            // restarting the app.
            list.setAdapter(new BaseLanguageAdapter(GameUtils.getLanguages(this, ViewUtils.baseLanguageId), this, "Settings"));
            return;
        }
        // Any value other than 0 or 1 reaches the word-of-the-day page.
        title.setText(labels.get("lblNotificationtext"));
        ArrayList<Category> categories = GameUtils.getCategories(this);
        ArrayList<CharSequence> names = new ArrayList<>();
        // The all row comes first, so each list position is one ahead of its category index.
        names.add(labels.get("lblNotificationButtonAll"));
        for (Category category : categories) names.add(ViewUtils.formatCategoryName(category.name));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Example: position 0 gives null for all, and position 3 gives categories.get(2).name.
            String name = position == 0 ? null : categories.get(position - 1).name;
            // For all, the preference holds an empty string, while the result extra carries null.
            getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).edit()
                    .putString("wordOfTheDayCategoryName", name == null ? "" : name).apply();
            setResult(RESULT_OK, new Intent().putExtra("sp_selected_category", name));
            finish();
        });
    }

    @Override
    public Void setSelectAllChecked(boolean isChecked) {
        selectAllBox.setChecked(isChecked);
        return null;
    }

    @Override
    public Void onNoResult() {
        return null;
    }

    @Override
    public void onStart() {
        // This runs on every start, so each return to the page records the screen again.
        super.onStart();
        AnalyticsTracker.init(this);
        AnalyticsTracker.trackScreen("Setting selection page", getIntent().getStringExtra("fromPage"));
    }
}
