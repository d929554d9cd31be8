// Stand-in for Glide's DiskCacheStrategy (shrunk name com.bumptech.glide.load.b.j).
package com.bumptech.glide.load.b;

public final class j {
    /** The constant the code passes (most likely NONE). */
    public static final j b = new j();

    private j() {
    }
}
