package com.mivanix.tickets.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter field of a category: its key in the filter and its label.
 */
public class FilterItem {
    private final String key;
    private final String label;

    public FilterItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    /** The items of a JSON array text [{"key","label"}]; none when the text is not such an array. */
    public static List<FilterItem> getFilterItems(String json) {
        List<FilterItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new FilterItem(item.getString("key"), item.getString("label")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
