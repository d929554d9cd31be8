// Stand-in for FirebaseUI's AuthUI and its nested IdpConfig (with its EmailBuilder),
// AuthIntentBuilder and SignInIntentBuilder. The built Intent opens the sign-in stand-in,
// SignInActivity.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** One sign-in provider (the stand-in offers e-mail sign-in). */
    public static class IdpConfig {
        IdpConfig() {
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public abstract static class AuthIntentBuilder {
        /** Logo drawable resource, 0 for none. */
        public int mLogo;
        public String mTosUrl;
        public String mPrivacyPolicyUrl;
        final List<IdpConfig> providers = new ArrayList<>();

        public AuthIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /** The Intent that starts the sign-in screen. */
        public Intent build() {
            if (providers.isEmpty()) {
                throw new IllegalStateException("No providers set");
            }
            Intent intent = new Intent(ActivityThread.currentApplication(), SignInActivity.class);
            intent.putExtra(SignInActivity.EXTRA_LOGO, mLogo);
            intent.putExtra(SignInActivity.EXTRA_TOS_URL, mTosUrl);
            intent.putExtra(SignInActivity.EXTRA_PRIVACY_URL, mPrivacyPolicyUrl);
            return intent;
        }
    }

    public static class SignInIntentBuilder extends AuthIntentBuilder {
        SignInIntentBuilder() {
        }

        /** The stand-in saves no credentials, so there is nothing to set. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }
    }
}
