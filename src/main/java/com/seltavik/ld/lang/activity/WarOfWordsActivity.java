package com.seltavik.ld.lang.activity;

import com.seltavik.ld.lang.fragment.ArmyGameFragment;
import com.seltavik.ld.lang.fragment.ArmyGameFragment2;

/**
 * Hosts Army of Categories, Word Battle and War of Words (selGame 0, 1, 2; the fragments read it):
 * category 1 is the challenge (ArmyGameFragment), any other the practice (ArmyGameFragment2).
 */
public class WarOfWordsActivity extends GuessTheWordActivity {
    static final String[] GAME_LABELS = {"ArmyOfCategories", "WordBattle", "WarOfWords"};

    @Override
    void startGame(boolean challenge) {
        String game = GAME_LABELS[getIntent().getIntExtra("selGame", 0)];
        if (challenge) {
            showGame(new ArmyGameFragment(), "lblChallenge" + game);
        } else {
            showGame(new ArmyGameFragment2(), "lblGame" + game);
        }
    }
}
