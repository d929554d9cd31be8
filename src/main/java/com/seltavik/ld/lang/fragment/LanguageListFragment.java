/*
 * Shows the language list from GameUtils and passes taps to the host activity, which must
 * implement LanguageClickListener and, for scroll handling, be a HomeActivity. In
 * onActivityCreated, the screen width stored in shared preferences picks tablet or phone mode.
 * Tablets auto-select the first language. Phones show a progress bar on each tap, and onResume
 * hides it again. onResume also rebuilds the list when the "languageSelection" preference is 1,
 * then resets it to 0.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.adapter.LanguageAdapter;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.listener.LanguageClickListener;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.GameUtils;

import java.util.ArrayList;

/**
 * Fragment Responsible for displaying Language list and details
 */
public final class LanguageListFragment extends Fragment {
    /**
     * Set in onAttach before any view callback runs; every selection call below depends on it.
     */
    private LanguageClickListener listener;
    private ListView listView;
    private LanguageAdapter adapter;
    private ArrayList<LanguageItem> languages;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private boolean isTablet = false;
    /**
     * Stays null in tablet mode, which is why every use is null-checked.
     */
    private ProgressBar progressBar;

    /**
     * Responsible for initialisation of layout elements
     *
     * @param inflater          - Inflates the xml layout
     * @param container         - Root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    /**
     * Inherited Lifecycle call back method
     * Initialize listener
     *
     * @param activity Activity attached to the Fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (LanguageClickListener) activity;
        } catch (ClassCastException e) {
            // The rethrown exception drops the original one and carries a message naming the
            // activity instead.
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.OnItemSelectedListener");
        }
    }

    /**
     * Inherited Lifecycle call back method
     * Initialize Object for various view elements
     *
     * @param savedInstanceState - Saved State
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) getView().findViewById(R.id.lv_languages);
        pref = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the fragment falls back to phone mode; a stored 720 would
        // select tablet mode.
        int width = pref.getInt("screenWidth", 0);
        if (width >= 600) {
            isTablet = true;
        } else {
            // Looked up in the activity's layout, not the fragment's own view.
            progressBar = getActivity().findViewById(R.id.progress_bar);
        }
        // GameUtils is initialised with the activity before the language list is read from it.
        GameUtils.init(getActivity());
        languages = GameUtils.getLanguages(getActivity());
        adapter = new LanguageAdapter(languages, getActivity(), isTablet);
        listView.setAdapter(adapter);
        if (isTablet) {
            // Selects the first entry automatically; an empty list would throw
            // IndexOutOfBoundsException here.
            listener.onLanguageSelected(languages.get(0).id, languages.get(0).name, languages.get(0).code);
        }
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            // The position indexes the same list the adapter was built from, so row and item
            // match.
            listener.onLanguageSelected(languages.get(position).id, languages.get(position).name, languages.get(position).code);
            adapter.setSelectedPosition(position);
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle hides the FAB and touch scrolling shows it; other states, such as flinging,
                // leave it unchanged.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The cast throws ClassCastException unless the object is a HomeActivity.
                    HomeActivity parent = ((HomeActivity) getActivity());
                    parent.setFabVisible(false);

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    HomeActivity parent = ((HomeActivity) getActivity());
                    parent.setFabVisible(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inherited Lifecycle call back method
     * Set up the list view items based on language selection
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the value 1 triggers a rebuild, and a missing key reads as 0, so nothing is
        // reloaded by default.
        if (pref.getInt("languageSelection", 0) == 1) {
            GameUtils.init(getActivity());
            languages = GameUtils.getLanguages(getActivity());
            adapter = new LanguageAdapter(languages, getActivity(), isTablet);
            listView.setAdapter(adapter);
            if (isTablet) {
                listener.onLanguageSelected(languages.get(0).id, languages.get(0).name, languages.get(0).code);
            }
            edit = pref.edit();
            edit.putInt("languageSelection", 0);
            // commit writes synchronously, so the flag is already 0 before the next onResume can
            // read it.
            edit.commit();
        }
        // Hides the bar that an item tap made visible in phone mode.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }
}
