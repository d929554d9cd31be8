// Part of the Picasso stand-in: one pending load for one target (Picasso's Action).
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

abstract class Action {
    final Request request;
    final int memoryPolicy;
    final Drawable errorDrawable;
    final String key;
    final Object tag;
    final int errorResId;
    boolean cancelled;

    Action(Request request, int memoryPolicy, Drawable errorDrawable, String key, Object tag,
            int errorResId) {
        this.request = request;
        this.memoryPolicy = memoryPolicy;
        this.errorDrawable = errorDrawable;
        this.key = key;
        this.tag = tag;
        this.errorResId = errorResId;
    }

    /**
     * Subclasses hold the target strongly here; Picasso keeps it through a weak reference.
     */
    abstract Object target();

    abstract void complete(Bitmap bitmap);

    abstract void error();
}
