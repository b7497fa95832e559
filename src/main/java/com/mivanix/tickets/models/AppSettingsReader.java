/*
 * Adds the payment keys on top of AppSettings's reads over the same parsed "app_setting" object.
 */
package com.mivanix.tickets.models;

/**
 * The payment settings of the upgrade screen.
 */
public class AppSettingsReader extends AppSettings {
    public static final String KEY_SPECIAL_PRICE = "sticky_price";
    public static final String KEY_CURRENCY = "str_currency";
    public static final String KEY_PAYMENT_ENABLED = "payment_enabled";

    public AppSettingsReader(String json) {
        super(json);
    }

    public boolean hasExtension() {
        // Any non-empty "extension_price", even "0", counts as an extension; a missing key gives
        // "" and so false.
        return !getValue("extension_price").isEmpty();
    }
}
