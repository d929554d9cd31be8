/*
 * Hosts the scramble game in one of two fragments chosen by the selCategory extra, placed into
 * rl_fragment. A value of 1 loads ScrambleFragment with the challenge title, and any other value
 * loads ScrambleFragment2 with the game title. Pressing Back asks for confirmation, and only the
 * Yes answer finishes the screen.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.fragment.ScrambleFragment;
import com.seltavik.ld.lang.fragment.ScrambleFragment2;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.AnalyticsTracker;

import java.util.HashMap;

public class ScrambleActivity extends ActionBarHomeActivity {
    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;
    private HashMap<String, String> labels;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same start-up guard as the score card: appState 0 restarts the app and finishes before
        // the layout is set.
        ViewUtils.checkAppState();
		if (ViewUtils.appState == 0) {
			ViewUtils.restartApp(ScrambleActivity.this);
			finish();
			return;
		}
        setContentView(R.layout.activity_scramble);
        labels = getLabels();
        initBaseLayout();
        int category = getIntent().getIntExtra("selCategory", 0);
        // ScoreCardActivity's retry passes selCategory 1 for the challenge; a missing extra
        // defaults to 0 and gets ScrambleFragment2.
        if (category == 1) {
            fragment = new ScrambleFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.rl_fragment, fragment);
            title = labels.get("lblChallengeScramble");
            fragmentTransaction.commit();
        } else {
            fragment = new ScrambleFragment2();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.rl_fragment, fragment);
            fragmentTransaction.commit();
            title = labels.get("lblGameScramble");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(title, toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. The dialog cannot be dismissed by Back or by
        // tapping outside, so the player must pick Yes to finish or No to stay.
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"),
                        (dialog, which) -> ScrambleActivity.this.exitGame(dialog, which))
                .setNegativeButton(labels.get("lblNoAlert"),
                        (dialog, which) -> ScrambleActivity.cancelDialog(dialog, which))
                .setCancelable(false).show();
    }

    /**
     * Static because it only closes the dialog and needs no activity state.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void exitGame(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
    }

    /**
     * Logs an analytics event on every start; a tracker error is printed and super.onStart still
     * runs.
     */
    @Override
    public void onStart() {
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.logEvent("Scramble game/challenge");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            AnalyticsTracker.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
