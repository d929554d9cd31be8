/*
 * Builds a bare RecyclerView for the pane and fills it with a WordsAdapter over the words of the
 * category named in the arguments.
 */
package com.seltavik.ld.lang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.adapter.WordsAdapter;
import com.seltavik.ld.lang.utils.GameUtils;

/** The tablet home's right pane: the words of the category named in the arguments. */
public class CategoryFragment2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        // GameUtils is initialised with the activity before the words are fetched; the fragment
        // must be created with arguments holding categoryId and categoryName.
        GameUtils.init(getActivity());
        int categoryId = getArguments().getInt("categoryId");
        // isFavourite is false, so taking a word out of the favourites here keeps its row.
        list.setAdapter(new WordsAdapter(GameUtils.getCategoryWords(getActivity(), getArguments().getString("categoryName")), getActivity(), false,
                categoryId, false, ActionBarHomeActivity.getLabels(), false, true));
        return list;
    }
}
