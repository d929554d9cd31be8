/*
 * Feeds a list with LanguageItem rows, inflating row_language only when no recycled view is given.
 * On a tablet, setSelectedPosition records one row and redraws the list so that this row alone
 * gets the selector colour; on a phone no row is ever coloured.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;

/** Rows of languages: the English name and the language's own name. */
public class LanguageAdapter extends BaseAdapter {
    private final ArrayList<LanguageItem> languages;
    private final Activity activity;
    private final boolean isTablet;
    /**
     * -1 matches no position, so no row is marked until a tap is recorded.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(ArrayList<LanguageItem> languages, Activity activity, boolean isTablet) {
        this.languages = languages;
        this.activity = activity;
        this.isTablet = isTablet;
    }

    /** Marks the tapped row on a tablet, where the list stays beside the opened language. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return languages == null ? 0 : languages.size();
    }

    @Override
    public LanguageItem getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return languages.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.row_language, parent, false);
        LanguageItem language = languages.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(language.languageName);
        ((TextView) row.findViewById(R.id.tv_local_name)).setText(language.translationName);
        // Every row sets its background either way, because a recycled row may still carry the
        // colour of a row marked earlier.
        boolean marked = isTablet && position == selectedPosition;
        row.setBackgroundColor(marked ? activity.getResources().getColor(R.color.selector) : Color.TRANSPARENT);
        return row;
    }
}
