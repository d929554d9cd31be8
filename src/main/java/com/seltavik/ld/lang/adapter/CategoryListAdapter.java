package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.listener.CategoryCallback;
import com.seltavik.ld.lang.model.Category;

import java.util.ArrayList;

/**
 * Rows of categories with a tick each. A tap flips the item's selected flag in place (the screen
 * saves the list) and tells the screen, which must be a CategoryCallback, whether all are ticked.
 */
public class CategoryListAdapter extends BaseAdapter {
    private final Context context;
    private final CategoryCallback callback;
    private final ArrayList<Category> categories;

    public CategoryListAdapter(Context context, ArrayList<Category> categories, int selectedCount) {
        this.context = context;
        this.callback = (CategoryCallback) context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox box = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_category_selection, parent, false));
        Category category = categories.get(position);
        box.setText(ViewUtils.formatCategoryName(category.name));
        box.setChecked(category.selected);
        box.setOnClickListener(v -> toggle(category, box.isChecked()));
        return box;
    }

    private void toggle(Category category, boolean checked) {
        category.selected = checked;
        // Select-all changes the flags without this adapter, so the count is taken afresh.
        int selectedCount = 0;
        for (Category item : categories) {
            if (item.selected) selectedCount++;
        }
        callback.setSelectAllChecked(selectedCount == categories.size());
        if (selectedCount == 0) {
            callback.onNoResult();
        }
    }
}
