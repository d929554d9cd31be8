package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.seltavik.ld.lang.german.R;

/**
 * Wraps a non-titled progress dialog for an activity.
 */
public final class LoadingDialog {

    private ProgressBar progressBar;
    Dialog hide;

    Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public final void show() {


        // Each show() builds a new dialog. Back cancels it, but outside taps do not.
        hide = new Dialog(activity);
        hide.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hide.setCancelable(true);
        hide.setCanceledOnTouchOutside(false);
        hide.setContentView(R.layout.custom_loading_layout);
        progressBar = (ProgressBar) hide.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        hide.show();
    }

    /**
     * show() must run first, since progressBar is only assigned there.
     */
    public final void dismiss() {

        if (hide != null && hide.isShowing()) {
            hide.dismiss();
        }
        progressBar.setVisibility(View.GONE);

    }
}
