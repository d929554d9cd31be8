// Stand-in for the consent SDK's ConsentInformation (com.google.ads.consent.ConsentInformation).
// The stand-in places every request outside the EEA.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    /** isRequestLocationInEeaOrUnknown */
    public boolean c() {
        return false;
    }
}
