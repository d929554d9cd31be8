package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.f.a.d_2;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.fragment.GuessWordFragment;
import com.seltavik.ld.lang.fragment.GuessWordFragment2;
import com.seltavik.ld.lang.german.R;

import java.util.HashMap;

/**
 * Hosts Guess the Word (game 3) in rl_fragment: category 1 is the challenge (GuessWordFragment),
 * any other the practice (GuessWordFragment2). WarOfWordsActivity hosts games 0 to 2 the same way,
 * with its own startGame.
 */
public class GuessTheWordActivity extends ActionBarHomeActivity {
    private HashMap<String, String> labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        // Started cold (state 0), the app restarts through the launcher.
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        labels = getLabels();
        startGame(getIntent().getIntExtra("selCategory", 0) == 1);
    }

    void startGame(boolean challenge) {
        if (challenge) {
            showGame(new GuessWordFragment(), "lblChallengeGuessTheWord");
        } else {
            showGame(new GuessWordFragment2(), "lblGameGuessTheWord");
        }
    }

    /** Shows the game's fragment under a toolbar titled with the label of titleKey. */
    void showGame(d_2 fragment, String titleKey) {
        setContentView(R.layout.activity_scramble);
        f().a().a(R.id.rl_fragment, fragment).d();
        setupToolbar(labels.get(titleKey), (Toolbar) findViewById(R.id.custom_toolbar));
    }

    /** Back asks first; only Yes leaves the game. */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"), (dialog, which) -> finish())
                .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) -> dialog.cancel())
                .setCancelable(false).show();
    }
}
