// Stand-in for Glide's RequestListener (shrunk name com.bumptech.glide.f.e). Returning true
// from b() means the listener has handled the resource and the view is left alone.
package com.bumptech.glide.f;

public interface e<R> {
    /** onLoadFailed */
    boolean a();

    /** onResourceReady */
    boolean b();
}
