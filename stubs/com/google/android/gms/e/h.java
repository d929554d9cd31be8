// Stand-in for the Play services Task API's Task (shrunk name com.google.android.gms.e.h).
// Tasks from the stand-ins are already complete when handed out.
package com.google.android.gms.e;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class h<T> {
    private final Exception exception;

    private h(Exception exception) {
        this.exception = exception;
    }

    /** A finished task: successful when exception is null. */
    public static <T> h<T> completed(Exception exception) {
        return new h<>(exception);
    }

    /** addOnCompleteListener(Activity, listener): the listener runs on the main thread. */
    public h<T> a(Activity activity, c_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) {
                listener.a(this);
            }
        });
        return this;
    }

    /** isSuccessful */
    public boolean b() {
        return exception == null;
    }

    /** getException */
    public Exception e() {
        return exception;
    }
}
