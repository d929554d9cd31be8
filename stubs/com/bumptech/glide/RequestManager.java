// Stand-in for Glide's RequestManager (reached only through Glide.with(Context)).
package com.bumptech.glide;

public class RequestManager {
    RequestManager() {
    }

    /** A URL or a file path. */
    public RequestBuilder load(String model) {
        return new RequestBuilder(model);
    }
}
