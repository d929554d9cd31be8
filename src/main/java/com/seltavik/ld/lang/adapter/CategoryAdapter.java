/*
 * Binds a list of Category models to row_category rows. Each row's picture comes from the images
 * folder under the stored extraction path, and the launcher icon is used when no picture file is
 * found. Locked categories are drawn faded. One row can carry the selector colour, set through
 * setSelectedPosition, but only when the adapter was built for a parent list on a tablet;
 * elsewhere the position is recorded and no row is coloured.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;

import java.io.File;
import java.util.ArrayList;

/** Rows of categories: the category picture (from the image package when present) and its name. */
public class CategoryAdapter extends BaseAdapter {
    private final ArrayList<Category> categories;
    private final Activity activity;
    private final boolean isParent;
    private final boolean isTablet;
    private final String imagePath;
    /**
     * -1 matches no position, so no row is marked until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public CategoryAdapter(ArrayList<Category> categories, Activity activity, boolean isParent, boolean isTablet) {
        this.categories = categories;
        this.activity = activity;
        this.isParent = isParent;
        this.isTablet = isTablet;
        imagePath = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getString("extractionPath", "") + "images/";
    }

    /** Marks the tapped row; on a tablet's left pane the mark stays to show the open category. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws the visible rows so the old mark is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the category's id, not its position, so item-click listeners receive it as
        // their id argument.
        return categories.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old picture, alpha and background, so each of these is set
        // again on every call below.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.row_category, parent, false);
        Category category = categories.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(ViewUtils.formatCategoryName(category.name));
        ImageView image = row.findViewById(R.id.iv_image);
        File picture = new File(imagePath + category.image);
        // A null image name would build a path ending in "null"; the check sends it to the
        // launcher icon, as it does a missing file.
        if (category.image != null && picture.isFile()) {
            image.setImageBitmap(BitmapFactory.decodeFile(picture.getAbsolutePath()));
        } else {
            image.setImageResource(R.mipmap.ic_launcher);
        }
        // Locked categories are drawn at 0.6 alpha; all others are fully opaque.
        row.setAlpha(category.locked ? 0.6f : 1f);
        // Example: with selectedPosition 2 on a tablet's parent list, row 2 gets the selector
        // colour and every other row a transparent background.
        boolean marked = position == selectedPosition && isParent && isTablet;
        row.setBackgroundColor(marked ? activity.getResources().getColor(R.color.selector) : Color.TRANSPARENT);
        return row;
    }
}
