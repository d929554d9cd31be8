package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.activity.ContributeDialog;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.DbPackage;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.FavouriteSyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Rows of a word list: the German word, its translation, the phonetic spelling, an audio
 * button that plays the word from the audio package under extractionPath, and a favourite toggle.
 * A search shows only the matching rows.
 */
public class WordsAdapter extends RecyclerView.Adapter<WordsAdapter.WordHolder> {
    private final ArrayList<WordItem> words;
    /** Every word of the list; words holds those that the search shows. */
    private final ArrayList<WordItem> allWords;
    /** The list of the favourites screen, where taking a word out of the favourites drops its row. */
    private final boolean isFavourite;
    private final Activity activity;
    private final HashMap<String, String> labels;
    private final SharedPreferences prefs;
    /** Ids of the words whose audio file is on the device; null until WordListHelper has looked. */
    private Set<Integer> audioAvailable;
    private MediaPlayer player;

    public WordsAdapter(ArrayList<WordItem> words, Activity activity, boolean fromStaple, int categoryId,
                        boolean isFavourite, HashMap<String, String> labels, boolean rewardedActive, boolean adsEnabled) {
        this.allWords = words;
        this.words = words == null ? null : new ArrayList<>(words);
        this.isFavourite = isFavourite;
        this.activity = activity;
        this.labels = labels;
        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    public void setAudioAvailable(Set<Integer> wordIds) {
        audioAvailable = wordIds;
        notifyDataSetChanged();
    }

    /** The audio file of a word, under the package folder. */
    public File audioFile(WordItem word) {
        return new File(prefs.getString("extractionPath", "") + "voice/" + word.audioFile);
    }

    /** Shows the words whose word or translation contains text, in any case; "" shows them all. */
    public void filter(String text) {
        if (words == null) return;
        String query = text.trim().toLowerCase(Locale.ROOT);
        words.clear();
        for (WordItem word : allWords) {
            if (contains(word.word, query) || contains(word.translation, query)) words.add(word);
        }
        notifyDataSetChanged();
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    @Override
    public int getItemCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordHolder(activity.getLayoutInflater().inflate(R.layout.row_word, parent, false));
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        WordItem word = words.get(position);
        holder.word.setText(word.word);
        holder.translation.setText(word.translation);
        holder.phonetic.setText(word.phonetic);
        boolean present = audioAvailable == null || audioAvailable.contains(word.id);
        holder.audio.setImageResource(present ? R.drawable.ic_audio : R.drawable.ic_audio_disable);
        holder.audio.setOnClickListener(view -> playAudio(word));
        // A suggestion for this word; WordsActivity counts its result (805) toward the rate prompt.
        holder.contribute.setOnClickListener(view -> activity.startActivityForResult(new Intent(activity, ContributeDialog.class)
                .putExtra("wordId", word.id).putExtra("word", word.word).putExtra("translation", word.translation), 805));
        holder.favourite.setImageResource(savedFavourite(word) != null ? R.drawable.ic_favourite_selected : R.drawable.ic_favourite);
        holder.favourite.setOnClickListener(view -> toggleFavourite(word));
    }

    /** The word's favourite entry under the app's database name, or null. */
    private DbPackage savedFavourite(WordItem word) {
        DailyWordHelper.init(activity);
        for (DbPackage favourite : DailyWordHelper.getPackages("pkg_iLP_ldprodlangpkg")) {
            if (favourite.wordId == word.id) return favourite;
        }
        return null;
    }

    private void toggleFavourite(WordItem word) {
        DbPackage favourite = savedFavourite(word);
        if (favourite == null) {
            DailyWordHelper.insertPackage("pkg_iLP_ldprodlangpkg", word.id);
            FavouriteSyncTask.store("pkg_iLP_ldprodlangpkg", word.id, true);
        } else {
            DailyWordHelper.removePackage(favourite.id);
            FavouriteSyncTask.store(favourite.dbName, word.id, false);
            if (isFavourite) {
                allWords.remove(word);
                words.remove(word);
            }
        }
        notifyDataSetChanged();
    }

    /** Plays the word when its file is there, and says that the audio is missing when it is not. */
    private void playAudio(WordItem word) {
        File file = audioFile(word);
        if (!file.isFile()) {
            ViewUtils.showAudioMissingDialog(activity, prefs.getString("target_language_name", ""));
            return;
        }
        try {
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            ViewUtils.showToast(activity, labels.get("msgAudioNotFound"), Toast.LENGTH_SHORT);
        }
    }

    public static class WordHolder extends RecyclerView.ViewHolder {
        final TextView word;
        final TextView translation;
        final TextView phonetic;
        final ImageView audio;
        final ImageView contribute;
        final ImageView favourite;

        WordHolder(View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.tv_word);
            translation = itemView.findViewById(R.id.tv_translation);
            phonetic = itemView.findViewById(R.id.tv_phonetic);
            audio = itemView.findViewById(R.id.iv_audio);
            contribute = itemView.findViewById(R.id.iv_contribute);
            favourite = itemView.findViewById(R.id.iv_favourite);
        }
    }
}
