package com.seltavik.ld.lang.activity;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.fragment.GuessWordFragment;
import com.seltavik.ld.lang.fragment.GuessWordFragment2;

/**
 * Hosts Guess the Word (game 3) as ImageGame hosts the image quiz: category 1 is the challenge
 * (GuessWordFragment), any other the practice (GuessWordFragment2).
 */
public class GuessTheWordActivity extends ImageGame {
    @Override
    Fragment fragment(boolean challenge) {
        return challenge ? new GuessWordFragment() : new GuessWordFragment2();
    }

    @Override
    String titleKey(boolean challenge) {
        return challenge ? "lblChallengeGuessTheWord" : "lblGameGuessTheWord";
    }
}
