package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;

/**
 * Not built yet: the two pages (available and installed packs) of the package screen, as empty
 * lists until the package download is built.
 */
public class PackPagerAdapter extends PagerAdapter {
    private final Activity activity;

    public PackPagerAdapter(Activity activity, HashMap<String, String> labels) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView page = new ListView(activity);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
