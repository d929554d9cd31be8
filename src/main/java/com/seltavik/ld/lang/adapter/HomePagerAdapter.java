package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.f.a.d_2;
import androidx.f.a.i;
import androidx.viewpager.widget.PagerAdapter;

import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.utils.GameUtils;

/** The phone home's one page: the categories of the word lists, each opening its words. */
public class HomePagerAdapter extends PagerAdapter {
    private final i fragmentManager;

    public HomePagerAdapter(Activity activity, i fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Bundle args = new Bundle();
        args.putBoolean("isParent", false);
        args.putInt("selLangId", GameUtils.languageId);
        args.putString("selLangCode", "de");
        args.putString("language", "German");
        CategoryFragment fragment = new CategoryFragment();
        fragment.e(args);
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
