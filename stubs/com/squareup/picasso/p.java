// Stand-in for Picasso's MemoryPolicy (shrunk name com.squareup.picasso.p).
package com.squareup.picasso;

public enum p {
    NO_CACHE(1), NO_STORE(2);

    final int index;

    p(int index) {
        this.index = index;
    }

    /** shouldReadFromMemoryCache */
    public static boolean a(int memoryPolicy) {
        return (memoryPolicy & NO_CACHE.index) == 0;
    }

    /** shouldWriteToMemoryCache */
    static boolean b(int memoryPolicy) {
        return (memoryPolicy & NO_STORE.index) == 0;
    }
}
