/*
 * Holds one category row in public fields and turns it into JSON text with the keys id, name,
 * parent and filters.
 */
package com.mivanix.tickets.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the category table.
 */
public class Category {
    public int id;
    public String name;
    public int parentId;
    /** The category's filter fields, a JSON array text [{"key","label"}]. */
    public String filters;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * parentId is written under the key "parent". With org.json, a null name or filters removes
     * that key instead of writing null.
     */
    public static String toJson(Category category) {
        try {
            return new JSONObject().put("id", category.id).put("name", category.name)
                    .put("parent", category.parentId).put("filters", category.filters).toString();
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }
}
