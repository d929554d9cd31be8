// Stand-in for Glide's RequestBuilder<Drawable> (reached only through calls). into() fetches the
// URL or reads the file on a background thread, decodes it with BitmapFactory and, on the main
// thread, calls the listener and sets a BitmapDrawable on the view.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder {
    /** The latest request of each view; touched on the main thread only. */
    private static final Map<ImageView, RequestBuilder> CURRENT = new WeakHashMap<>();

    private final String model;
    private RequestListener<Drawable> listener;

    RequestBuilder(String model) {
        this.model = model;
    }

    public RequestBuilder listener(RequestListener<Drawable> requestListener) {
        listener = requestListener;
        return this;
    }

    /** The stand-in keeps no disk cache, so the options change nothing. */
    public RequestBuilder apply(RequestOptions options) {
        return this;
    }

    /**
     * The view keeps its old image until the bitmap arrives; Glide clears it to the placeholder as
     * soon as loading starts.
     */
    public void into(ImageView view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
        CURRENT.put(view, this);
        Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            Bitmap bitmap = decode(model);
            main.post(() -> deliver(view, bitmap));
        }, "glide-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void deliver(ImageView view, Bitmap bitmap) {
        if (CURRENT.get(view) != this) {
            return;
        }
        CURRENT.remove(view);
        // A failed load leaves the view as it was and ignores what onLoadFailed returns; Glide
        // clears the image unless the listener returns true.
        if (bitmap == null) {
            if (listener != null) {
                listener.onLoadFailed();
            }
        } else if (listener == null || !listener.onResourceReady()) {
            view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private static Bitmap decode(String source) {
        if (source == null || source.trim().isEmpty()) {
            return null;
        }
        try {
            InputStream in;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                if (connection.getResponseCode() >= 300) {
                    connection.disconnect();
                    return null;
                }
                in = connection.getInputStream();
            } else {
                String path = source.startsWith("file:") ? Uri.parse(source).getPath() : source;
                in = new FileInputStream(path);
            }
            try (InputStream stream = in) {
                // The bitmap is decoded at full size, whereas Glide downsamples it to the view's
                // size.
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
