// Stand-in for Glide.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private Glide() {
    }

    /**
     * Ignores the context, to whose lifecycle Glide binds its manager.
     */
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
