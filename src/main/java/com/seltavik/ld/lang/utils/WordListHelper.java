package com.seltavik.ld.lang.utils;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.seltavik.ld.lang.adapter.WordsAdapter;
import com.seltavik.ld.lang.model.WordItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks on a worker thread which words of a list have their audio file on the device, then marks
 * them in the adapter. One helper runs per list; stop() ends it.
 */
public class WordListHelper {
    private final Activity activity;
    private final ArrayList<WordItem> words;
    private final WordsAdapter adapter;
    private Thread worker;

    public WordListHelper(Activity activity, ArrayList<WordItem> words, RecyclerView list, WordsAdapter adapter,
                          boolean isFavourite, AppBarLayout appBarLayout) {
        this.activity = activity;
        this.words = words;
        this.adapter = adapter;
    }

    public void start() {
        if (words == null) return;
        worker = new Thread(() -> {
            Set<Integer> present = new HashSet<>();
            for (WordItem word : words) {
                if (Thread.currentThread().isInterrupted()) return;
                if (adapter.audioFile(word).isFile()) present.add(word.id);
            }
            activity.runOnUiThread(() -> {
                if (worker == null || worker.isInterrupted()) return;
                adapter.setAudioAvailable(present);
            });
        });
        worker.start();
    }

    public void stop() {
        if (worker != null) worker.interrupt();
        worker = null;
    }
}
