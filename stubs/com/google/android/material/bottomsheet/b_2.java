// Stand-in for Material Components' BottomSheetDialogFragment (shrunk name
// com.google.android.material.bottomsheet.b_2): a fragment added without a container whose view is
// shown in a Dialog at the bottom of the screen; dismissing the dialog removes the fragment.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.f.a.d_2;
import androidx.f.a.i;

public class b_2 extends d_2 {
    private Dialog dialog;

    /** show(fragmentManager, tag). */
    public void a(i fragmentManager, String tag) {
        fragmentManager.a().add(this, tag).d();
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Already inside a transaction: the sheet then shows when the queue runs.
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (S != null) {
            dialog.setContentView(S);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnDismissListener(d -> {
            if (dialog != null && isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        if (dialog != null) {
            Dialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }
        super.onDestroyView();
    }
}
