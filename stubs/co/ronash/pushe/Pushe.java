/* Stand-in for the push service's client library (the real one can't be had here): it only keeps that it was initialized. */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {
    public static boolean initialized;

    public static void initialize(Context context, boolean showDialog) {
        initialized = true;
    }
}
