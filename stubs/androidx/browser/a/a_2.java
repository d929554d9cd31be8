// Stand-in for Custom Tabs' CustomTabsIntent under its shrunk name androidx.browser.a.a_2, with
// its Builder a_3. It hands on to androidx.browser.customtabs.CustomTabsIntent.
package androidx.browser.a;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public final class a_2 {
    private final CustomTabsIntent tabsIntent;

    a_2(CustomTabsIntent tabsIntent) {
        this.tabsIntent = tabsIntent;
    }

    /** launchUrl */
    public void a(Context context, Uri url) {
        tabsIntent.launchUrl(context, url);
    }

    /** Builder */
    public static final class a_3 {
        private final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        /** setToolbarColor */
        public a_3 a(int color) {
            builder.a(color);
            return this;
        }

        /** setSecondaryToolbarColor */
        public a_3 b(int color) {
            builder.b(color);
            return this;
        }

        /** A no-argument option of the builder. */
        public a_3 a() {
            builder.a();
            return this;
        }

        /** build */
        public a_2 b() {
            return new a_2(builder.build());
        }
    }
}
