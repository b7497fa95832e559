/*
 * Builds full URLs and name/value pairs for the customer endpoints from ApiUrls helpers.
 */
package com.mivanix.tickets.Module_Register.api;

import com.mivanix.tickets.api.ApiUrls;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * The requests of the customer API (the custom register form's login, register and password change).
 */
public class PassRequestBuilder {
    public static String loginUrl() {
        return ApiUrls.toFullUrl("api/customer/login");
    }

    /**
     * Used for both login and register.
     */
    public static ArrayList<NameValuePair> loginParams(String login, String password) {
        return ApiUrls.params("login", login, "password", password);
    }

    public static String registerUrl() {
        return ApiUrls.toFullUrl("api/customer/register");
    }

    /**
     * Unlike the others, this puts the values into the URL's query string and returns only the
     * URL.
     */
    public static String changePassword(String login, String oldPassword, String newPassword) {
        return ApiUrls.toFullUrl(ApiUrls.query("api/customer/change_pass", "login", login, "old", oldPassword, "new", newPassword));
    }
}
