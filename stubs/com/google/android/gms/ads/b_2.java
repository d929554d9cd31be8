// Stand-in for Google Mobile Ads' AdListener (shrunk name com.google.android.gms.ads.b_2).
package com.google.android.gms.ads;

public abstract class b_2 {
    /** onAdClosed */
    public void a() {
    }

    /** onAdFailedToLoad */
    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
