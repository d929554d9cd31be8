// Stand-in for Picasso's Target (shrunk name com.squareup.picasso.ac).
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface ac {
    /** onBitmapFailed */
    void a();

    /** onBitmapLoaded */
    void a(Bitmap bitmap);
}
