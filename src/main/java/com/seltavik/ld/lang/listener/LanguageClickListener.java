package com.seltavik.ld.lang.listener;

/** Implemented by the screens that host a LanguageListFragment. */
public interface LanguageClickListener {
    void onLanguageSelected(int languageId, String languageName, String languageCode);
}
