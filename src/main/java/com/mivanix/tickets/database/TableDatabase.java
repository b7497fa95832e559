/*
 * Wraps a single SQLiteOpenHelper over "tickets.db", which at version 1 creates the category and
 * state tables. Subclasses call open() to put the writable database in db, then select or replace,
 * then close(); both helpers use db and need open() to have run.
 */
package com.mivanix.tickets.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's SQLite database of the tables that the server's config fills.
 */
public class TableDatabase {
    private final Helper helper;
    protected SQLiteDatabase db;

    public TableDatabase(Context context) {
        helper = new Helper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    protected Cursor select(String table, String where, String... args) {
        // An empty where drops the WHERE clause; ordering by rowid returns rows in insertion
        // order, because the tables have no key of their own.
        return db.rawQuery("SELECT * FROM " + table + (where.isEmpty() ? "" : " WHERE " + where) + " ORDER BY rowid", args);
    }

    /** Empties the table and inserts each object, column and JSON key given in pairs. */
    protected void replace(String table, JSONArray rows, String... columns) {
        db.beginTransaction();
        try {
            // The delete and the inserts share a transaction, so an exception part way rolls back
            // and leaves the old rows in place.
            db.delete(table, null, null);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                ContentValues values = new ContentValues();
                for (int c = 0; c < columns.length; c += 2)
                    values.put(columns[c], row.optString(columns[c + 1]));
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // At version 1, onCreate runs only when the database file does not exist yet.
            super(context, "tickets.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE category (id_cat INTEGER, name TEXT, parent INTEGER, filters TEXT)");
            db.execSQL("CREATE TABLE state (id INTEGER, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
