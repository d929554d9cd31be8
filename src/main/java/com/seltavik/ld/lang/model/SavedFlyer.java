package com.seltavik.ld.lang.model;

/** A flyer the user opened, kept in the saved_flyers table. */
public class SavedFlyer {
    public int id;
    public String name;
    public String storeUrl;

    public SavedFlyer() {
    }
}
