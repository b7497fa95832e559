/*
 * Meant to be called in order: create, setColor, setIcon, prepare, build; calling build before
 * prepare returns null.
 */
package com.mivanix.tickets.Custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Builds a drawable resource tinted with a colour. */
public class IconBuilder {
    private final Context context;
    private int color;
    private int icon;
    private Drawable drawable;

    private IconBuilder(Context context) {
        this.context = context;
    }

    public static IconBuilder create(Context context) {
        return new IconBuilder(context);
    }

    public void setColor(String color) {
        // Throws IllegalArgumentException for a colour string that Color cannot parse.
        this.color = Color.parseColor(color);
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void prepare() {
        // mutate() gives this drawable its own state, so the tint does not reach other users of
        // the same resource. SRC_IN keeps the icon's shape and replaces its colour.
        drawable = ContextCompat.getDrawable(context, icon).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public Drawable build() {
        return drawable;
    }
}
