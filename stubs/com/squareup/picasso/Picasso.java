// Stand-in for Picasso. Loads fetch http(s) URLs or read
// files on background threads, decode with BitmapFactory, keep a small memory cache by key and
// deliver to the ImageView or Target on the main thread.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Picasso {
    private static Picasso singleton;

    /**
     * Fixed at 8 MB; Picasso sizes its default memory cache from the app's heap.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "picasso-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The pending action of each target; touched on the main thread only. */
    private final Map<Object, Action> targetToAction = new HashMap<>();

    private Picasso() {
    }

    public static synchronized Picasso get() {
        if (singleton == null) {
            singleton = new Picasso();
        }
        return singleton;
    }

    /** A URL or a file path; null loads nothing. */
    public RequestCreator load(String path) {
        if (path != null && path.trim().isEmpty()) {
            throw new IllegalArgumentException("Path must not be empty.");
        }
        return new RequestCreator(this, path);
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, file == null ? null : file.getAbsolutePath());
    }

    public void cancelTag(Object tag) {
        Utils.checkMain();
        for (Action action : new ArrayList<>(targetToAction.values())) {
            if (tag.equals(action.tag)) {
                cancelRequest(action.target());
            }
        }
    }

    public void cancelRequest(Object target) {
        Utils.checkMain();
        Action action = targetToAction.remove(target);
        if (action != null) {
            action.cancelled = true;
        }
    }

    public Bitmap quickMemoryCacheCheck(String key) {
        return cache.get(key);
    }

    public void enqueueAndSubmit(Action action) {
        Object target = action.target();
        if (targetToAction.get(target) != action) {
            cancelRequest(target);
            targetToAction.put(target, action);
        }
        // Each action decodes on its own here; Picasso merges pending loads with the same key into
        // one job.
        executor.execute(() -> {
            Bitmap bitmap = MemoryPolicy.shouldReadFromMemoryCache(action.memoryPolicy) ? cache.get(action.key) : null;
            if (bitmap == null) {
                bitmap = decode(action.request.source);
                if (bitmap != null && MemoryPolicy.shouldWriteToMemoryCache(action.memoryPolicy)) {
                    cache.put(action.key, bitmap);
                }
            }
            Bitmap result = bitmap;
            mainHandler.post(() -> deliver(action, result));
        });
    }

    private void deliver(Action action, Bitmap bitmap) {
        if (action.cancelled) {
            return;
        }
        targetToAction.remove(action.target());
        if (bitmap != null) {
            action.complete(bitmap);
        } else {
            action.error();
        }
    }

    /**
     * Only http(s) URLs and file paths or file: URIs are read here; Picasso's request handlers
     * also take content, android.resource and asset URIs.
     */
    private static Bitmap decode(String source) {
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
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
