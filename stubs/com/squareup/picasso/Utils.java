// Stand-in for Picasso's Utils.
package com.squareup.picasso;

import android.os.Looper;

public final class Utils {
    private Utils() {
    }

    public static void checkMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    public static String createKey(Request request) {
        // The key ignores size and transformations, unlike Picasso's.
        return request.source + "\n";
    }
}
