/*
 * Exposes showToast to page JavaScript.
 */
package com.mivanix.tickets.Custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/** The page bridge, named "Android" in the page. */
public class WebJsInterface {
    private final Context context;

    public WebJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showToast(String text) {
        // Bridge methods run on a WebView background thread, not the UI thread, so the toast is
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
