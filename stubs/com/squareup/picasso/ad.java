// Stand-in for Picasso's TargetAction (shrunk name com.squareup.picasso.ad).
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ad extends Action {
    private final ac target;

    public ad(t picasso, ac target, w request, int memoryPolicy, int networkPolicy,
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
        target.a(bitmap);
    }

    @Override
    void error() {
        target.a();
    }
}
