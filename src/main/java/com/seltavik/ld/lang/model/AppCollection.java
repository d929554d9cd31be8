/*
 * Holds one app entry and turns it into a map for writing.
 */
package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/** The app entry written to the signed-in user's app collection. */
public class AppCollection {
    public String id;
    public String name;
    public String packageName;

    public AppCollection(String id, String name, String packageName) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
    }

    public Map<String, Object> toMap() {
        // A new map is built on each call, keyed by the field names, so changes to it leave this
        // object as it was.
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("packageName", packageName);
        return map;
    }
}
