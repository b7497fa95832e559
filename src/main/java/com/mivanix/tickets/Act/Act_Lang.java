/*
 * Reads the language list stored as JSON under pref_languages and lists each entry's title. A tap
 * stores that entry's id and direction for the main screen to read, then replaces this screen with
 * the main screen.
 */
package com.mivanix.tickets.Act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The language picker: the languages of the config; the choice is kept with its direction, then the main screen.
 */
public class Act_Lang extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lang);
        final AppPrefs prefs = new AppPrefs(this);
        JSONArray languages;
        try {
            // A missing key falls back to "[]" and unparseable JSON to an empty array, so the list
            // shows nothing instead of the screen failing.
            languages = new JSONArray(prefs.getString("pref_languages", "[]"));
        } catch (JSONException e) {
            languages = new JSONArray();
        }
        final JSONArray choices = languages;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < choices.length(); i++)
            titles.add(choices.optJSONObject(i).optString("title"));

        ListView list = findViewById(R.id.lang_lstview);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // position indexes both titles and choices, because both were filled in the same order;
        // finish() takes the picker off the back stack.
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject language = choices.optJSONObject(position);
            prefs.putInt("pref_language", language.optInt("id"));
            prefs.putString("pref_direction", language.optString("direction"));
            startActivity(new Intent(this, Act_Main.class));
            finish();
        });
    }
}
