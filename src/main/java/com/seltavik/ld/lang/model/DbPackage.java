package com.seltavik.ld.lang.model;

/** A saved favourite: a word kept under a package (database) name. */
public class DbPackage {
    public int id;
    public String dbName;
    public int wordId;

    public DbPackage() {
    }
}
