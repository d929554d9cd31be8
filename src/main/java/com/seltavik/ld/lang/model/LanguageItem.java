package com.seltavik.ld.lang.model;

/** A row of the languages table. */
public class LanguageItem {
    public int id;
    /** Same value as {@link #id}. */
    public int languageId;
    /** The language's English name, e.g. "French". */
    public String name;
    /** Same value as {@link #name}. */
    public String languageName;
    /** ISO code, e.g. "fr". */
    public String code;
    /** The language's own name, e.g. "Français". */
    public String translationName;
    public boolean isSelected;

    public LanguageItem() {
    }
}
