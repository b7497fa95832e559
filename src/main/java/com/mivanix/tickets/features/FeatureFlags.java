package com.mivanix.tickets.features;

import org.json.JSONObject;

/**
 * The feature flags of the server's config, as ConfigLoader stored them.
 */
public class FeatureFlags {
    private static JSONObject flags = new JSONObject();

    public static void load(JSONObject config) {
        flags = config;
    }

    public static boolean isEnabled(String name) {
        return flags.optBoolean(name, false);
    }
}
