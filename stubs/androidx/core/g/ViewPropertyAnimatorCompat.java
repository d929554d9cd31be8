// Stand-in for AndroidX Core's ViewPropertyAnimatorCompat, under the shrunk member names the app
// calls, handing on to the framework ViewPropertyAnimator.
package androidx.core.g;

import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class ViewPropertyAnimatorCompat {
    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    /** rotation(value). */
    public ViewPropertyAnimatorCompat c(float value) {
        animator.rotation(value);
        return this;
    }

    /** withLayer(). */
    public ViewPropertyAnimatorCompat d() {
        animator.withLayer();
        return this;
    }

    /** setDuration(ms). */
    public ViewPropertyAnimatorCompat a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** setInterpolator(interpolator). */
    public ViewPropertyAnimatorCompat a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /** start(). */
    public void c() {
        animator.start();
    }
}
