/*
 * Wraps a cancelable, untitled Dialog that shows a progress bar over the given activity. Each call
 * to show builds a new dialog, and dismiss hides the current one. dismiss relies on show having
 * run first, because the progress bar reference is assigned only in show.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.seltavik.ld.lang.german.R;

public final class LoadingDialog {

    private ProgressBar progressBar;
    Dialog dialog;

    Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public final void show() {


        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back can cancel the dialog, but a tap outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_loading_layout);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        dialog.show();
    }

    public final void dismiss() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        progressBar.setVisibility(View.GONE);

    }
}
