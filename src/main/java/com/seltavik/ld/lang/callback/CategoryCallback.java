package com.seltavik.ld.lang.callback;

/** Tells the package screen that a download started or ended, or that its lists must reload. */
public interface CategoryCallback {
    Void onDownloadStateChanged(boolean running);

    Void refreshContent();
}
