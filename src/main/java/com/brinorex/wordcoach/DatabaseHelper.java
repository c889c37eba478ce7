/*
 * Defines the SQLite schema: a game table of words with play counters, a user_progress table of
 * totals per date and type, and indexes on active, lvl, fav and the counter columns. A fresh
 * install runs onCreate. An upgrade first adds missing columns, then reruns onCreate, whose IF NOT
 * EXISTS statements skip whatever already exists.
 */
package com.brinorex.wordcoach;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 8;

    DatabaseHelper(Context context) {
        super(context, "ai_wcoach.db", null, DB_VERSION);
    }

    /**
     * Columns are added per version threshold; the empty catches keep a failing ALTER, such as one
     * for a column already present, from aborting the upgrade.
     */
    private void migrate(int oldVersion, SQLiteDatabase db) {
        if (oldVersion < 7) {
            try { db.execSQL("ALTER TABLE game ADD COLUMN gram INTEGER"); } catch (Exception e) {}
        }
        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE game ADD COLUMN lvl INTEGER");
                db.execSQL("ALTER TABLE game ADD COLUMN fav INTEGER");
            } catch (Exception e) {}
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT IGNORE turns an insert with an existing pid into a silent no-op, so
        // importing the same questions twice adds no duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS game(ID INTEGER PRIMARY KEY AUTOINCREMENT, pid INETEGER, word TEXT, questionType INTEGER, meanings TEXT, fonet TEXT, verbet TEXT, antonyms TEXT, synonyms TEXT, answersList TEXT, rAns INTEGER, rounds INTEGER, hits INTEGER, missed INTEGER, skipped INTEGER, gram INETEGER, lvl INTEGER, fav INTEGER, active INTEGER, UNIQUE (pid) ON CONFLICT IGNORE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_progress(ID INTEGER PRIMARY KEY AUTOINCREMENT, rounds INETEGER, hits INETEGER, missed INETEGER, xp INTEGER, timePlayed TEXT, date INETEGER, type INETEGER, UNIQUE (date, type) ON CONFLICT IGNORE);");
        db.execSQL("CREATE INDEX IF NOT EXISTS w_active_idx ON game(active);");
        db.execSQL("CREATE INDEX IF NOT EXISTS w_lvl_idx ON game(lvl, active);");
        db.execSQL("CREATE INDEX IF NOT EXISTS w_fav_idx ON game(fav, active);");
        db.execSQL("CREATE INDEX IF NOT EXISTS w_order_idx ON game(rounds, hits, missed, skipped);");
        db.execSQL("CREATE INDEX IF NOT EXISTS w_progress_idx ON user_progress(date, type);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Columns must exist before onCreate runs, since its indexes on lvl and fav need them.
        migrate(oldVersion, db);
        onCreate(db);
    }
}
