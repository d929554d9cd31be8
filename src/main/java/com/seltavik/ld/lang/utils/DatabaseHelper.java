package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app's one SQLite database. On first start it is built from the seed script in the
 * assets: each statement ends with ";" at a line end, and lines starting with "--" are comments.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "lang_data.db";
    static final String SEED_FILE = "seed.sql";
    private static final int DB_VERSION = 1;

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside one transaction, so the seed lands whole or not at all.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(SEED_FILE), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            if (statement.toString().trim().length() > 0) {
                db.execSQL(statement.toString());
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read the seed script " + SEED_FILE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version so far.
    }
}
