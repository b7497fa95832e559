/*
 * Reads and writes the category table through TableDatabase: query maps each row to a Category,
 * and replaceAll swaps the table's contents for the config's JSON array. Calls need open() before
 * them and close() after.
 */
package com.mivanix.tickets.database;

import android.content.Context;
import android.database.Cursor;

import com.mivanix.tickets.models.Category;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The category table, filled from the server's config.
 */
public class CategoryDatabase extends TableDatabase {
    public CategoryDatabase(Context context) {
        super(context);
    }

    /** The rows that match the given where clause, whose '?' take the args, all rows for "". */
    public List<Category> query(String where, String... args) {
        List<Category> categories = new ArrayList<>();
        // Rows come back in insertion order, which is the order of the server's array.
        Cursor cursor = select("category", where, args);
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.id = cursor.getInt(cursor.getColumnIndexOrThrow("id_cat"));
            category.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            category.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("parent"));
            category.filters = cursor.getString(cursor.getColumnIndexOrThrow("filters"));
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    public void replaceAll(JSONArray categories) {
        // Pairs run column then JSON key, so id_cat comes from "id"; each value is put as a
        // string, and SQLite's INTEGER affinity stores numeric text as a number.
        replace("category", categories, "id_cat", "id", "name", "name", "parent", "parent", "filters", "filters");
    }
}
