package com.mivanix.tickets.Module_Register.validation;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address.
 */
public class EmailValidator {
    public static boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
