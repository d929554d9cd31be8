// Stand-in for Picasso's Utils (shrunk name com.squareup.picasso.af).
package com.squareup.picasso;

import android.os.Looper;

public final class af {
    private af() {
    }

    /** checkMain */
    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    /** createKey */
    public static String a(w request) {
        return request.source + "\n";
    }
}
