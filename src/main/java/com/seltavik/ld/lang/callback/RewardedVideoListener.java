package com.seltavik.ld.lang.callback;

/** Receives the end of a rewarded video; isEarned is true when the reward was granted. */
public interface RewardedVideoListener {
    void onRewardGranted(boolean isEarned);
}
