/*
 * Wraps one ad's server JSON and reads each field on demand, so a missing key gives 0 or an empty
 * string rather than an error. toJson gives the same object back as text. fromJsonList builds
 * tickets from a JSON array text, and formatPrice is a static display helper.
 */
package com.mivanix.tickets.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ad, kept as the server's JSON.
 */
public class Ticket {
    public static final String STATUS_ACTIVE = "publish";
    public static final String STATUS_EXPIRED = "expired";

    private final JSONObject json;

    public Ticket(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        return json.optInt("id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getText() {
        return json.optString("text");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getStatus() {
        return json.optString("status");
    }

    public String getDate() {
        return json.optString("date");
    }

    public long getExtendTime() {
        return json.optLong("extend_time");
    }

    public ArrayList<String> getImages() {
        ArrayList<String> images = new ArrayList<>();
        JSONArray array = json.optJSONArray("images");
        // The null check in the loop condition makes a missing or non-array "images" give an empty
        // list.
        for (int i = 0; array != null && i < array.length(); i++)
            images.add(array.optString(i));
        return images;
    }

    public String toJson() {
        return json.toString();
    }

    /** Groups the digits of a whole price ("1500000" gives "1,500,000"); other text stays as it is. */
    public static String formatPrice(String price) {
        try {
            // Locale.US fixes the grouping mark to a comma and the digits to ASCII on any device,
            // so " 1500000 " trims to 1500000 and gives "1,500,000". A decimal such as "15.5",
            // empty text or a number past the long range throws NumberFormatException and comes
            // back unchanged.
            return String.format(Locale.US, "%,d", Long.parseLong(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    public static List<Ticket> fromJsonList(String text) throws JSONException {
        JSONArray array = new JSONArray(text);
        List<Ticket> tickets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            tickets.add(new Ticket(array.getJSONObject(i)));
        return tickets;
    }
}
