// Stand-in for Glide (shrunk name com.bumptech.glide.c_2): c_2.b(Context) is Glide.with.
package com.bumptech.glide;

import android.content.Context;

public class c_2 {
    private c_2() {
    }

    /** with(Context) */
    public static RequestManager b(Context context) {
        return new RequestManager();
    }
}
