package com.seltavik.ld.lang.model;

/** A row of the categories table. */
public class Category {
    public int id;
    public String name;
    /** A locked category is open to premium users only. */
    public boolean locked;
    /** Picture file name, e.g. "animals.png". */
    public String image;
    /** Ticked for the games (and the settings' category selection); stored in the database. */
    public boolean selected;

    public Category() {
    }
}
