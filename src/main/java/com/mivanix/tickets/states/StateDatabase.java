/*
 * Reads and rewrites the "state" table through TableDatabase's select and replace helpers, turning
 * rows into State objects.
 */
package com.mivanix.tickets.states;

import android.content.Context;
import android.database.Cursor;

import com.mivanix.tickets.database.TableDatabase;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The state table, filled from the server's config; it lives in the category database.
 */
public class StateDatabase extends TableDatabase {
    public StateDatabase(Context context) {
        super(context);
    }

    public List<State> query(String where) {
        List<State> states = new ArrayList<>();
        // where is passed to select as given. Each row's id and name are copied into a new State,
        // and the cursor is closed once all rows are read.
        Cursor cursor = select("state", where);
        while (cursor.moveToNext()) {
            State state = new State();
            // getColumnIndexOrThrow fails at once if the result lacks either column, instead of
            // reading a wrong index.
            state.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            state.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            states.add(state);
        }
        cursor.close();
        return states;
    }

    public void replaceAll(JSONArray states) {
        replace("state", states, "id", "id", "name", "name");
    }
}
