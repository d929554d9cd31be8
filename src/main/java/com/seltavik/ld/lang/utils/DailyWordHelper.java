package com.seltavik.ld.lang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltavik.ld.lang.model.DbPackage;
import com.seltavik.ld.lang.model.PackItem;
import com.seltavik.ld.lang.model.SavedFlyer;
import com.seltavik.ld.lang.model.WordItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** Static access to labels, favourites and saved flyers in the app database (see GameUtils). */
public final class DailyWordHelper {

    private DailyWordHelper() {
    }

    public static void init(Context context) {
        GameUtils.init(context);
    }

    /**
     * Label texts for the current base language, English where that language has none.
     * keys == null returns every label; keys missing from the table are absent from the map.
     */
    public static HashMap<String, String> getLabels(ArrayList<String> keys) {
        HashSet<String> wanted = keys == null ? null : new HashSet<>(keys);
        HashMap<String, String> labels = new HashMap<>();
        String base = String.valueOf(GameUtils.languageId);
        // English rows come first, so the base language's rows overwrite them.
        try (Cursor c = GameUtils.db().rawQuery("SELECT key, text FROM labels"
                        + " WHERE language_id = ? OR language_id = ? ORDER BY language_id = ?",
                new String[] {String.valueOf(GameUtils.ENGLISH_ID), base, base})) {
            while (c.moveToNext()) {
                String key = c.getString(0);
                if (wanted == null || wanted.contains(key)) {
                    labels.put(key, c.getString(1));
                }
            }
        }
        return labels;
    }

    /** The favourites saved under dbName, oldest first. */
    public static ArrayList<DbPackage> getPackages(String dbName) {
        ArrayList<DbPackage> packages = new ArrayList<>();
        try (Cursor c = GameUtils.db().rawQuery(
                "SELECT id, db_name, word_id FROM favourites WHERE db_name = ? ORDER BY id",
                new String[] {dbName == null ? "" : dbName})) {
            while (c.moveToNext()) {
                DbPackage item = new DbPackage();
                item.id = c.getInt(0);
                item.dbName = c.getString(1);
                item.wordId = c.getInt(2);
                packages.add(item);
            }
        }
        return packages;
    }

    /** Saves the word as a favourite under dbName. */
    public static void insertPackage(String dbName, int wordId) {
        ContentValues values = new ContentValues();
        values.put("db_name", dbName);
        values.put("word_id", wordId);
        GameUtils.db().insert("favourites", null, values);
    }

    public static void removePackage(int id) {
        GameUtils.db().delete("favourites", "id = ?", new String[] {String.valueOf(id)});
    }

    /** The words saved under dbName, oldest first, with translations as in GameUtils. */
    public static ArrayList<WordItem> getWords(String dbName) {
        return GameUtils.queryWords(" JOIN favourites f ON f.word_id = w.id WHERE f.db_name = ? ORDER BY f.id",
                dbName);
    }

    public static void deleteFlyer(int id) {
        GameUtils.db().delete("saved_flyers", "id = ?", new String[] {String.valueOf(id)});
    }

    public static void insertFlyer(SavedFlyer flyer) {
        ContentValues values = new ContentValues();
        values.put("id", flyer.id);
        values.put("name", flyer.name);
        values.put("store_url", flyer.storeUrl);
        GameUtils.db().insertWithOnConflict("saved_flyers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The three best scores of a game in a mode (selCategory), best first. */
    public static ArrayList<Float> getHighScores(int category, int game) {
        ArrayList<Float> scores = new ArrayList<>();
        try (Cursor c = GameUtils.db().rawQuery("SELECT score FROM high_scores WHERE category = ? AND game = ?"
                + " ORDER BY score DESC LIMIT 3", new String[] {String.valueOf(category), String.valueOf(game)})) {
            while (c.moveToNext()) {
                scores.add(c.getFloat(0));
            }
        }
        return scores;
    }

    public static void saveHighScore(int score, int category, int game) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("game", game);
        values.put("score", score);
        GameUtils.db().insert("high_scores", null, values);
    }

    /** The packs installed from the package server, by name. */
    public static ArrayList<PackItem> getInstalledPacks() {
        ArrayList<PackItem> packs = new ArrayList<>();
        try (Cursor c = GameUtils.db().rawQuery("SELECT name, kind, version FROM packs ORDER BY name", null)) {
            while (c.moveToNext()) {
                PackItem pack = new PackItem();
                pack.name = c.getString(0);
                pack.kind = c.getString(1);
                pack.version = c.getInt(2);
                packs.add(pack);
            }
        }
        return packs;
    }

    /** Records the pack as installed at its version. */
    public static void markPackInstalled(PackItem pack) {
        ContentValues values = new ContentValues();
        values.put("name", pack.name);
        values.put("kind", pack.kind);
        values.put("version", pack.version);
        GameUtils.db().insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Ids of the flyers the user has opened. */
    public static HashSet<Integer> getSavedFlyerIds() {
        HashSet<Integer> ids = new HashSet<>();
        try (Cursor c = GameUtils.db().rawQuery("SELECT id FROM saved_flyers", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    /** True when no word-of-the-day category is chosen (preference empty or "all"). */
    public static boolean isAllCategoriesSelected(Context ctx) {
        String name = ctx.getSharedPreferences(GameUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("wordOfTheDayCategoryName", "");
        return name == null || name.isEmpty() || name.equalsIgnoreCase("all");
    }
}
