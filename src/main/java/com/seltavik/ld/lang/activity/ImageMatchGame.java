package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.f.a.d_2;
import androidx.f.a.o;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.fragment.ImageMatchFragment;
import com.seltavik.ld.lang.fragment.ImageMatchFragment2;
import com.seltavik.ld.lang.german.R;

import java.util.HashMap;

/**
 * Hosts Image Match (game 11) in the rl_fragment container: the challenge (selCategory 1) in
 * ImageMatchFragment, practice in ImageMatchFragment2, titled with the game's label.
 */
public class ImageMatchGame extends ActionBarHomeActivity {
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
        initBaseLayout();
        o fragmentTransaction = f().a();
        fragmentTransaction.a(R.id.rl_fragment, newGame(getIntent().getIntExtra("selCategory", 0) == 1));
        fragmentTransaction.d();
        setupToolbar(labels.get(titleKey()), (Toolbar) findViewById(R.id.custom_toolbar));
    }

    d_2 newGame(boolean challenge) {
        return challenge ? new ImageMatchFragment() : new ImageMatchFragment2();
    }

    String titleKey() {
        return "lblIMageMatch";
    }

    /** Back only asks; Yes leaves the game. */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"), (dialog, which) -> finish())
                .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) -> dialog.cancel())
                .setCancelable(false).show();
    }
}
