/*
 * Fetches the config with a GET and no loader, parses the body as JSON and saves it with store(),
 * then reports to the LoadCallback on the main thread. Network errors, HTTP errors and any
 * exception from parsing or storing end in onFailure; only a fully stored config calls onSuccess
 * with the HTTP status.
 */
package com.mivanix.tickets.api;

import android.content.Context;

import com.mivanix.tickets.database.CategoryDatabase;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mivanix.tickets.states.StateDatabase;

import org.json.JSONObject;

/**
 * Loads the server's config: the settings, register form, server time, direction, languages and feature flags go
 * to the preferences, the categories and states to their tables.
 */
public class ConfigLoader {
    public interface LoadCallback {
        void onSuccess(int status);

        void onFailure(Exception e);
    }

    private final Context context;
    private LoadCallback callback;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void load() {
        ApiRequest request = new ApiRequest(context, ApiUrls.configUrl(), false);
        request.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(String response, int code) {
                try {
                    // store runs on the main thread, database writes included, because ApiRequest
                    // delivers answers there.
                    store(new JSONObject(response));
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess itself is not also
                // reported as onFailure.
                callback.onSuccess(code);
            }

            @Override
            public void onFailure(Exception e, int code) {
                callback.onFailure(e);
            }
        };
        request.execute();
    }

    void store(JSONObject config) throws Exception {
        AppPrefs prefs = new AppPrefs(context);
        prefs.putString("pref_setting", config.getJSONObject("setting").toString());
        prefs.putString("pref_register_frm", config.getJSONObject("register_form").toString());
        prefs.putLong("pref_time_server", config.getLong("time"));
        prefs.putString("pref_languages", config.getJSONArray("languages").toString());
        // The server's direction is stored only while no language has been chosen and
        // pref_language is still -1; otherwise the stored direction is left as it is.
        if (prefs.getInt("pref_language", -1) == -1)
            prefs.putString("pref_direction", config.getString("direction"));
        FeatureFlags.load(config.getJSONObject("flags"));
        CategoryDatabase categories = new CategoryDatabase(context);
        categories.open();
        // Each table's old rows are deleted and the server's array inserted in one transaction.
        categories.replaceAll(config.getJSONArray("categories"));
        categories.close();
        StateDatabase states = new StateDatabase(context);
        states.open();
        states.replaceAll(config.getJSONArray("states"));
        states.close();
    }
}
