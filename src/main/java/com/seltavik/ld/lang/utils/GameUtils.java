package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.WordItem;

import java.util.ArrayList;

/** Static access to languages, categories, words and staple lists in the app database. */
public final class GameUtils {
    static final String PREFS_NAME = "com.seltavik.ld.lang.german.myPref";
    /** English's id in the seed; the default base language and the translation fallback. */
    static final int ENGLISH_ID = 1;

    /** The current base (native) language id. */
    public static int languageId;

    private static Context appContext;
    private static DatabaseHelper helper;
    private static SQLiteDatabase db;

    /** Word columns with the translation in the base language (first arg), else English (second). */
    static final String WORD_SELECT = "SELECT w.id, w.category_id, w.word, COALESCE(t.text, e.text),"
            + " w.phonetic, w.audio_file, w.image_file FROM words w"
            + " LEFT JOIN translations t ON t.word_id = w.id AND t.language_id = ?"
            + " LEFT JOIN translations e ON e.word_id = w.id AND e.language_id = ?";

    private GameUtils() {
    }

    /**
     * Opens the database once per application (building it on first start) and, when
     * languageId is 0, reads the base language from the preferences.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (db == null || app != appContext) {
            if (helper != null) {
                helper.close();
            }
            appContext = app;
            helper = new DatabaseHelper(app);
            db = helper.getWritableDatabase();
            // A new application is a new start: the base language is read again.
            languageId = 0;
        }
        if (languageId == 0) {
            languageId = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getInt("base_language_id", ENGLISH_ID);
        }
    }

    static SQLiteDatabase db() {
        if (db == null) {
            throw new IllegalStateException("GameUtils.init(Context) has not run");
        }
        return db;
    }

    /** The base languages (the target left out), ordered by id; the given base language is selected. */
    public static ArrayList<LanguageItem> getLanguages(Context ctx, int baseLanguageId) {
        return queryLanguages(ctx, " WHERE is_target = 0", baseLanguageId);
    }

    /** All languages, the target included, ordered by id; the base language is selected. */
    public static ArrayList<LanguageItem> getLanguages(Context ctx) {
        init(ctx);
        return queryLanguages(ctx, "", languageId);
    }

    private static ArrayList<LanguageItem> queryLanguages(Context ctx, String where, int selectedId) {
        init(ctx);
        ArrayList<LanguageItem> languages = new ArrayList<>();
        try (Cursor c = db().rawQuery(
                "SELECT id, name, code, native_name FROM languages" + where + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                languages.add(readLanguage(c, selectedId));
            }
        }
        return languages;
    }

    /** The language with that id, or null. */
    public static LanguageItem getLanguageById(int id) {
        try (Cursor c = db().rawQuery("SELECT id, name, code, native_name FROM languages WHERE id = ?",
                new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? readLanguage(c, languageId) : null;
        }
    }

    private static LanguageItem readLanguage(Cursor c, int selectedId) {
        LanguageItem item = new LanguageItem();
        item.id = c.getInt(0);
        item.languageId = item.id;
        item.name = c.getString(1);
        item.languageName = item.name;
        item.code = c.getString(2);
        item.translationName = c.getString(3);
        item.isSelected = item.id == selectedId;
        return item;
    }

    /** All categories ordered by id. */
    public static ArrayList<Category> getCategories(Context ctx) {
        init(ctx);
        ArrayList<Category> categories = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT id, name, locked, image FROM categories ORDER BY id", null)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.id = c.getInt(0);
                category.name = c.getString(1);
                category.locked = c.getInt(2) != 0;
                category.image = c.getString(3);
                categories.add(category);
            }
        }
        return categories;
    }

    /** The words of the category with that name (any case), ordered by word. */
    public static ArrayList<WordItem> getCategoryWords(Context ctx, String categoryName) {
        init(ctx);
        return queryWords(" JOIN categories c ON c.id = w.category_id"
                + " WHERE c.name = ? COLLATE NOCASE ORDER BY w.word COLLATE NOCASE", categoryName);
    }

    /** count words drawn at random from the unlocked categories: a new mix on every call. */
    public static ArrayList<WordItem> getPotpourriWords(Context ctx, int count) {
        init(ctx);
        return queryWords(" JOIN categories c ON c.id = w.category_id WHERE c.locked = 0 ORDER BY RANDOM() LIMIT ?",
                String.valueOf(count));
    }

    /** Names of the staple (quick) lists, ordered by id. */
    public static ArrayList<String> getQuickList() {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT name FROM staples ORDER BY id", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** The words of the staple list with that name (any case), in list order. */
    public static ArrayList<WordItem> getStapleWords(String stapleName, Context ctx) {
        init(ctx);
        return queryWords(" JOIN staple_words sw ON sw.word_id = w.id JOIN staples s ON s.id = sw.staple_id"
                + " WHERE s.name = ? COLLATE NOCASE ORDER BY sw.position", stapleName);
    }

    /** Runs WORD_SELECT + tail; the tail takes one parameter. */
    static ArrayList<WordItem> queryWords(String tail, String arg) {
        ArrayList<WordItem> words = new ArrayList<>();
        String[] args = {String.valueOf(languageId), String.valueOf(ENGLISH_ID), arg == null ? "" : arg};
        try (Cursor c = db().rawQuery(WORD_SELECT + tail, args)) {
            while (c.moveToNext()) {
                WordItem item = new WordItem();
                item.id = c.getInt(0);
                item.categoryId = c.getInt(1);
                item.word = c.getString(2);
                item.translation = c.getString(3);
                item.phonetic = c.getString(4);
                item.audioFile = c.getString(5);
                item.imageFile = c.getString(6);
                words.add(item);
            }
        }
        return words;
    }

    /** Makes id the base language: stored in the preferences and in languageId. */
    public static void saveLanguageId(int id, Context ctx) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("base_language_id", id).commit();
        languageId = id;
    }

    public static void saveLanguageName(Context ctx, String name) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("language_name", name).commit();
    }

    public static void refreshLanguage(int id) {
        languageId = id;
    }

    /** The category's name as stored in the database if one matches (any case), else "". */
    public static String getCategoryName(String storedName) {
        if (storedName == null || storedName.isEmpty()) {
            return "";
        }
        try (Cursor c = db().rawQuery("SELECT name FROM categories WHERE name = ? COLLATE NOCASE",
                new String[] {storedName})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
