/*
 * Shows the quick-list names from GameUtils in a plain list and opens WordsActivity for the tapped
 * name. As on the other screens, an app state of 0 makes it restart the app and close before any
 * layout is set.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.GameUtils;

import java.util.ArrayList;

/** The quick list: the staple lists by name; a tap opens the words of that list. */
public class StaplesActivity extends ActionBarHomeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_staples);
        setupToolbar(getLabels().get("lblQuickListIcon"), findViewById(R.id.custom_toolbar));
        GameUtils.init(this);
        ArrayList<String> staples = GameUtils.getQuickList();
        ListView list = findViewById(R.id.lv_staples);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, staples));
        // The position indexes the same staples list the adapter shows, so row n sends
        // staples.get(n) as categoryName, together with fromStaple and isExistingCategory set to
        // 1.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, WordsActivity.class);
            intent.putExtra("fromStaple", true);
            intent.putExtra("isExistingCategory", 1);
            intent.putExtra("categoryName", staples.get(position));
            startActivity(intent);
        });
    }
}
