// Stand-in for AndroidX AppCompat's ActionBar: wraps the activity's framework android.app.ActionBar
// (looked up on each call, since setActionBar may replace it). Tabs hand on to the framework's
// action-bar tabs where the bar supports them; a toolbar action bar shows them as a strip of
// labels at its end.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ActionBar {
    public static final int NAVIGATION_MODE_TABS = 2;

    private final Activity activity;
    private final AppCompatDelegate delegate;
    private LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private int selectedTab = -1;
    private boolean frameworkTabs;

    ActionBar(Activity activity, AppCompatDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    private android.app.ActionBar bar() {
        return activity.getActionBar();
    }

    public void setTitle(CharSequence title) {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.setHomeButtonEnabled(enabled);
        }
    }

    /**
     * A mode other than NAVIGATION_MODE_TABS is never passed on to the framework bar, so a tab
     * mode set earlier stays on it, unlike AppCompat, which switches the bar to the mode given.
     */
    public void setNavigationMode(int mode) {
        android.app.ActionBar bar = bar();
        frameworkTabs = false;
        if (bar != null && mode == NAVIGATION_MODE_TABS) {
            try {
                bar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
                frameworkTabs = true;
            } catch (RuntimeException e) {
                // A toolbar action bar has no tabs of its own: the strip in the toolbar shows them.
                if (delegate.toolbar != null && strip == null) {
                    strip = new LinearLayout(activity);
                    delegate.toolbar.addView(strip, new android.widget.Toolbar.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
                }
            }
        }
    }

    public void setSelectedNavigationItem(int position) {
        // Positions outside the tab list are ignored here, while AppCompat's action bar fails on a
        // position it has no tab for.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (frameworkTabs) {
            bar().setSelectedNavigationItem(position);
        } else {
            select(position);
        }
    }

    /** Marks the selected tab's label in the strip: white on a lighter band, the others dimmed. */
    private void mark() {
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            TextView label = (TextView) strip.getChildAt(i);
            label.setSelected(i == selectedTab);
            label.setTextColor(i == selectedTab ? Color.WHITE : 0xB3FFFFFF);
            label.setBackgroundColor(i == selectedTab ? 0x40FFFFFF : Color.TRANSPARENT);
        }
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        if (frameworkTabs) {
            android.app.ActionBar bar = bar();
            android.app.ActionBar.Tab frameworkTab = bar.newTab().setText(tab.text)
                    .setTabListener(new android.app.ActionBar.TabListener() {
                        @Override
                        public void onTabSelected(android.app.ActionBar.Tab t, FragmentTransaction ft) {
                            select(tab.position);
                        }

                        @Override
                        public void onTabUnselected(android.app.ActionBar.Tab t, FragmentTransaction ft) {
                        }

                        @Override
                        public void onTabReselected(android.app.ActionBar.Tab t, FragmentTransaction ft) {
                        }
                    });
            bar.addTab(frameworkTab);
        } else {
            if (strip != null) {
                TextView label = new TextView(activity);
                label.setText(tab.text);
                label.setGravity(Gravity.CENTER);
                label.setPadding(24, 0, 24, 0);
                label.setOnClickListener(v -> select(tab.position));
                strip.addView(label, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (selectedTab < 0) {
                // The first tab added is selected, as on a real action bar.
                select(tab.position);
            }
            mark();
        }
    }

    private void select(int position) {
        // Selecting the tab that is already selected does nothing here, whereas AppCompat calls
        // onTabReselected, a method this TabListener does not have.
        if (position == selectedTab) {
            return;
        }
        selectedTab = position;
        mark();
        Tab tab = tabs.get(position);
        if (tab.listener != null) {
            tab.listener.onTabSelected(tab);
        }
    }

    public static class Tab {
        int position = -1;
        CharSequence text;
        TabListener listener;

        public Tab setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            this.listener = listener;
            return this;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface TabListener {
        void onTabSelected(Tab tab);
    }
}
