package com.seltavik.ld.lang.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.f.a.d_2;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.adapter.WordsAdapter;
import com.seltavik.ld.lang.utils.GameUtils;

/** The tablet home's right pane: the words of the category named in the arguments. */
public class CategoryFragment2 extends d_2 {
    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        RecyclerView list = new RecyclerView(l());
        GameUtils.init(l());
        int categoryId = q.getInt("categoryId");
        list.setAdapter(new WordsAdapter(GameUtils.getCategoryWords(l(), q.getString("categoryName")), l(), false,
                categoryId, false, ActionBarHomeActivity.getLabels(), false, true));
        return list;
    }
}
