/*
 * Bottom sheet with buttons that open the app's social profile pages. onCreateView takes the
 * shared label map from ActionBarHomeActivity, inflates the layout and sets the "get in touch"
 * heading. It then wires each of the four buttons to its click handler. Every handler follows the
 * same pattern: with a network connection it starts an ACTION_VIEW intent for a fixed profile
 * address. Without one it shows the internet-error label as a long toast centred on the screen.
 * Because the handlers read labels, they depend on onCreateView having filled it.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;

import java.util.HashMap;

public final class SocialBottomSheet extends BottomSheetDialogFragment {
    private TextView contactUsText, facebookLabel,twitterLabel,instaLabel,tumblrLabel;
    private LinearLayout facebookButton, twitterButton, instaButton,tumblrButton;
    private HashMap<String, String> labels;


    private void onTumblrClick(View v){
        // The connectivity check decides between opening the page and showing the error toast; no
        // intent is started while offline.
        if (ViewUtils.isNetworkAvailable(getContext())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tumblr.com/sample_app")));
        } else {
            Toast toast = Toast.makeText(getContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
            // Centring vertically places the message mid-screen rather than at Toast's default
            // position near the bottom.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }
    private void onInstagramClick(View v) {
        if (ViewUtils.isNetworkAvailable(getContext())) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/sample_app/?hl=en")));
        } else {
            Toast toast = Toast.makeText(getContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

    }

    /**
     * This uses the same connectivity check and error toast as the other handlers; only the
     * profile address differs.
     */
    private void onTwitterClick(View v){
        if (ViewUtils.isNetworkAvailable(getContext())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_app")));
        } else {
            Toast toast=    Toast.makeText(getContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    private void onFacebookClick(View v) {
        if (ViewUtils.isNetworkAvailable(getContext())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample_app/")));
        } else {
            Toast toast=    Toast.makeText(getContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Labels are fetched here, before any button can be tapped, because every click handler
        // looks up "msgInternetErrorAlert" in this map.
        labels = ActionBarHomeActivity.getLabels();
        View sheetView = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        facebookButton = (LinearLayout) sheetView.findViewById(R.id.fbBtn);
        twitterButton = (LinearLayout) sheetView.findViewById(R.id.twiterBtn);
        instaButton = (LinearLayout) sheetView.findViewById(R.id.instaBtn);
        tumblrButton=(LinearLayout) sheetView.findViewById(R.id.tumblrBtn);
        contactUsText=(TextView)sheetView.findViewById(R.id.tv_contact_us);
        facebookLabel=(TextView)sheetView.findViewById(R.id.tv_fac);
        tumblrLabel=(TextView)sheetView.findViewById(R.id.tv_tumblr);
        instaLabel=(TextView)sheetView.findViewById(R.id.tv_insta);
        twitterLabel=(TextView)sheetView.findViewById(R.id.tv_twiter);

        contactUsText.setText(labels.get("lblSettingGetInTouch"));
        // Each listener only forwards the tapped view to its matching handler, which does not use
        // it.
        facebookButton.setOnClickListener(view -> {
            onFacebookClick(view);
        });
        twitterButton.setOnClickListener(view -> {
            onTwitterClick(view);
        });
        instaButton.setOnClickListener(view -> {
            onInstagramClick(view);
        });

        tumblrButton.setOnClickListener(view -> {
            onTumblrClick(view);
        });

        return sheetView;
    }
}
