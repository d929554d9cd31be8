package com.seltavik.ld.lang.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.adapter.WordsAdapter;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.GameUtils;
import com.seltavik.ld.lang.utils.WordListHelper;

import java.util.ArrayList;

/**
 * Potpourri: words drawn at random from every unlocked category, a new mix each time the screen
 * opens, in the rows of the word list. FavouriteActivity shows the favourites the same way.
 */
public class PotpurriActivity extends ActionBarHomeActivity {
    /** The number of words in one mix. */
    private static final int MIX_SIZE = 25;
    private WordListHelper wordListHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        showWords();
    }

    /** Fills the screen: a new mix under the potpourri title. */
    void showWords() {
        showWords(getLabels().get("lblPotpourriTitle"), GameUtils.getPotpourriWords(this, MIX_SIZE), false);
    }

    /** Shows the words under the title and marks the ones whose audio is on the device. */
    void showWords(String title, ArrayList<WordItem> words, boolean isFavourite) {
        setContentView(R.layout.activity_word_list);
        setupToolbar(title, findViewById(R.id.custom_toolbar));
        RecyclerView list = findViewById(R.id.lv_words);
        WordsAdapter adapter = new WordsAdapter(words, this, false, 0, isFavourite, getLabels(), false, true);
        list.setAdapter(adapter);
        wordListHelper = new WordListHelper(this, words, list, adapter, isFavourite, null);
        wordListHelper.start();
    }

    @Override
    public void onDestroy() {
        if (wordListHelper != null) wordListHelper.stop();
        super.onDestroy();
    }
}
