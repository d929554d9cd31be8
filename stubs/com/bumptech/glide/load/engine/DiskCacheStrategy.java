// Stand-in for Glide's DiskCacheStrategy.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    /**
     * Only NONE is defined here; Glide also offers ALL, DATA, RESOURCE and AUTOMATIC.
     */
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
