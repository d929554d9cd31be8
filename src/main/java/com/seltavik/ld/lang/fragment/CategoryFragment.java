/*
 * Shows the list of word categories and sends a tapped category on, either to the host activity or
 * to a word screen. The categories come from GameUtils and are shown through a CategoryAdapter. A
 * stored screen width decides the tablet layout, and on a tablet in parent mode the first category
 * is picked on its own. A flag blocks further taps until onResume clears it. onResume also reloads
 * the list when the "categorySelection" preference is 1, then resets that preference to 0.
 */
package com.seltavik.ld.lang.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.activity.NewUpgradeActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.adapter.CategoryAdapter;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.listener.CategoryClickListener;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.utils.GameUtils;

import java.util.ArrayList;

public final class CategoryFragment extends Fragment {

    private boolean animating;
    private CategoryAdapter categoryAdapter;
    private ArrayList<Category> categories;
    private CategoryClickListener itemSelectedListener;
    private ListView listView = null;
    private boolean isParent = false;
    private boolean isTablet = false;
    /**
     * Starts at 1, is replaced by the "selLangId" argument in onActivityCreated, and is passed on
     * to WordsActivity.
     */
    private int selectedLangId = 1;
    private SharedPreferences prefs;
    /**
     * Tap guard: set on the first tap so that double taps do nothing. It is cleared in onResume,
     * or at once after a parent-mode tap on a tablet.
     */
    private boolean itemClicked = false;
    private SharedPreferences.Editor editor;
    /**
     * Looked up only on phones, so it stays null on tablets, which is why each use checks for
     * null.
     */
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    /**
     * Throws unless the host implements CategoryClickListener, so itemSelectedListener is set
     * whenever the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CategoryClickListener) {
            this.itemSelectedListener = (CategoryClickListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet CategoryFragment.OnItemSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = getView().findViewById(R.id.lv_categories);
        isParent = getArguments().getBoolean("isParent");
        selectedLangId = getArguments().getInt("selLangId");
        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // A width that was never stored reads as 0 and counts as a phone. A width of 600 or more,
        // for example 800, selects the tablet layout.
        int screenWidth = prefs.getInt("screenWidth", 0);
        if (screenWidth >= 600) {
            isTablet = true;
        } else {
            // Searches the host activity's views, not this fragment's layout.
            progressBar = getActivity().findViewById(R.id.progress_bar);
        }
        // When appState is 0, no adapter is set and categories are not loaded here.
        if (ViewUtils.appState != 0) {
            GameUtils.init(getActivity());
            categories = GameUtils.getCategories(getActivity());
            categoryAdapter = new CategoryAdapter(categories, getActivity(), isParent, isTablet);
            listView.setAdapter(categoryAdapter);
        }
        // Selecting the first entry needs a loaded, non-empty list.
        if (isTablet && isParent) {
            itemSelectedListener.onCategorySelected(categories.get(0).id, categories.get(0).name);
        }
        listView.setOnItemClickListener(this::onItemClick);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The button shows while a finger drags the list and hides when scrolling stops.
                // Fling leaves it as it is. The cast requires the host to be a HomeActivity.
                if (scrollState == SCROLL_STATE_IDLE)
                    ((HomeActivity) getActivity()).setFabVisible(false);
                else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    ((HomeActivity) getActivity()).setFabVisible(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Routes one tap three ways: a locked category without premium goes to the upgrade screen,
     * parent mode tells the host, and otherwise WordsActivity starts after a fade.
     */
    private void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (!itemClicked) {
            itemClicked = true;
            categoryAdapter.setSelectedPosition(position);
            // Tints the whole list with the selector colour as tap feedback.
            listView.setBackgroundColor(requireContext().getResources().getColor(R.color.selector));
            SharedPreferences prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            boolean isPremium = prefs.getBoolean("isPremium", false);
            // Premium is read fresh on each tap, so a purchase made elsewhere counts at once. The
            // tap guard stays set until the user comes back and onResume runs.
            if (!isPremium && categories.get(position).locked) {
                // Static flag set before the upgrade screen is started.
                ActionBarHomeActivity.upgradeScreenOpened = true;
                Intent intent = new Intent(getActivity(), NewUpgradeActivity.class);
                intent.putExtra("fromPage", "Locked Category");
                startActivity(intent);
            } else {
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                if (isParent) {
                    itemSelectedListener.onCategorySelected(categories.get(position).id, categories.get(position).name);
                    // On a tablet the list stays beside the words it opened and takes the next tap.
                    itemClicked = !isTablet;
                } else {
                    // Language code and name are copied from this fragment's arguments, so both
                    // must be supplied for the word screen to get them.
                    final Intent intent = new Intent(getActivity(), WordsActivity.class);
                    intent.putExtra("categoryId", categories.get(position).id);
                    intent.putExtra("categoryName", categories.get(position).name);
                    intent.putExtra("selLangId", selectedLangId);
                    intent.putExtra("selLangCode", getArguments().getString("selLangCode"));
                    intent.putExtra("language", getArguments().getString("language"));
                    // Both the image and the name fade from 0.3 to full alpha together over 300
                    // ms. With an accelerate factor of 2 most of the change comes near the end.
                    ObjectAnimator imageAnim = ObjectAnimator.ofFloat(view.findViewById(R.id.iv_image), "alpha", 0.3f, 1f);
                    ObjectAnimator textAnim = ObjectAnimator.ofFloat(view.findViewById(R.id.tv_name), "alpha", 0.3f, 1f);
                    ArrayList<ObjectAnimator> animators = new ArrayList<>();
                    animators.add(imageAnim);
                    animators.add(textAnim);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
                    animSet.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The word screen opens only after the fade ends, about 300 ms after
                            // the tap.
                            startActivity(intent);
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animSet.setDuration(300L);
                    animSet.setInterpolator(new AccelerateInterpolator(2f));
                    animSet.start();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the tap guard so the list accepts taps again after returning from an opened
        // screen.
        itemClicked = false;
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        // Reload the categories when the selection flag was set, then clear the flag
        int categorySelection = prefs.getInt("categorySelection", 0);
        // If the flag is 1 but appState is 0, nothing is reloaded and the flag stays set for a
        // later resume.
        if (categorySelection == 1 && ViewUtils.appState != 0) {
            GameUtils.init(getActivity());
            categories = GameUtils.getCategories(getActivity());
            categoryAdapter = new CategoryAdapter(categories, getActivity(), isParent, isTablet);
            listView.setAdapter(categoryAdapter);
            // Mirrors onActivityCreated, so a tablet in parent mode shows the first category of
            // the reloaded list.
            if (isTablet && isParent) {
                itemSelectedListener.onCategorySelected(categories.get(0).id, categories.get(0).name);
            }
            // commit writes at once, so the next onResume reads 0 and does not reload again.
            editor = prefs.edit();
            editor.putInt("categorySelection", 0);
            editor.commit();
        }

    }

}
