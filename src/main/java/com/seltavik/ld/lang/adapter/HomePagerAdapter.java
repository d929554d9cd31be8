package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.f.a.d_2;
import androidx.f.a.i;
import androidx.viewpager.widget.PagerAdapter;

import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.LanguageListFragment;

/**
 * The phone home's two pages, those of the tablet's left pane: the languages, then the categories
 * (isParent), each tap handed to the home.
 */
public class HomePagerAdapter extends PagerAdapter {
    private final i fragmentManager;

    public HomePagerAdapter(Activity activity, i fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        d_2 fragment;
        if (position == 0) {
            fragment = new LanguageListFragment();
        } else {
            fragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putBoolean("isParent", true);
            fragment.e(args);
        }
        fragmentManager.a().a(container.getId(), fragment).d();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((d_2) object).S == view;
    }
}
