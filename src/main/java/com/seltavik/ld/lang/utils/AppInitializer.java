package com.seltavik.ld.lang.utils;

import com.seltavik.ld.lang.application.GlobalApplication;

/** One-off start-up work once a home screen shows: loads the first rewarded video. */
public class AppInitializer {
    private static boolean initialized;

    public static void init() {
        if (initialized) return;
        initialized = true;
        GlobalApplication.rewardedAdsManager.loadAd(null);
    }
}
