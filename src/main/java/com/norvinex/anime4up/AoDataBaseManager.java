/*
 * Records which episodes the user has opened in a local SQLite table of (anime_id, episode) pairs.
 * isExplored asks whether a pair is there and insertExplored adds one, and each call opens its own
 * database handle and closes it through try-with-resources.
 */
package com.norvinex.anime4up;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the episodes the user has opened, keyed by anime id and episode number.
 */
public class AoDataBaseManager extends SQLiteOpenHelper {

    public AoDataBaseManager(Context context) {
        super(context, "ao_explored.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so inserting the same pair twice stores two rows.
        // isExplored only asks whether at least one row matches, so the duplicate does not change
        // its answer.
        db.execSQL("CREATE TABLE explored (anime_id INTEGER NOT NULL, episode REAL NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isExplored(int anime_id, float episode) {
        // The float episode is bound through String.valueOf, so episode 1 is sent as the text
        // "1.0" and episode 2.5 as "2.5", and compared against the REAL column.
        try (SQLiteDatabase db = getReadableDatabase(); Cursor cursor = db.query("explored", null, "anime_id = ? AND episode = ?",
                new String[]{String.valueOf(anime_id), String.valueOf(episode)}, null, null, null)) {
            // moveToFirst is true when the query returned at least one matching row, and false for
            // an empty result.
            return cursor.moveToFirst();
        }
    }

    public void insertExplored(int anime_id, float episode) {
        ContentValues values = new ContentValues();
        values.put("anime_id", anime_id);
        values.put("episode", episode);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert("explored", null, values);
        }
    }
}
