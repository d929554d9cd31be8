package com.seltavik.ld.lang.listener;

/** Implemented by the screens that show a CategoryListAdapter: it reports the ticks' state. */
public interface CategoryCallback {
    /** Called after each tick with whether every category is now ticked. */
    Void setSelectAllChecked(boolean isChecked);

    /** Called when the last ticked category is unticked. */
    Void onNoResult();
}
