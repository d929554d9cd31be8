// Stand-in for Picasso's MemoryPolicy.
package com.squareup.picasso;

public enum MemoryPolicy {
    NO_CACHE(1), NO_STORE(2);

    final int index;

    MemoryPolicy(int index) {
        this.index = index;
    }

    /**
     * Public in this stub, unlike Picasso, where it is package-private.
     */
    public static boolean shouldReadFromMemoryCache(int memoryPolicy) {
        return (memoryPolicy & NO_CACHE.index) == 0;
    }

    static boolean shouldWriteToMemoryCache(int memoryPolicy) {
        return (memoryPolicy & NO_STORE.index) == 0;
    }
}
