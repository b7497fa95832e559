/*
 * Parses the "app_setting" object out of the settings text once, in the constructor, and serves
 * reads over it that fall back to a default when a key is missing. Text that isn't JSON, or that
 * lacks "app_setting", gives an empty object, so every read returns its default. Ladder packages
 * and the register rule are rebuilt from that object on each call.
 */
package com.mivanix.tickets.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the settings text {"app_setting":{...}} that the server's config gives.
 */
public class AppSettings {
    public static final String CLR_ACT_BG = "clr_act_bg";
    public static final String CLR_ACT_TEXT = "clr_act_text";
    public static final String CLR_MAIN_BG = "clr_main_bg";
    public static final String DELAY_KEY = "str_delay_splash";
    public static final String IMG_SPLASH = "str_imgsplash";
    public static final String FILTER_KEY = "str_filter_key";
    public static final String KEY_SELECTED_STATE = "str_state_title";

    /**
     * Protected so that subclasses such as AppSettingsReader read the same parsed object.
     */
    protected JSONObject values;
    /** "0" hides the ladder section; on when the setting is missing. */
    public final String ladderEnabled;

    public AppSettings(String json) {
        try {
            values = new JSONObject(json).getJSONObject("app_setting");
        } catch (JSONException e) {
            values = new JSONObject();
        }
        // Read once, after values is set, so it reflects the text given to this instance only.
        ladderEnabled = getValue("ladder_enabled", "1");
    }

    public String getValue(String key, String def) {
        return values.optString(key, def);
    }

    public String getValue(String key) {
        return getValue(key, "");
    }

    public String getColor(String key) {
        return getValue(key);
    }

    public JSONArray getArray(String key) {
        JSONArray array = values.optJSONArray(key);
        // A missing key or a non-array value gives an empty array, so callers can loop with no
        // null check.
        return array != null ? array : new JSONArray();
    }

    public List<OrderData> getLadderPackages() {
        List<OrderData> packages = new ArrayList<>();
        JSONArray array = getArray("ladder_packages");
        // One OrderData is made per entry, in array order; ExtensionDialog relies on that order
        // for its row indexes.
        for (int i = 0; i < array.length(); i++)
            packages.add(new OrderData(array.optJSONObject(i)));
        return packages;
    }

    /** The register rules; off when the settings don't turn them on. */
    public Rule getRule() {
        Rule rule = new Rule();
        // Only the exact text "1" turns the rules on; "true", "yes" or a missing key leave them
        // off.
        rule.enabled = getValue("rule_enabled", "0").equals("1");
        rule.text = getValue("rule_text", "");
        rule.url = getValue("rule_url", "");
        return rule;
    }

    public static class Rule {
        public boolean enabled;
        public String text;
        public String url;
    }
}
