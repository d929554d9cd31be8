package com.seltavik.ld.lang.listener;

/** Implemented by the screens that host a CategoryFragment. */
public interface CategoryClickListener {
    void onCategorySelected(int categoryId, String categoryName);
}
