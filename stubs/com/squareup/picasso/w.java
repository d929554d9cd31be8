// Stand-in for Picasso's Request (shrunk name com.squareup.picasso.w) and its Builder.
package com.squareup.picasso;

public class w {
    /** A URL or a file path. */
    final String source;

    w(String source) {
        this.source = source;
    }

    public static class Builder {
        final String source;

        Builder(String source) {
            this.source = source;
        }

        /** hasImage */
        public boolean a() {
            return source != null;
        }
    }
}
