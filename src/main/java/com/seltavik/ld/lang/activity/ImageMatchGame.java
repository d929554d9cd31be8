package com.seltavik.ld.lang.activity;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.fragment.ImageMatchFragment;
import com.seltavik.ld.lang.fragment.ImageMatchFragment2;

/**
 * Hosts Image Match (game 11) as ImageGame hosts the image quiz: the challenge (selCategory 1) in
 * ImageMatchFragment, practice in ImageMatchFragment2, titled with the game's label.
 */
public class ImageMatchGame extends ImageGame {
    @Override
    Fragment fragment(boolean challenge) {
        return challenge ? new ImageMatchFragment() : new ImageMatchFragment2();
    }

    @Override
    String titleKey(boolean challenge) {
        return "lblIMageMatch";
    }
}
