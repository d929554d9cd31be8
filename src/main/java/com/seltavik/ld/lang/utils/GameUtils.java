package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.model.Question3;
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
        return getCategories();
    }

    /** All categories ordered by id, with their game selection (init must have run). */
    public static ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT id, name, locked, image, selected FROM categories ORDER BY id", null)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.id = c.getInt(0);
                category.name = c.getString(1);
                category.locked = c.getInt(2) != 0;
                category.image = c.getString(3);
                category.selected = c.getInt(4) != 0;
                categories.add(category);
            }
        }
        return categories;
    }

    /** Stores each category's tick. */
    public static void saveCategorySelection(ArrayList<Category> categories) {
        for (Category category : categories) {
            db().execSQL("UPDATE categories SET selected = ? WHERE id = ?",
                    new Object[] {category.selected ? 1 : 0, category.id});
        }
    }

    /** Names of the ticked categories, ordered by id. */
    public static ArrayList<String> getSelectedCategories() {
        ArrayList<String> names = new ArrayList<>();
        for (Category category : getCategories()) {
            if (category.selected) names.add(category.name);
        }
        return names;
    }

    public static boolean areAllCategoriesSelected() {
        return getSelectedCategories().size() == getCategories().size();
    }

    /** Words a challenge asks for (25), which the named categories must hold in each level's band. */
    static final int CHALLENGE_WORDS = 25;

    /** True when the named categories hold fewer than a challenge's words in either level's band. */
    public static boolean isWordCountTooLow(int gameIndex, ArrayList<String> categoryNames) {
        Resources res = appContext.getResources();
        return countWords(categoryNames, res.getInteger(R.integer.easy_lower_limit), res.getInteger(R.integer.easy_upper_limit)) < CHALLENGE_WORDS
                || countWords(categoryNames, res.getInteger(R.integer.hard_lower_limit), res.getInteger(R.integer.hard_upper_limit)) < CHALLENGE_WORDS;
    }

    private static int countWords(ArrayList<String> categoryNames, int lower, int upper) {
        int count = 0;
        for (String name : categoryNames) {
            try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM words w JOIN categories c ON c.id = w.category_id"
                    + " WHERE c.name = ? AND length(w.word) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)",
                    new String[] {name, String.valueOf(lower), String.valueOf(upper)})) {
                c.moveToFirst();
                count += c.getInt(0);
            }
        }
        return count;
    }

    /** The lower letter count of the level band whose upper limit is given. */
    public static int getLowerLimit(Context ctx, int upperLimit) {
        Resources res = ctx.getResources();
        return upperLimit <= res.getInteger(R.integer.easy_upper_limit)
                ? res.getInteger(R.integer.easy_lower_limit) : res.getInteger(R.integer.hard_lower_limit);
    }

    /**
     * Up to count random words of the level band that upperLimit ends, from the categories in
     * categoryList (the caller's quoted, upper-cased list 'A','B'), with their translations.
     */
    public static ArrayList<Question3> getQuestions(Activity activity, int upperLimit, int count, StringBuffer categoryList) {
        init(activity);
        ArrayList<Question3> questions = new ArrayList<>();
        try (Cursor c = bandWords(getLowerLimit(activity, upperLimit), upperLimit, count, categoryList)) {
            while (c.moveToNext()) {
                Question3 question = new Question3();
                question.word = c.getString(2);
                question.translation = c.getString(3);
                question.term = question.translation;
                questions.add(question);
            }
        }
        return questions;
    }

    /** Up to count random words of WORD_SELECT, lower to upper letters long, from the listed categories. */
    private static Cursor bandWords(int lowerLimit, int upperLimit, int count, StringBuffer categoryList) {
        String[] args = {String.valueOf(languageId), String.valueOf(ENGLISH_ID),
                String.valueOf(lowerLimit), String.valueOf(upperLimit), String.valueOf(count)};
        return db().rawQuery(WORD_SELECT + " JOIN categories c ON c.id = w.category_id"
                + " WHERE UPPER(c.name) IN (" + categoryList + ") AND length(w.word) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)"
                + " ORDER BY RANDOM() LIMIT ?", args);
    }

    /**
     * Up to count random words of the band lowerLimit..upperLimit from the categories in
     * categoryList ('A','B' as getQuestions takes it), with their audio files and translations.
     */
    public static ArrayList<Question> getAudioQuestions(int lowerLimit, int upperLimit, Context ctx, int count, StringBuffer categoryList) {
        init(ctx);
        ArrayList<Question> questions = new ArrayList<>();
        try (Cursor c = bandWords(lowerLimit, upperLimit, count, categoryList)) {
            while (c.moveToNext()) {
                Question question = new Question();
                question.id = c.getInt(0);
                question.word = c.getString(2);
                question.answer = question.word;
                question.meaning = c.getString(3);
                question.audioFile = c.getString(5);
                question.answerAudio = question.audioFile;
                questions.add(question);
            }
        }
        return questions;
    }

    /** Three other words of the band, written, at random: the wrong choices for the word with that id. */
    public static ArrayList<String> getOptions(int lowerLimit, int upperLimit, int wordId) {
        return firstColumn("SELECT DISTINCT word FROM words WHERE length(word) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)"
                + " AND word <> (SELECT word FROM words WHERE id = ?) COLLATE NOCASE ORDER BY RANDOM() LIMIT 3", lowerLimit, upperLimit, wordId);
    }

    /** The audio files of three other words of its category, at random: the wrong clips for the word with that id. */
    public static ArrayList<String> getWrongOptions(int wordId, Context ctx) {
        init(ctx);
        return firstColumn("SELECT audio_file FROM words WHERE category_id = (SELECT category_id FROM words WHERE id = ?)"
                + " AND id <> ? ORDER BY RANDOM() LIMIT 3", wordId, wordId);
    }

    /** The language's code ("de"), the speech recogniser's language; null for an unknown id. */
    public static String getLanguageCode(int languageId) {
        LanguageItem language = getLanguageById(languageId);
        return language == null ? null : language.code;
    }

    private static ArrayList<String> firstColumn(String sql, int... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        ArrayList<String> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, values)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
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
