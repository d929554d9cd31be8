// Stand-in for Glide's RequestManager (reached only through c_2.b(Context)).
package com.bumptech.glide;

public class RequestManager {
    RequestManager() {
    }

    /** load(String): a URL or a file path. */
    public RequestBuilder a(String model) {
        return new RequestBuilder(model);
    }
}
