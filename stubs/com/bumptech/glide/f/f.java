// Stand-in for Glide's RequestOptions (shrunk name com.bumptech.glide.f.f).
package com.bumptech.glide.f;

import com.bumptech.glide.load.b.j;

public class f {
    private f() {
    }

    /** diskCacheStrategyOf */
    public static f b(j strategy) {
        return new f();
    }
}
