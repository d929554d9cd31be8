// Stand-in for Glide's RequestOptions.
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    private RequestOptions() {
    }

    /**
     * The strategy is ignored, and the options carry nothing.
     */
    public static RequestOptions diskCacheStrategyOf(DiskCacheStrategy strategy) {
        return new RequestOptions();
    }
}
