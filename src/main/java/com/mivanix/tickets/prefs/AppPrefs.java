/*
 * Wraps the private SharedPreferences file "app_prefs" with typed getters and setters, plus static
 * helpers that derive values from stored entries. Writes use apply, so the new value is in memory
 * at once and reaches disk in the background. The font is loaded from the assets once and then
 * shared by all callers.
 */
package com.mivanix.tickets.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.mivanix.tickets.Module_Register.helper.HintTextProvider;

/**
 * The app's preferences and its font.
 */
public class AppPrefs {
    public static final long DEFAULT_TIME = 0L;
    private static Typeface appFont;
    private final SharedPreferences preferences;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static Typeface getFont(Context context) {
        // After the first call the static cache is returned, whatever context later callers pass.
        if (appFont == null)
            appFont = Typeface.createFromAsset(context.getAssets(), "font/app_font.ttf");
        return appFont;
    }

    /** The login type of the stored register form. */
    public static int getLoginType(Context context) {
        // Each call reads the stored register form afresh and lets HintTextProvider parse the
        // login type from it.
        return new HintTextProvider(new AppPrefs(context).getString("pref_register_frm", "")).getLoginType();
    }

    /** The language tag of the stored direction, for the HTML pages. */
    public static String getLocaleTag(Context context) {
        // Only the exact "rtl", which is also the default when nothing is stored, gives "fa"; any
        // other stored direction gives "en".
        return new AppPrefs(context).getString("pref_direction", "rtl").equals("rtl") ? "fa" : "en";
    }
}
