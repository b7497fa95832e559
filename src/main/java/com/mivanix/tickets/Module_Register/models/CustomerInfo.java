package com.mivanix.tickets.Module_Register.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored login (pref_info_login), in either shape that the two login APIs leave: {"customer":user,"meta":user}
 * or the customer login's whole answer with "customer" and "meta".
 */
public class CustomerInfo {
    private final JSONObject json;
    private final JSONObject customer;

    public CustomerInfo(JSONObject json) throws JSONException {
        this.json = json;
        customer = json.getJSONObject("customer");
    }

    public int getId() {
        return customer.optInt("id");
    }

    /** The login's meta data; empty when the login has none. */
    public JSONObject getMeta() {
        JSONObject meta = json.optJSONObject("meta");
        return meta != null ? meta : new JSONObject();
    }

    public String getToken() {
        return customer.optString("token");
    }
}
