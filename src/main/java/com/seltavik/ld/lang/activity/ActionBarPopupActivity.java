package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.seltavik.ld.lang.german.R;

/**
 * Adds the options menu (search and language selection) and the drawer flags of the screens with
 * a custom toolbar.
 */
public class ActionBarPopupActivity extends ActionBarHomeActivity {
    /** The view that hosts flyer dialogs; null while flyers are off. */
    public Object flyerHost;
    public boolean hasBackNavigation;
    public boolean hasCustomToolbar;
    public boolean showDrawerMenu = true;
    private final boolean searchEnabled;

    public ActionBarPopupActivity(boolean showSearch) {
        searchEnabled = showSearch;
    }

    public ActionBarPopupActivity() {
        this(false);
    }

    /** Shows the home button of a custom toolbar as a back arrow when hasBackNavigation is set. */
    public void setupDrawer() {
        if (hasCustomToolbar && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackNavigation);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_popup, menu);
        menu.findItem(R.id.action_search).setVisible(searchEnabled);
        menu.findItem(R.id.language_selection).setVisible(showDrawerMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.language_selection) {
            startActivity(new Intent(this, ChooseBaseLanguageActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
