package com.seltavik.ld.lang;

import android.app.Activity;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.GameActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.german.R;

import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the games as a player does: the chooser, the level screen and the letters of a word. */
final class GameDriver {
    private GameDriver() {
    }

    /** The phone home's game button, then the chooser's row of that game: its level screen. */
    static GameLevelActivity levelScreen(int row) {
        // The device plays every sound; the effects are short tones from res/raw.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        home.findViewById(R.id.fab).performClick();
        Activity chooser = AppDriver.next(home);
        assertTrue(chooser instanceof GameActivity);
        shadowOf((ListView) chooser.findViewById(R.id.lv_games)).performItemClick(row);
        return (GameLevelActivity) AppDriver.next(chooser);
    }

    /** The level screen of the game in that row set to the mode and level, then Start: the game. */
    static Activity startGame(int row, boolean challenge, boolean hard) {
        GameLevelActivity level = levelScreen(row);
        level.findViewById(challenge ? R.id.btn_selecte_chanllenge : R.id.btn_selecte_game).performClick();
        level.findViewById(hard ? R.id.btn_level_hard : R.id.btn_level_easy).performClick();
        level.findViewById(R.id.btn_start).performClick();
        return AppDriver.next(level);
    }

    /** Lets the timers and background loads of a game run until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * True while the game's clock shows top or one of the four seconds below it. The clock ticks on
     * its own timer thread, so a slow poll may miss a single second but not all five.
     */
    static boolean clockNear(Activity game, int top) {
        String shown = ((TextView) game.findViewById(R.id.tv_time)).getText().toString();
        return shown.matches("\\d+") && Integer.parseInt(shown) <= top && Integer.parseInt(shown) > top - 5;
    }

    /** The slots of the word on screen; each holds its letter as hidden text until filled. */
    static ArrayList<TextView> slots(Activity game) {
        ArrayList<TextView> slots = new ArrayList<>();
        for (int row : new int[] {R.id.ll_answer, R.id.ll_answer1}) {
            LinearLayout layout = game.findViewById(row);
            for (int i = 0; i < layout.getChildCount(); i++) slots.add((TextView) layout.getChildAt(i));
        }
        return slots;
    }

    static String word(Activity game) {
        StringBuilder word = new StringBuilder();
        for (TextView slot : slots(game)) word.append(slot.getText());
        return word.toString();
    }

    /** A letter key still shown, with that letter (or, when letter is null, any other letter). */
    static TextView key(Activity game, String letter, String notLetter) {
        for (int row : new int[] {R.id.ll_question, R.id.ll_question1}) {
            LinearLayout layout = game.findViewById(row);
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView key = (TextView) layout.getChildAt(i);
                String text = key.getText().toString();
                if (key.getVisibility() == View.VISIBLE
                        && (letter != null ? text.equals(letter) : !text.equals(notLetter))) return key;
            }
        }
        return null;
    }

    /** Drags a key and drops it on a slot, through the fragment's own touch and drag listeners. */
    static void drop(TextView key, TextView slot) {
        key.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(key).build());
        slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(key).build());
    }

    /** Drops the right letter on every empty slot; the next word follows a second later. */
    static void solve(Activity game) {
        for (TextView slot : slots(game)) {
            if ("false".equals(slot.getTag())) drop(key(game, slot.getText().toString(), null), slot);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
