// Part of the Picasso stand-in: a load into an ImageView (Picasso's ImageViewAction).
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ImageViewAction extends Action {
    private final ImageView view;
    private final Callback callback;

    ImageViewAction(ImageView view, Request request, int memoryPolicy, Drawable errorDrawable,
            String key, Object tag, int errorResId, Callback callback) {
        super(request, memoryPolicy, errorDrawable, key, tag, errorResId);
        this.view = view;
        this.callback = callback;
    }

    @Override
    Object target() {
        return view;
    }

    @Override
    void complete(Bitmap bitmap) {
        // Sets the bitmap directly, without the fade-in drawable that Picasso uses.
        view.setImageBitmap(bitmap);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    void error() {
        if (errorResId != 0) {
            view.setImageResource(errorResId);
        } else if (errorDrawable != null) {
            view.setImageDrawable(errorDrawable);
        }
        if (callback != null) {
            callback.onError();
        }
    }
}
