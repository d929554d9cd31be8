package com.seltavik.ld.lang.activity;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.fragment.ArmyGameFragment;
import com.seltavik.ld.lang.fragment.ArmyGameFragment2;

/**
 * Hosts Army of Categories, Word Battle and War of Words (selGame 0, 1, 2; the fragments read it)
 * as ImageGame hosts the image quiz: category 1 is the challenge (ArmyGameFragment), any other the
 * practice (ArmyGameFragment2).
 */
public class WarOfWordsActivity extends ImageGame {
    static final String[] GAME_LABELS = {"ArmyOfCategories", "WordBattle", "WarOfWords"};

    @Override
    Fragment fragment(boolean challenge) {
        return challenge ? new ArmyGameFragment() : new ArmyGameFragment2();
    }

    @Override
    String titleKey(boolean challenge) {
        return (challenge ? "lblChallenge" : "lblGame") + GAME_LABELS[getIntent().getIntExtra("selGame", 0)];
    }
}
