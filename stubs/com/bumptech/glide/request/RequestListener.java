// Stand-in for Glide's RequestListener. Returning true from onResourceReady() means the listener
// has handled the resource and the view is left alone.
package com.bumptech.glide.request;

public interface RequestListener<R> {
    boolean onLoadFailed();

    boolean onResourceReady();
}
