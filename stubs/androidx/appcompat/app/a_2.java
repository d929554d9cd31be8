// Stand-in for AndroidX AppCompat's ActionBar under its shrunk name (androidx.appcompat.app.a_2):
// the shrunk members the app calls; androidx.appcompat.app.ActionBar implements them.
package androidx.appcompat.app;

public abstract class a_2 {
    /** setTitle(CharSequence). */
    public abstract void b(CharSequence title);

    /** setNavigationMode(NAVIGATION_MODE_TABS). */
    public abstract void a();

    /** setSelectedNavigationItem(position). */
    public abstract void a(int position);

    /** ActionBar.Tab. */
    public abstract static class b_2 {
        /** getPosition(). */
        public abstract int a();
    }

    /** ActionBar.TabListener as the home screen implements it. */
    public interface c_2 {
        void a(b_2 tab);

        Void a(boolean visible);

        Void c_();
    }
}
