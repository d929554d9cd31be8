package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.fragment.ImageQuizFragment;
import com.seltavik.ld.lang.fragment.ImageQuizFragment2;
import com.seltavik.ld.lang.german.R;

import java.util.HashMap;

/**
 * Hosts the image quiz (game 10) in the rl_fragment container: category 1, the challenge, uses
 * ImageQuizFragment; any other category uses ImageQuizFragment2. Back asks before leaving. The other
 * games' hosts extend it with their own fragments and titles.
 */
public class ImageGame extends ActionBarHomeActivity {
    private HashMap<String, String> labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_scramble);
        labels = getLabels();
        boolean challenge = getIntent().getIntExtra("selCategory", 0) == 1;
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment, fragment(challenge)).commit();
        setupToolbar(labels.get(titleKey(challenge)), (Toolbar) findViewById(R.id.custom_toolbar));
    }

    /** The game's screen in the challenge, or in practice. */
    Fragment fragment(boolean challenge) {
        return challenge ? new ImageQuizFragment() : new ImageQuizFragment2();
    }

    /** The label key of the toolbar's title. */
    String titleKey(boolean challenge) {
        return "lblVisualRoundQuiz";
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"), (dialog, which) -> finish())
                .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) -> dialog.cancel())
                .setCancelable(false).show();
    }
}
