/* Stand-in for the outside multi-language library (the real one can't be had here): language 1 and -1 keep the
   app's texts, other languages look them up in assets/multilan.json ({"<language>": {"<text>": "<translation>"}}). */
package com.mr2app.multilan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Translator {
    private static JSONObject table;
    private final Context context;
    private final int language;

    public Translator(Context context, int language) {
        this.context = context;
        this.language = language;
    }

    public String translate(String text) {
        if (language == 1 || language == -1 || text == null) return text;
        JSONObject words = table(context).optJSONObject(String.valueOf(language));
        return words == null ? text : words.optString(text, text);
    }

    public void applyTo(View v) {
        if (language == 1 || language == -1) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            String translated = translate(text);
            if (!translated.equals(text)) tv.setText(translated);
            if (tv.getHint() != null) {
                String hint = tv.getHint().toString();
                translated = translate(hint);
                if (!translated.equals(hint)) tv.setHint(translated);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) applyTo(group.getChildAt(i));
        }
    }

    private static synchronized JSONObject table(Context context) {
        if (table == null) {
            try (InputStream in = context.getAssets().open("multilan.json")) {
                table = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                table = new JSONObject();
            }
        }
        return table;
    }
}
