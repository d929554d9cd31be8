// Stand-in for the Play services Task API's OnCompleteListener (shrunk name com.google.android.gms.e.c_2).
package com.google.android.gms.e;

public interface c_2<T> {
    /** onComplete */
    void a(h<T> task);
}
