/*
 * Test helpers that add rows to and read rows from tables of PlacesDbHelper's database. The table
 * name is concatenated into the SQL and must name an existing table; titles and URLs are bound as
 * parameters. Each call opens and closes its own connection.
 */
package com.selredex.videodownloader.allvideo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rows of the browser's places database, for tests. */
public final class Places {
    static void insert(String table, String... urls) {
        try (SQLiteDatabase db = new PlacesDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            for (String url : urls) {
                // Each row's title is "Title of " plus its URL, so a test can tell rows apart by
                // either column.
                db.execSQL("INSERT INTO " + table + " (title, url) VALUES (?, ?)", new Object[]{"Title of " + url, url});
            }
        }
    }

    static List<String> urls(String table) {
        List<String> urls = new ArrayList<>();
        // Rows come back ordered by the id column, and only the url column is read.
        try (SQLiteDatabase db = new PlacesDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT url FROM " + table + " ORDER BY id", null)) {
            while (c.moveToNext()) urls.add(c.getString(0));
        }
        return urls;
    }
}
