// Stand-in for FirebaseUI's AuthUI (shrunk name com.firebase.ui.auth.b_2) and its nested
// IdpConfig (b_3), IdpConfig builder (b_3.b_4), AuthIntentBuilder (a_2) and
// SignInIntentBuilder (c_2). The built Intent opens the sign-in stand-in, SignInActivity.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    /** getInstance */
    public static b_2 b() {
        return INSTANCE;
    }

    /** createSignInIntentBuilder */
    public c_2 d() {
        return new c_2();
    }

    /** IdpConfig: one sign-in provider (the stand-in offers e-mail sign-in). */
    public static class b_3 {
        b_3() {
        }

        /** IdpConfig builder */
        public static class b_4 {
            /** build */
            public b_3 a() {
                return new b_3();
            }
        }
    }

    /** AuthIntentBuilder */
    public abstract static class a_2 {
        /** Logo drawable resource, 0 for none. */
        public int b;
        /** Terms of service URL. */
        public String d;
        /** Privacy policy URL. */
        public String e;
        final List<b_3> providers = new ArrayList<>();

        /** setAvailableProviders */
        public a_2 a(List<b_3> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /** build: the Intent that starts the sign-in screen. */
        public Intent b() {
            if (providers.isEmpty()) {
                throw new IllegalStateException("No providers set");
            }
            Intent intent = new Intent(ActivityThread.currentApplication(), SignInActivity.class);
            intent.putExtra(SignInActivity.EXTRA_LOGO, b);
            intent.putExtra(SignInActivity.EXTRA_TOS_URL, d);
            intent.putExtra(SignInActivity.EXTRA_PRIVACY_URL, e);
            return intent;
        }
    }

    /** SignInIntentBuilder */
    public static class c_2 extends a_2 {
        c_2() {
        }

        /** A no-argument option of the builder; the stand-in has nothing to set. */
        public c_2 a() {
            return this;
        }
    }
}
