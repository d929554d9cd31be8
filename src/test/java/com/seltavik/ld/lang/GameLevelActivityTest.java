/*
 * Robolectric tests of the game chooser and the per-game level screen. One test reaches the
 * chooser from the home drawer and follows a row into a level screen; the others open a level
 * screen directly through GameDriver, untick categories in its dialog, and then start a round or
 * check that the levels hide. AppDriver.next steps from an activity to the one it started, so each
 * test follows one screen after another in order. The title helper reads the custom toolbar and is
 * also used by other test classes.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.GameActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.activity.ScrambleActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLevelActivityTest {

    /**
     * The screen must have R.id.custom_toolbar with a title set, because the title is turned into
     * a String at once.
     */
    static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.custom_toolbar)).getTitle().toString();
    }

    @Test
    public void theDrawerAndTheHomeButtonOpenTheChooserWhoseRowsOpenTheLevelScreen() {
        // Starting past the language dialog keeps an alert from covering the home, so the drawer
        // tap reaches its item.
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        AppDriver.tapDrawerItem(home, "lblGameIcon");
        Activity chooser = AppDriver.next(home);
        assertTrue(chooser instanceof GameActivity);
        ListView games = chooser.findViewById(R.id.lv_games);
        // The chooser lists twelve games, and the asserted labels pin the first row and the last
        // row (index 11).
        assertEquals(12, games.getCount());
        assertEquals(labels.get("lblGameArmyOfCategories"), games.getItemAtPosition(0));
        assertEquals(labels.get("lblGuessVisualForWord"), games.getItemAtPosition(11));
        // The tapped row's position goes to the level screen as the selGame extra, and the screen
        // takes its title from that game, so row 4 gives the scramble label.
        shadowOf(games).performItemClick(4);
        Activity level = AppDriver.next(chooser);
        assertEquals(4, level.getIntent().getIntExtra("selGame", -1));
        assertEquals(labels.get("lblGameScramble"), title(level));

        // Game 10 is word match, which has a fixed question count, so its question-count bar is
        // GONE rather than just disabled.
        GameLevelActivity wordMatch = GameDriver.levelScreen(10);
        assertEquals(labels.get("lblWordMatch"), title(wordMatch));
        assertEquals("the match games fix their count", View.GONE, wordMatch.findViewById(R.id.sb_no_of_questions).getVisibility());
    }

    /** Opens the categories dialog and unticks the named categories, then saves. */
    static void untick(GameLevelActivity level, String... names) {
        // Every name is compared with Category.name on every row, so a name that matches no row
        // changes nothing, and a name found on two rows toggles both.
        level.findViewById(R.id.select_category).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_list);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                if (((Category) list.getItemAtPosition(i)).name.equals(name)) {
                    // getView with a null convertView builds a new row view, and the click runs
                    // whatever listener the adapter puts on that row, not the list's item-click
                    // path.
                    list.getAdapter().getView(i, null, list).performClick();
                }
            }
        }
        // After any row is unticked, select-all must be off; calling this with no names fails here
        // while every category is still ticked.
        assertFalse(((CheckBox) dialog.findViewById(R.id.select_all)).isChecked());
        dialog.findViewById(R.id.btn_save).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void practiceStartsWithWordsOfTheTickedCategoriesInTheLevelsBand() {
        GameLevelActivity level = GameDriver.levelScreen(4);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        // The label shows the personalized text before any untick because the locked Travel
        // category starts unticked, and it still shows that text after more rows are unticked.
        assertEquals("the locked Travel starts unticked", labels.get("lblPersonalized"),
                ((TextView) level.findViewById(R.id.choosed_category)).getText().toString());
        untick(level, "Animals", "Food");
        assertEquals(labels.get("lblPersonalized"), ((TextView) level.findViewById(R.id.choosed_category)).getText().toString());
        level.findViewById(R.id.btn_selecte_game).performClick();
        // Easy sets five questions, which is read from the end of the selected-questions text.
        level.findViewById(R.id.btn_level_easy).performClick();
        assertTrue(((TextView) level.findViewById(R.id.tv_sel_questions)).getText().toString().endsWith(" 5"));
        level.findViewById(R.id.btn_start).performClick();

        Intent start = shadowOf(level).peekNextStartedActivity();
        assertEquals(ScrambleActivity.class.getName(), start.getComponent().getClassName());
        // The scramble intent carries category 0 for the personalized set, level 1 for easy and
        // the five questions.
        assertEquals(0, start.getIntExtra("selCategory", -1));
        assertEquals(1, start.getIntExtra("level", -1));
        assertEquals(5, start.getIntExtra("totalQuestions", -1));
        Activity game = AppDriver.next(level);
        assertEquals(labels.get("lblGameScramble"), title(game));

        // These are the lower-cased words of every category still ticked after untick, so each
        // word shown can be checked against the ticks.
        ArrayList<String> allowed = new ArrayList<>();
        for (Category category : GameUtils.getCategories()) {
            if (category.selected) {
                for (com.seltavik.ld.lang.model.WordItem word : GameUtils.getCategoryWords(game, category.name)) {
                    allowed.add(word.word.toLowerCase());
                }
            }
        }
        // Each of the five rounds waits for letter slots, checks that the word comes from a ticked
        // category and has 3 to 5 letters, then skips it; the fifth skip finishes the game.
        for (int i = 0; i < 5; i++) {
            GameDriver.waitFor(() -> GameDriver.slots(game).size() > 0 && !game.isFinishing());
            String word = GameDriver.word(game);
            assertTrue(word, allowed.contains(word));
            assertTrue(word, word.length() >= 3 && word.length() <= 5);
            game.findViewById(R.id.btn_skip).performClick();
            AppDriver.idle();
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void tooFewWordsInTheTickedCategoriesHideTheLevels() {
        GameLevelActivity level = GameDriver.levelScreen(4);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        // With Animals, Food and Home unticked, the rest still fill both levels; unticking Body as
        // well leaves too few words, so the levels hide and the message asks to set the number of
        // questions.
        untick(level, "Animals", "Food", "Home");
        assertEquals("one category still holds a challenge at both levels", View.VISIBLE, level.findViewById(R.id.sv_game).getVisibility());
        untick(level, "Body");
        assertEquals(View.GONE, level.findViewById(R.id.sv_game).getVisibility());
        assertEquals(labels.get("msgSetNumberOfQues"), ((TextView) level.findViewById(R.id.tv_msg_game)).getText().toString());
    }
}
