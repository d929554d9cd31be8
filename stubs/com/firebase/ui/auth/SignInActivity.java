// Stand-in for FirebaseUI's sign-in screen (started by the Intent from AuthIntentBuilder.build()).
// Cancel or back answers RESULT_CANCELED; Sign in with an e-mail signs that user in through
// the FirebaseAuth stand-in and answers RESULT_OK.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignInActivity extends Activity {
    static final String EXTRA_LOGO = "com.firebase.ui.auth.LOGO";
    static final String EXTRA_TOS_URL = "com.firebase.ui.auth.TOS_URL";
    static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.PRIVACY_URL";

    public static final int EMAIL_ID = View.generateViewId();
    public static final int SIGN_IN_ID = View.generateViewId();
    public static final int CANCEL_ID = View.generateViewId();

    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        setResult(RESULT_CANCELED);

        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }

        // Only an e-mail is asked for, with no password or account check, unlike FirebaseUI's
        // e-mail flow.
        emailField = new EditText(this);
        emailField.setId(EMAIL_ID);
        emailField.setHint("E-mail");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailField);

        Button signIn = new Button(this);
        signIn.setId(SIGN_IN_ID);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        layout.addView(signIn);

        Button cancel = new Button(this);
        cancel.setId(CANCEL_ID);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);

        String tos = getIntent().getStringExtra(EXTRA_TOS_URL);
        String privacy = getIntent().getStringExtra(EXTRA_PRIVACY_URL);
        if (tos != null && privacy != null) {
            TextView terms = new TextView(this);
            terms.setText("By continuing you accept the Terms of Service (" + tos
                    + ") and the Privacy Policy (" + privacy + ").");
            layout.addView(terms);
        }

        setContentView(layout);
    }

    private void signIn() {
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailField.setError("Enter your e-mail address");
            return;
        }
        int at = email.indexOf('@');
        String name = at > 0 ? email.substring(0, at) : email;
        FirebaseAuth.getInstance().signIn(new FirebaseUser(uidFor(email), name, null, email, null));
        // The result carries no Intent data, whereas FirebaseUI attaches an IdpResponse to it.
        setResult(RESULT_OK);
        finish();
    }

    /** A stable 28-character id derived from the e-mail address. */
    private static String uidFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
