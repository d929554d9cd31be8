// Stand-in for Picasso's Callback (shrunk name com.squareup.picasso.e).
package com.squareup.picasso;

public interface e {
    /** onSuccess */
    void a();

    /** onError */
    void b();
}
