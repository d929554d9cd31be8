/*
 * Lists the games by their titles in the current base language and opens GameLevelActivity for the
 * tapped row, with its game number as selGame.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The game chooser: every game that GameLevelActivity knows; a tap opens its level screen. */
public class GameActivity extends ActionBarHomeActivity {
    /** selGame of each row, with the label key of its title. */
    static final int[] GAMES = {0, 1, 2, 3, 4, 5, 6, 8, 10, 11, 12, 13};
    /**
     * GAME_LABELS runs parallel to GAMES: both hold twelve entries, and a row's position indexes
     * both, so a new game must be added to each at the same place.
     */
    static final String[] GAME_LABELS = {"lblGameArmyOfCategories", "lblGameWordBattle", "lblGameWarOfWords",
            "lblGameGuessTheWord", "lblGameScramble", "lblAudioGameSoundChamp", "lblAudioGameSoundDIce",
            "lblPronounceGameText", "lblVisualRoundQuiz", "lblIMageMatch", "lblWordMatch", "lblGuessVisualForWord"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        // With app state 0 the app is restarted and this screen closed before any layout is built.
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_game);
        HashMap<String, String> labels = getLabels();
        setupToolbar(labels.get("lblGameIcon"), (Toolbar) findViewById(R.id.custom_toolbar));
        ArrayList<String> titles = new ArrayList<>();
        for (String key : GAME_LABELS) {
            titles.add(labels.get(key));
        }
        ListView list = findViewById(R.id.lv_games);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.row_game, titles));
        // The row position picks the game number: the eighth row, position 7, opens game 8,
        // Pronounce.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, GameLevelActivity.class).putExtra("selGame", GAMES[position])));
    }
}
