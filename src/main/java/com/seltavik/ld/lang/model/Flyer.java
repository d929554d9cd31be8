package com.seltavik.ld.lang.model;

/** A promoted app shown in the flyer dialog or the drawer's featured apps. */
public class Flyer {
    public int id;
    public String name;
    public String storeUrl;
    /** Picture address; several may be given, separated by "|". */
    public String flyerUrl;
    public String iconUrl;

    public Flyer() {
    }
}
