// Stand-in for AndroidX AppCompat's ActionBar: wraps the activity's framework android.app.ActionBar
// (looked up on each call, since setActionBar may replace it). Tabs hand on to the framework's
// action-bar tabs where the bar supports them, and are kept here otherwise.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ActionBar extends a_2 {
    private final Activity activity;
    private final List<Tab> tabs = new ArrayList<>();
    private int selectedTab = -1;
    private boolean frameworkTabs;

    ActionBar(Activity activity) {
        this.activity = activity;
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

    @Override
    public void b(CharSequence title) {
        setTitle(title);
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

    @Override
    public void a() {
        android.app.ActionBar bar = bar();
        frameworkTabs = false;
        if (bar != null) {
            try {
                bar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
                frameworkTabs = true;
            } catch (RuntimeException e) {
                // A toolbar action bar has no tabs; they are then kept here without a tab strip.
            }
        }
    }

    @Override
    public void a(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (frameworkTabs) {
            bar().setSelectedNavigationItem(position);
        } else {
            select(position);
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
        } else if (selectedTab < 0) {
            // The first tab added is selected, as on a real action bar.
            select(tab.position);
        }
    }

    private void select(int position) {
        if (position == selectedTab) {
            return;
        }
        selectedTab = position;
        Tab tab = tabs.get(position);
        if (tab.listener != null) {
            tab.listener.a(tab);
        }
    }

    public static class Tab extends a_2.b_2 {
        int position = -1;
        CharSequence text;
        TabListener listener;

        /** setText(CharSequence). */
        public Tab a(String text) {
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

        @Override
        public int a() {
            return position;
        }
    }

    public interface TabListener {
        /** onTabSelected(Tab). */
        void a(Tab tab);
    }
}
