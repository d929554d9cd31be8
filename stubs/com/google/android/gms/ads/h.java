// Stand-in for Google Mobile Ads' legacy InterstitialAd (shrunk name com.google.android.gms.ads.h).
// No ad is ever loaded: a.a() (isLoaded) is false and a.c() (show) does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    /** The ad's internal delegate, reached by the code as a field. */
    public final Delegate a = new Delegate();

    public h(Context context) {
    }

    /** setAdListener: no ad ever loads, so the listener is never called. */
    public void a(b_2 adListener) {
    }

    public static class Delegate {
        /** isLoaded */
        public boolean a() {
            return false;
        }

        /** show */
        public void c() {
        }
    }
}
