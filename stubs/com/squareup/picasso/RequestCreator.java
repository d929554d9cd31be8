// Stand-in for Picasso's RequestCreator. Its fields are public because
// ActionBarWithNavigationActivity reads them where it loads into a Target.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class RequestCreator {
    public final Picasso picasso;
    public final Request.Builder data;
    /** Set by fit(). */
    public boolean deferred;
    public boolean setPlaceholder = true;
    public int errorResId;
    public int memoryPolicy;
    public int networkPolicy;
    public Drawable errorDrawable;
    public Object tag;

    RequestCreator(Picasso picasso, String source) {
        this.picasso = picasso;
        data = new Request.Builder(source);
    }

    /** The stand-in sets no placeholder. */
    public Drawable getPlaceholderDrawable() {
        return null;
    }

    public Request createRequest(long started) {
        return new Request(data.source);
    }

    public RequestCreator tag(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Tag invalid.");
        }
        if (this.tag != null) {
            throw new IllegalStateException("Tag already set.");
        }
        this.tag = tag;
        return this;
    }

    /** A failed load leaves the view as it was. */
    public void into(ImageView target, Callback callback) {
        Utils.checkMain();
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        // The view keeps its old image here; Picasso would set the placeholder, and with none set
        // that clears it.
        if (!data.hasImage()) {
            picasso.cancelRequest(target);
            return;
        }
        // deferred and networkPolicy are ignored here; Picasso waits for the view's size when
        // fit() deferred the load.
        Request request = createRequest(System.nanoTime());
        String key = Utils.createKey(request);
        if (MemoryPolicy.shouldReadFromMemoryCache(memoryPolicy)) {
            Bitmap bitmap = picasso.quickMemoryCacheCheck(key);
            if (bitmap != null) {
                picasso.cancelRequest(target);
                target.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        }
        picasso.enqueueAndSubmit(new ImageViewAction(target, request, memoryPolicy, errorDrawable, key, tag,
                errorResId, callback));
    }
}
