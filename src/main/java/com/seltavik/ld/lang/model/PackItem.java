package com.seltavik.ld.lang.model;

/** A pack of the package server's catalogue (audio or images), or one installed from it. */
public class PackItem {
    public String name;
    /** "audio" or "images". */
    public String kind;
    public int version;
    /** Size of the download in bytes. */
    public long size;
    public boolean free;

    public PackItem() {
    }
}
