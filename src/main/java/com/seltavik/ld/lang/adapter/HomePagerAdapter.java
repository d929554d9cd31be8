/*
 * Supplies the two home pages to a ViewPager: position 0 is a LanguageListFragment, and any other
 * position is a CategoryFragment whose arguments carry isParent true. Each page is put in place by
 * a fragment transaction on the container, and the fragment itself is the key that the pager later
 * matches to its view.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.LanguageListFragment;

/**
 * The phone home's two pages, those of the tablet's left pane: the languages, then the categories
 * (isParent), each tap handed to the home.
 */
public class HomePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public HomePagerAdapter(Activity activity, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new LanguageListFragment();
        } else {
            fragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putBoolean("isParent", true);
            fragment.setArguments(args);
        }
        // The fragment replaces whatever the container holds, found by the container's id, and is
        // returned so the pager keeps it as this page's key.
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
