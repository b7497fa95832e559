/*
 * Turns the direction string kept under pref_direction into the window's layout direction.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mivanix.tickets.prefs.AppPrefs;

/** Reads and applies the stored layout direction. */
public class RtlHelper {
    public static final String DEFAULT_DIRECTION = "rtl";
    private final Context context;

    public RtlHelper(Context context) {
        this.context = context;
    }

    public boolean isRtl() {
        // Reads the preference on every call; with nothing stored it counts as rtl.
        return new AppPrefs(context).getString("pref_direction", DEFAULT_DIRECTION).equals("rtl");
    }

    public void applyDirection(String direction) {
        // Only an Activity has a window to set, so other contexts are ignored. Any value but
        // "rtl", null included, gives left to right.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().setLayoutDirection(
                    "rtl".equals(direction) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }
}
