// Stand-in for the Play services Task API's Task (shrunk name com.google.android.gms.e.h).
// Tasks from the stand-ins are already complete when handed out.
package com.google.android.gms.e;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class h<T> {
    private final T result;
    private final Exception exception;

    private h(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A finished task: successful when exception is null. */
    public static <T> h<T> completed(Exception exception) {
        return new h<>(null, exception);
    }

    /** A task finished successfully with the given result. */
    public static <T> h<T> succeeded(T result) {
        return new h<>(result, null);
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

    /** getResult */
    public T d() {
        return result;
    }

    /** getException */
    public Exception e() {
        return exception;
    }
}
