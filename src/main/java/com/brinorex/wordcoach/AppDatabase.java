/*
 * Lazily builds one process-wide holder whose constructor opens a writable SQLite database through
 * DatabaseHelper; later getInstance calls return that same holder and ignore their context
 * argument.
 */
package com.brinorex.wordcoach;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AppDatabase{
    private static AppDatabase instance;
    private SQLiteDatabase database;

    private AppDatabase(Context context) {
        DatabaseHelper mDbHelper = new DatabaseHelper(context);
        this.database = mDbHelper.getWritableDatabase();
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
