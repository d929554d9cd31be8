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
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.model.Question4;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.model.WordItem;

import java.util.ArrayList;
import java.util.Collections;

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

    /** Word columns with the translation in the base language (first arg), else English (second), and the category's name. */
    static final String WORD_SELECT = "SELECT w.id, w.category_id, w.word, COALESCE(t.text, e.text),"
            + " w.phonetic, w.audio_file, w.image_file, (SELECT name FROM categories WHERE id = w.category_id) FROM words w"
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
                    + " WHERE c.name = ? AND" + IN_BAND,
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
     * categoryList (the caller's quoted, upper-cased list 'A','B'), with their translations. Only
     * words spelt with the letters A to Z come, as the letter games' keys hold no others.
     */
    public static ArrayList<Question3> getQuestions(Activity activity, int upperLimit, int count, StringBuffer categoryList) {
        init(activity);
        ArrayList<Question3> questions = new ArrayList<>();
        try (Cursor c = bandWords(getLowerLimit(activity, upperLimit), upperLimit, count, categoryList,
                " AND w.word NOT GLOB '*[^A-Za-z]*'")) {
            while (c.moveToNext()) {
                Question3 question = new Question3();
                question.word = c.getString(2);
                question.translation = c.getString(3);
                questions.add(question);
            }
        }
        return questions;
    }

    /** A word's text in a language (the first argument): its translation, or the German word itself. */
    static final String TEXT_IN_LANGUAGE = "COALESCE((SELECT t.text FROM translations t WHERE t.word_id = w.id"
            + " AND t.language_id = CAST(? AS INTEGER)), w.word)";
    static final String IN_BAND = " length(w.word) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)";
    /** Wrong options shown beside a question's three answers (the games show nine buttons). */
    static final int OTHER_OPTIONS = 6;

    /**
     * Army of Categories: up to count questions, each naming three of the ticked categories
     * (categoryNames; categoryList is the same as the quoted list 'A','B') with one word of the band
     * from each to find among words of the band from the other ticked categories. Fewer than four
     * ticked categories with words of the band give fewer questions, or none.
     */
    public static ArrayList<Question4> getCategoryQuestions(Activity activity, int lowerLimit, int upperLimit, int count,
            StringBuffer categoryList, ArrayList<String> categoryNames) {
        init(activity);
        ArrayList<Question4> questions = new ArrayList<>();
        String lower = String.valueOf(lowerLimit), upper = String.valueOf(upperLimit);
        for (int n = 0; n < count && categoryNames.size() >= 3; n++) {
            ArrayList<String> names = new ArrayList<>(categoryNames);
            Collections.shuffle(names);
            Question4 question = new Question4();
            for (String name : names.subList(0, 3)) {
                try (Cursor c = db().rawQuery("SELECT c.id, c.name, w.id, w.word FROM words w JOIN categories c ON c.id = w.category_id"
                        + " WHERE c.name = ? AND" + IN_BAND + " ORDER BY RANDOM() LIMIT 1", new String[] {name, lower, upper})) {
                    if (!c.moveToFirst()) break;
                    question.categories.add(new Word(c.getInt(0), c.getString(1)));
                    question.correctAnswers.add(new Word(c.getInt(2), c.getString(3)));
                }
            }
            if (question.categories.size() < 3) continue;
            question.title = question.categories.get(0).text + ", " + question.categories.get(1).text + ", " + question.categories.get(2).text;
            question.otherOptions = readWords("SELECT w.id, w.word FROM words w JOIN categories c ON c.id = w.category_id"
                    + " WHERE UPPER(c.name) IN (" + categoryList + ") AND c.id NOT IN (?, ?, ?) AND" + IN_BAND
                    + " ORDER BY RANDOM() LIMIT " + OTHER_OPTIONS, String.valueOf(question.categories.get(0).id),
                    String.valueOf(question.categories.get(1).id), String.valueOf(question.categories.get(2).id), lower, upper);
            if (question.otherOptions.size() == OTHER_OPTIONS) questions.add(question);
        }
        return questions;
    }

    /**
     * Up to count random pairs of words for the match games, with their translations and pictures,
     * from the categories in categoryList (the caller's quoted, upper-cased list 'A','B') and with
     * lowerLimit to upperLimit letters; limits of 0 and 0 (no level) take any length.
     */
    public static ArrayList<Question2> getMatchQuestions(int lowerLimit, int upperLimit, Activity activity, int count,
            StringBuffer categoryList) {
        init(activity);
        ArrayList<Question2> questions = new ArrayList<>();
        try (Cursor c = bandWords(lowerLimit, upperLimit, count, categoryList, "")) {
            while (c.moveToNext()) {
                Question2 question = new Question2();
                question.word = c.getString(2);
                question.translation = c.getString(3);
                question.imageName = c.getString(6);
                questions.add(question);
            }
        }
        return questions;
    }

    /**
     * Word Battle: a ticked category (id and title) and a language (categories[0]), with three
     * words of the band from that category in that language; null when no ticked category has
     * three such words and six words in the other ticked categories to mix them with.
     */
    public static Question4 getCategoryWordQuestion(int lowerLimit, int upperLimit) {
        Question4 question = new Question4();
        String lower = String.valueOf(lowerLimit), upper = String.valueOf(upperLimit);
        try (Cursor c = db().rawQuery("SELECT c.id, c.name FROM categories c WHERE c.selected = 1"
                + " AND (SELECT COUNT(*) FROM words w WHERE w.category_id = c.id AND" + IN_BAND + ") >= 3"
                + " AND (SELECT COUNT(*) FROM words w JOIN categories o ON o.id = w.category_id WHERE o.selected = 1 AND o.id <> c.id) >= "
                + OTHER_OPTIONS + " ORDER BY RANDOM() LIMIT 1", new String[] {lower, upper})) {
            if (!c.moveToFirst()) return null;
            question.id = c.getInt(0);
            question.title = c.getString(1);
        }
        question.categories = readWords("SELECT id, name FROM languages ORDER BY RANDOM() LIMIT 1");
        String language = String.valueOf(question.categories.get(0).id);
        question.correctAnswers = readWords("SELECT w.id, " + TEXT_IN_LANGUAGE + " FROM words w WHERE w.category_id = CAST(? AS INTEGER)"
                + " AND" + IN_BAND + " ORDER BY RANDOM() LIMIT 3", language, String.valueOf(question.id), lower, upper);
        return question;
    }

    /** Word Battle's wrong options: six words of the other ticked categories, in that language. */
    public static ArrayList<Word> getCategoryOptions(int languageId, int categoryId) {
        return readWords("SELECT w.id, " + TEXT_IN_LANGUAGE + " FROM words w JOIN categories c ON c.id = w.category_id"
                + " WHERE c.selected = 1 AND c.id <> CAST(? AS INTEGER) ORDER BY RANDOM() LIMIT " + OTHER_OPTIONS,
                String.valueOf(languageId), String.valueOf(categoryId));
    }

    /**
     * War of Words: a word of the band from the ticked categories (id and title) with its
     * translations in three base languages (categories); null when there is none.
     */
    public static Question4 getWordQuestion(int lowerLimit, int upperLimit) {
        Question4 question = new Question4();
        try (Cursor c = db().rawQuery("SELECT w.id, w.word FROM words w JOIN categories c ON c.id = w.category_id"
                + " WHERE c.selected = 1 AND" + IN_BAND + " ORDER BY RANDOM() LIMIT 1",
                new String[] {String.valueOf(lowerLimit), String.valueOf(upperLimit)})) {
            if (!c.moveToFirst()) return null;
            question.id = c.getInt(0);
            question.title = c.getString(1);
        }
        try (Cursor c = db().rawQuery("SELECT l.id, l.name, t.text FROM translations t JOIN languages l ON l.id = t.language_id"
                + " WHERE t.word_id = ? AND l.is_target = 0 ORDER BY RANDOM() LIMIT 3", new String[] {String.valueOf(question.id)})) {
            while (c.moveToNext()) {
                question.categories.add(new Word(c.getInt(0), c.getString(1)));
                question.correctAnswers.add(new Word(question.id, c.getString(2)));
            }
        }
        return question.categories.size() == 3 ? question : null;
    }

    /** War of Words' wrong options: six base-language translations of other words of the ticked categories. */
    public static ArrayList<Word> getOptionsExcluding(String wordIds) {
        String[] ids = wordIds.split(",");
        String marks = String.join(",", Collections.nCopies(ids.length, "CAST(? AS INTEGER)"));
        return readWords("SELECT t.word_id, t.text FROM translations t JOIN languages l ON l.id = t.language_id"
                + " JOIN words w ON w.id = t.word_id JOIN categories c ON c.id = w.category_id WHERE l.is_target = 0"
                + " AND c.selected = 1 AND t.word_id NOT IN (" + marks + ") ORDER BY RANDOM() LIMIT " + OTHER_OPTIONS, ids);
    }

    /** The rows (id, text) of a query as words. */
    static ArrayList<Word> readWords(String sql, String... args) {
        ArrayList<Word> words = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                words.add(new Word(c.getInt(0), c.getString(1)));
            }
        }
        return words;
    }

    /** Wrong choices a picture question offers beside its answer (four buttons or pictures). */
    static final int OPTION_COUNT = 3;

    /**
     * Up to count random words with a picture, of lowerLimit to upperLimit letters, from the
     * categories in categoryList (the caller's quoted, upper-cased list 'A','B').
     */
    public static ArrayList<Question> getImageQuestions(int lowerLimit, int upperLimit, int count, StringBuffer categoryList) {
        ArrayList<Question> questions = new ArrayList<>();
        try (Cursor c = bandWords(lowerLimit, upperLimit, count, categoryList, " AND w.image_file IS NOT NULL")) {
            while (c.moveToNext()) {
                Question question = new Question();
                question.id = c.getInt(0);
                question.word = c.getString(2);
                question.translation = c.getString(3);
                question.imageName = c.getString(6);
                question.category = c.getString(7);
                questions.add(question);
            }
        }
        return questions;
    }

    /** Three random other words of lowerLimit to upperLimit letters (0 and 0: any): the wrong choices for word id. */
    public static ArrayList<String> getOptions(int lowerLimit, int upperLimit, int id) {
        return queryOptions("word", lowerLimit, upperLimit, id);
    }

    /** Three random pictures of other words of lowerLimit to upperLimit letters: the wrong choices for word id. */
    public static ArrayList<String> getOptionImages(int lowerLimit, int upperLimit, int id, Context ctx) {
        init(ctx);
        return queryOptions("image_file", lowerLimit, upperLimit, id);
    }

    private static ArrayList<String> queryOptions(String column, int lowerLimit, int upperLimit, int id) {
        ArrayList<String> options = new ArrayList<>();
        String upper = String.valueOf(upperLimit);
        String[] args = {String.valueOf(id), upper, String.valueOf(lowerLimit), upper, String.valueOf(OPTION_COUNT)};
        try (Cursor c = db().rawQuery("SELECT DISTINCT " + column + " FROM words w WHERE " + column + " IS NOT NULL"
                + " AND " + column + " <> (SELECT " + column + " FROM words WHERE id = ?)"
                + " AND (CAST(? AS INTEGER) = 0 OR" + IN_BAND + ") ORDER BY RANDOM() LIMIT ?", args)) {
            while (c.moveToNext()) {
                options.add(c.getString(0));
            }
        }
        return options;
    }

    /**
     * Up to count random words of WORD_SELECT, lowerLimit to upperLimit letters long (an upper limit
     * of 0, no level, takes any length), from the listed categories and meeting filter (SQL or "").
     */
    private static Cursor bandWords(int lowerLimit, int upperLimit, int count, StringBuffer categoryList, String filter) {
        String upper = String.valueOf(upperLimit);
        String[] args = {String.valueOf(languageId), String.valueOf(ENGLISH_ID), upper, String.valueOf(lowerLimit), upper,
                String.valueOf(count)};
        return db().rawQuery(WORD_SELECT + " JOIN categories c ON c.id = w.category_id"
                + " WHERE UPPER(c.name) IN (" + categoryList + ") AND (CAST(? AS INTEGER) = 0 OR" + IN_BAND + ")"
                + filter + " ORDER BY RANDOM() LIMIT ?", args);
    }

    /**
     * Up to count random words of the band lowerLimit..upperLimit from the categories in
     * categoryList ('A','B' as getQuestions takes it), with their audio files and translations.
     */
    public static ArrayList<Question> getAudioQuestions(int lowerLimit, int upperLimit, Context ctx, int count, StringBuffer categoryList) {
        init(ctx);
        ArrayList<Question> questions = new ArrayList<>();
        try (Cursor c = bandWords(lowerLimit, upperLimit, count, categoryList, "")) {
            while (c.moveToNext()) {
                Question question = new Question();
                question.id = c.getInt(0);
                question.word = c.getString(2);
                question.translation = c.getString(3);
                question.audioFile = c.getString(5);
                questions.add(question);
            }
        }
        return questions;
    }

    /** The audio files of three other words of its category, at random: the wrong clips for the word with that id. */
    public static ArrayList<String> getWrongOptions(int wordId, Context ctx) {
        init(ctx);
        ArrayList<String> clips = new ArrayList<>();
        String id = String.valueOf(wordId);
        try (Cursor c = db().rawQuery("SELECT audio_file FROM words WHERE category_id = (SELECT category_id FROM words WHERE id = ?)"
                + " AND id <> CAST(? AS INTEGER) ORDER BY RANDOM() LIMIT 3", new String[] {id, id})) {
            while (c.moveToNext()) clips.add(c.getString(0));
        }
        return clips;
    }

    /** The language's code ("de"), the speech recogniser's language; null for an unknown id. */
    public static String getLanguageCode(int languageId) {
        LanguageItem language = getLanguageById(languageId);
        return language == null ? null : language.code;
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
