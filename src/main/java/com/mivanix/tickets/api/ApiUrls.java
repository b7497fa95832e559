/*
 * Builds the URLs and form parameter lists of the server's endpoints. toFullUrl makes paths
 * absolute against SERVER; params() turns alternating names and values into NameValuePairs, and
 * query() appends them URL-encoded through ApiRequest.encode. GET endpoints thus carry their
 * arguments in the URL, while POST endpoints return the list for ApiRequest to send.
 */
package com.mivanix.tickets.api;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The server's addresses and the forms that the app posts to it.
 */
public class ApiUrls {
    /** The server address: this machine's loopback and the stand-in server's port. */
    public static String SERVER = "http://127.0.0.1:8765/";
    /**
     * Shared by the login and register forms, so both send the password under the same name.
     */
    public static final String PASSWORD_KEY = "password";

    /** Makes a path of the server full; a full url stays as it is. */
    public static String toFullUrl(String path) {
        // Any string starting with "http" counts as full, "https" included; "api/config" becomes
        // SERVER followed by "api/config".
        return path.startsWith("http") ? path : SERVER + path;
    }

    /** The names and values given in pairs, as a form. */
    public static ArrayList<NameValuePair> params(String... pairs) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // Names are read at even indexes and values at odd ones; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2)
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return params;
    }

    /** The path with the names and values given in pairs as its query. */
    public static String query(String path, String... pairs) {
        try {
            // The "?" is added even with no pairs; query("", "page", "2") gives "?page=2".
            return path + "?" + ApiRequest.encode(params(pairs));
        } catch (IOException e) {
            // encode throws only for an unknown charset, and every Java platform supports UTF-8,
            // so this is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String configUrl() {
        return toFullUrl("api/config");
    }

    public static String deviceUrl() {
        return toFullUrl("api/device");
    }

    public static ArrayList<NameValuePair> deviceParams(String appId, String token, String platform, String lang, String version,
                                                        String model, String sdk, String isLogin, String userId, String password) {
        return params("app_id", appId, "token", token, "platform", platform, "lang", lang, "version", version,
                "model", model, "sdk", sdk, "is_login", isLogin, "user_id", userId, "password", password);
    }

    public static String getTicketsUrl() {
        return toFullUrl("api/tickets");
    }

    /** The query of one page of ads that match the filter and, when given, the search text. */
    public static String buildFilterUrl(int page, int perPage, JSONObject meta, String search) {
        try {
            // The filter is copied through its JSON text, so adding "search" leaves the caller's
            // object unchanged.
            JSONObject filter = new JSONObject(meta.toString());
            // search must not be null; an empty text leaves the filter without a search key.
            if (!search.isEmpty())
                filter.put("search", search);
            // With an empty path the result is only the query, such as "?page=2&per_page=20&meta="
            // followed by the encoded JSON, which is meant to be joined to a base URL.
            return query("", "page", String.valueOf(page), "per_page", String.valueOf(perPage), "meta", filter.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String loginUrl() {
        return toFullUrl("api/login");
    }

    public static ArrayList<NameValuePair> loginParams(String username, String password) {
        return params("username", username, PASSWORD_KEY, password);
    }

    public static String getRegisterUrl() {
        return toFullUrl("api/register");
    }

    public static ArrayList<NameValuePair> buildRegisterParams(String username, String email, String password) {
        return params("username", username, "email", email, PASSWORD_KEY, password);
    }

    public static String forgotPasswordUrl(String login) {
        // The login is encoded into the query first, and the whole path is then made absolute.
        return toFullUrl(query("api/forgot", "login", login));
    }

    public static String forgotPasswordSmsUrl(String mobile) {
        return toFullUrl(query("api/forgot_sms", "mobile", mobile));
    }

    public static String myTicketsUrl(String userId) {
        return toFullUrl(query("api/my_tickets", "user_id", userId));
    }

    public static String ladderCheckUrl() {
        return toFullUrl("api/ladder/check");
    }

    public static ArrayList<NameValuePair> ladderCheckParams(String ticketId, int userId) {
        return params("ticket_id", ticketId, "user_id", String.valueOf(userId));
    }

    public static String ladderOrderUrl() {
        return toFullUrl("api/ladder/order");
    }

    public static ArrayList<NameValuePair> ladderOrderParams(int ticketId, int packageId, int userId) {
        return params("ticket_id", String.valueOf(ticketId), "package_id", String.valueOf(packageId), "user_id", String.valueOf(userId));
    }

    public static String extensionOrderUrl() {
        return toFullUrl("api/extension/order");
    }

    public static ArrayList<NameValuePair> extensionOrderParams(String postId, String category, String inputs, String others) {
        return params("post_id", postId, "category", category, "inputs", inputs, "others", others);
    }

    /** The web payment page of an order, as a path of the server. */
    public static String paymentUrl(String orderId, String amount, String token) {
        // Left relative: a base must be added before the page is loaded.
        return query("pay/ad2app_payment", "order_id", orderId, "amount", amount, "token", token);
    }

    public static String verifyPaymentUrl() {
        return toFullUrl("api/payment/verify");
    }

    /** Every key of the payment data, as a form. */
    public static ArrayList<NameValuePair> paymentParams(JSONObject data) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // Values are taken with optString, so numbers and booleans are sent as their text; the
        // pair order follows keys().
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.add(new BasicNameValuePair(key, data.optString(key)));
        }
        return params;
    }

    public static String sendTicketUrl() {
        return toFullUrl("api/ticket/send");
    }

    public static ArrayList<NameValuePair> sendTicketParams(String token, String title, String text, String category, int type) {
        return params("token", token, "title", title, "text", text, "category", category, "type", String.valueOf(type));
    }

    public static String orderSubmitUrl() {
        return toFullUrl("api/order/submit");
    }

    public static String blogUrl(String categoryId) {
        return toFullUrl(query("api/blog", "cat_id", categoryId));
    }
}
