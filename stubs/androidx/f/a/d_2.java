// Stand-in for AndroidX Fragment (shrunk name androidx.f.a.d_2): a framework android.app.Fragment
// whose framework hooks call the shrunk hooks the app overrides.
package androidx.f.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class d_2 extends Fragment {
    /** The fragment's view (getView()). */
    public View S;
    /** The fragment's arguments (getArguments()). */
    public Bundle q;

    /** onAttach(Activity). */
    public void a(Activity activity) {
    }

    /** onAttach(Context). */
    public void a(Context context) {
    }

    /** onCreateView(inflater, container, savedInstanceState) without the state. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** onActivityCreated(Bundle). */
    public void c(Bundle savedInstanceState) {
    }

    /** onStart(). */
    public void c() {
    }

    /** onResume(). */
    public void o() {
    }

    /** onPause(). */
    public void p() {
    }

    /** onDestroy(). */
    public void q() {
    }

    /** onActivityResult(requestCode, resultCode, data). */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** getString(int). */
    public final String a(int resId) {
        return getString(resId);
    }

    /** getActivity(). */
    public final Activity l() {
        return getActivity();
    }

    /** getContext(). */
    public final Context j() {
        return getContext();
    }

    /** requireContext(). */
    public final Context k() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    /** startActivity(Intent). */
    public final void a(Intent intent) {
        startActivity(intent);
    }

    /** setArguments(Bundle). */
    public final void e(Bundle args) {
        setArguments(args);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        q = args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        q = getArguments();
        a(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        S = a(inflater, container);
        return S;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        S = view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        c();
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    @Override
    public void onPause() {
        super.onPause();
        p();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        q();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        S = null;
    }
}
