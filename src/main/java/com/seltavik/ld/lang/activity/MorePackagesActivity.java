/*
 * Shows language packs on two action bar tabs backed by a ViewPager whose pages come from
 * PackPagerAdapter. Selecting a tab moves the pager, and swiping the pager selects the tab, so the
 * two stay in step. The adapter receives four labels loaded through DailyWordHelper.
 * refreshContent reloads these labels and swaps in a new adapter.
 */
package com.seltavik.ld.lang.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.adapter.PackPagerAdapter;
import com.seltavik.ld.lang.callback.CategoryCallback;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.DailyWordHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MorePackagesActivity extends ActionBarHomeActivity implements
		ActionBar.TabListener, CategoryCallback {

	private ViewPager pager;
	public static CategoryCallback listener;
	private ActionBar actionBar;
	private HashMap<String, String> labels;
	private ArrayList<String> labelKeys;
	SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.checkAppState();
		// When the app state is 0, the app restarts and this screen closes before any layout is
		// set.
		if (ViewUtils.appState == 0) {
			ViewUtils.restartApp(this);
			finish();
			return;
		}

		setContentView(R.layout.activity_more_packages);
		prefs=getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref",MODE_PRIVATE);
		
		// The static listener points at the most recently created instance, so refreshContent
		// reaches the page currently shown; onDestroy clears it.
		listener = this;
		pager = (ViewPager) findViewById(com.seltavik.ld.lang.german.R.id.pager);
		// initilisation
		actionBar = getDelegate().getSupportActionBar();
		
		// These four keys fix the labels the adapter gets; refreshContent builds the same list, so
		// both places must change together.
		labels = new HashMap<String, String>();
		labelKeys = new ArrayList<String>();
		labelKeys.add("msgAllLanguagePackInstalled");
		labelKeys.add("msgStopMultipleDownloading");
		labelKeys.add("msgInternetErrorAlert");
		labelKeys.add("lblBuyBtn");
		// init runs before getLabels here and in refreshContent.
		DailyWordHelper.init(this);
		labels = DailyWordHelper.getLabels(labelKeys);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Add a tab for each title, with this activity as its listener
		for (String tabTitle : tabTitles) {
			// Each tab uses this activity as its listener, so onTabSelected handles taps on both
			// tabs.
			actionBar.addTab(actionBar.newTab().setText(tabTitle).setTabListener(this));
		}
		// declared the adapter
		PackPagerAdapter packPagerAdapter = new PackPagerAdapter(
				MorePackagesActivity.this, labels);

		pager.setAdapter(packPagerAdapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping to a page selects the tab with the same index.
				actionBar.setSelectedNavigationItem((position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	// Creating the tab titles.
	private String[] tabTitles = new String[] { "Available Packs","Installed Packs" };

	@Override
	public void onTabSelected(ActionBar.Tab tab) {
		// Tab positions match page indexes, so the first tab shows page 0.
		pager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onStart() {
		try {
			AnalyticsTracker.init(MorePackagesActivity.this);
			AnalyticsTracker.logEvent("More Packages List Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			AnalyticsTracker.init(MorePackagesActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// A destroyed page stops being the listener, so it is not kept alive or refreshed.
		if (listener == this) {
			// Cleared only when it still points at this instance, so a newer page that took over
			// the field keeps it.
			listener = null;
		}
		super.onDestroy();
	}
	
	@Override
	public Void onDownloadStateChanged(boolean isLoading) {
		// The download state is ignored; null is the only value a Void method can return.
		return null;
	}

	// Reloads the labels and rebuilds the pager adapter
	@Override
	public Void refreshContent() {
		labels = new HashMap<String, String>();
		labelKeys = new ArrayList<String>();
		labelKeys.add("msgAllLanguagePackInstalled");
		labelKeys.add("msgStopMultipleDownloading");
		labelKeys.add("msgInternetErrorAlert");
		labelKeys.add("lblBuyBtn");
		DailyWordHelper.init(this);
		labels = DailyWordHelper.getLabels(labelKeys);
		// A new adapter replaces the old one, so the pages are rebuilt with the reloaded labels.
		pager.setAdapter(new PackPagerAdapter(MorePackagesActivity.this, labels));
		return null;
	}
}
