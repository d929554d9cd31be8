package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays the games' short sound effects from res/raw, each in its own player released when done. */
public class SoundPlayer {
    private final Context context;

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void play(int rawResId) {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        // null when the device cannot open the sound: the game goes on silently.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
