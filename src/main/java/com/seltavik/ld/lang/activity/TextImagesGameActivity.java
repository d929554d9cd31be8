package com.seltavik.ld.lang.activity;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.fragment.QuestionFragment;
import com.seltavik.ld.lang.fragment.TextImageGameFragment;

/**
 * Hosts Guess Visual (game 13) as ImageGame hosts the image quiz: category 1, the challenge, uses
 * TextImageGameFragment; any other category uses QuestionFragment.
 */
public class TextImagesGameActivity extends ImageGame {
    @Override
    Fragment fragment(boolean challenge) {
        return challenge ? new TextImageGameFragment() : new QuestionFragment();
    }

    @Override
    String titleKey(boolean challenge) {
        return "lblGuessVisualForWord";
    }
}
