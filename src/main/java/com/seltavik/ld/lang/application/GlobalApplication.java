package com.seltavik.ld.lang.application;

import android.app.Activity;
import android.app.Application;

import com.seltavik.ld.lang.callback.RewardedVideoListener;

/** The application; holds the rewarded-video manager shared by the screens. */
public class GlobalApplication extends Application {
    public static RewardedAdsManager rewardedAdsManager = new RewardedAdsManager();

    /**
     * Stand-in for the rewarded-video ads service, which is not part of this build: no video ever
     * loads, so the state stays 0 (not loaded) and a show grants no reward.
     */
    public static class RewardedAdsManager {
        /** 0 not loaded, 1 loaded, 2 loading. */
        private int loadState;

        public int getLoadState() {
            return loadState;
        }

        public void loadAd(Activity activity) {
            loadState = 0;
        }

        public void showAd(Activity activity, RewardedVideoListener listener) {
            listener.onRewardGranted(false);
        }
    }
}
