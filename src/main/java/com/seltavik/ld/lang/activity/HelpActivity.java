/*
 * Shows a help page from the app's assets in a WebView, with the title and the file name both
 * taken from the starting intent's extras.
 */
package com.seltavik.ld.lang.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;

/** A help page from the assets (helpFileName), titled helpPageName, with back. */
public class HelpActivity extends ActionBarHomeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_help);
        setupToolbar(getIntent().getStringExtra("helpPageName"), (Toolbar) findViewById(R.id.custom_toolbar));
        WebView page = findViewById(R.id.wv_help);
        // The extra is a path relative to the assets folder, read through the android_asset file
        // scheme.
        page.loadUrl("file:///android_asset/" + getIntent().getStringExtra("helpFileName"));
    }
}
