package com.seltavik.ld.lang.activity;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.fragment.MatchTextFragment;
import com.seltavik.ld.lang.fragment.MatchTextGameFragment;

/** Hosts Word Match (game 12) as ImageMatchGame does: the challenge in MatchTextFragment, practice in MatchTextGameFragment. */
public class TextMatchGame extends ImageMatchGame {
    @Override
    Fragment fragment(boolean challenge) {
        return challenge ? new MatchTextFragment() : new MatchTextGameFragment();
    }

    @Override
    String titleKey(boolean challenge) {
        return "lblWordMatch";
    }
}
