// Stand-in for Picasso's Request and its Builder.
package com.squareup.picasso;

public class Request {
    /** A URL or a file path. */
    final String source;

    Request(String source) {
        this.source = source;
    }

    public static class Builder {
        final String source;

        Builder(String source) {
            this.source = source;
        }

        public boolean hasImage() {
            return source != null;
        }
    }
}
