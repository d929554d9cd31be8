package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.CategoryFragment2;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.listener.CategoryClickListener;

/**
 * The phone's detail screen, the tablet's right pane on a screen of its own: the extra "source"
 * "category" shows the categories for the picked language, "word" the words of one category.
 */
public class SecondActivity extends HomeActivity implements CategoryClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No drawer here: the toolbar's home button goes back.
        drawerEnabled = false;
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_second);
        // The extras are the fragment's arguments, as the home passes them.
        Bundle args = getIntent().getExtras();
        Fragment fragment;
        String title;
        if ("category".equals(args.getString("source"))) {
            fragment = new CategoryFragment();
            title = args.getString("language");
        } else {
            fragment = new CategoryFragment2();
            title = args.getString("categoryName");
        }
        fragment.setArguments(args);
        setupToolbar(title, (Toolbar) findViewById(R.id.custom_toolbar));
        getSupportFragmentManager().beginTransaction().replace(R.id.holder_right, fragment).commit();
        findViewById(R.id.fab).setOnClickListener(view -> startActivity(
                new Intent(this, GameActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));
    }

    /** Only a parent list calls this; the categories here open their words themselves. */
    @Override
    public void onCategorySelected(int categoryId, String categoryName) {
    }
}
