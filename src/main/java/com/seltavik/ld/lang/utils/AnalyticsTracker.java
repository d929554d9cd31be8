package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records screens, events and user properties. No analytics service is linked into this build, so
 * the records go to the log under the tag "Analytics".
 */
public class AnalyticsTracker {
    private static final String TAG = "Analytics";
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void logEvent(String event) {
        Log.i(TAG, packageName + " event: " + event);
    }

    public static void logEvent(String event, String value) {
        Log.i(TAG, packageName + " event: " + event + " = " + value);
    }

    public static void trackScreen(String screen) {
        Log.i(TAG, packageName + " screen: " + screen);
    }

    public static void trackScreen(String screen, String source) {
        Log.i(TAG, packageName + " screen: " + screen + " from " + source);
    }

    public static void trackProperty(String name, String value) {
        Log.i(TAG, packageName + " user property: " + name + " = " + value);
    }
}
