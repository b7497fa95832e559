package com.mivanix.tickets.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order data that Act_PayMarket reads back from "ext_in" and reports to the server.
 */
public class PaymentArgs {
    public static String create(int orderId, int userId, int postId, String category, String others, String inputs, String packageId) {
        try {
            return new JSONObject().put("order_id", orderId).put("user_id", userId).put("post_id", postId)
                    .put("category", category).put("others", others).put("inputs", inputs)
                    .put("package_id", packageId).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
