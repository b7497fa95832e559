/*
 * Wraps one package's JSON object and reads id, title and price on each call; a missing key gives
 * 0 or an empty string.
 */
package com.mivanix.tickets.models;

import org.json.JSONObject;

/**
 * A ladder package of the settings.
 */
public class OrderData {
    private final JSONObject json;

    public OrderData(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        return json.optInt("id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
