// Stand-in for Picasso's Target.
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface Target {
    void onBitmapFailed();

    void onBitmapLoaded(Bitmap bitmap);
}
