// Stand-in for Picasso's TargetAction.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class TargetAction extends Action {
    private final Target target;

    public TargetAction(Picasso picasso, Target target, Request request, int memoryPolicy, int networkPolicy,
            Drawable errorDrawable, String key, Object tag, int errorResId) {
        super(request, memoryPolicy, errorDrawable, key, tag, errorResId);
        this.target = target;
    }

    @Override
    Object target() {
        return target;
    }

    @Override
    void complete(Bitmap bitmap) {
        target.onBitmapLoaded(bitmap);
    }

    @Override
    void error() {
        // Passes no error drawable, where Picasso's onBitmapFailed receives it.
        target.onBitmapFailed();
    }
}
