// Stand-in for the Play services Task API's Task.
// Tasks from the stand-ins are already complete when handed out.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A finished task: successful when exception is null. */
    public static <T> Task<T> completed(Exception exception) {
        return new Task<>(null, exception);
    }

    /** A task finished successfully with the given result. */
    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    /** The listener runs on the main thread. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
