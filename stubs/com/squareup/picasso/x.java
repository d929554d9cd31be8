// Stand-in for Picasso's RequestCreator (shrunk name com.squareup.picasso.x). Its fields are
// public because ActionBarWithNavigationActivity reads them where it inlines into(Target).
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class x {
    /** picasso */
    public final t a;
    /** data (Request.Builder) */
    public final w.Builder b;
    /** deferred (fit) */
    public boolean c;
    /** setPlaceholder */
    public boolean d = true;
    /** errorResId */
    public int e;
    /** memoryPolicy */
    public int f;
    /** networkPolicy */
    public int g;
    /** errorDrawable */
    public Drawable h;
    /** tag */
    public Object i;

    x(t picasso, String source) {
        a = picasso;
        b = new w.Builder(source);
    }

    /** getPlaceholderDrawable: the stand-in sets no placeholder. */
    public Drawable a() {
        return null;
    }

    /** createRequest */
    public w a(long started) {
        return new w(b.source);
    }

    /** tag */
    public x a(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Tag invalid.");
        }
        if (i != null) {
            throw new IllegalStateException("Tag already set.");
        }
        i = tag;
        return this;
    }

    /** into(ImageView, Callback); a failed load leaves the view as it was. */
    public void a(ImageView target, e callback) {
        af.a();
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        if (!b.a()) {
            a.b(target);
            return;
        }
        w request = a(System.nanoTime());
        String key = af.a(request);
        if (p.a(f)) {
            Bitmap bitmap = a.b(key);
            if (bitmap != null) {
                a.b(target);
                target.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.a();
                }
                return;
            }
        }
        a.submit(new ImageViewAction(target, request, f, h, key, i, e, callback));
    }
}
