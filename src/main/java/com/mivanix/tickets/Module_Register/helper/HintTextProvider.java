/*
 * Holds a login type, given directly or read from the register form's JSON, and picks the login
 * field's hint from it.
 */
package com.mivanix.tickets.Module_Register.helper;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login type of the register form (1: mobile number) and the login field's hint.
 */
public class HintTextProvider {
    private final int loginType;

    public HintTextProvider(int loginType) {
        this.loginType = loginType;
    }

    public HintTextProvider(String registerForm) {
        this(loginTypeOf(registerForm));
    }

    /**
     * A missing login_type and malformed JSON both give 0.
     */
    private static int loginTypeOf(String registerForm) {
        try {
            return new JSONObject(registerForm).optInt("login_type");
        } catch (JSONException e) {
            return 0;
        }
    }

    public int getLoginType() {
        return loginType;
    }

    public String getHint(Context context) {
        // Type 1 gets one fixed hint and every other type gets the second; context is not used.
        return loginType == 1 ? "شماره همراه" : "ایمیل یا نام کاربری";
    }
}
