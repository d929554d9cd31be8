/*
 * Checks the drawer items that leave the app: the contact sheet's four link rows and the rate,
 * share, feedback and more-apps items. With a network, each one starts an intent whose action,
 * type and data are checked. After goOffline each one starts nothing and shows the
 * msgInternetErrorAlert toast instead. getNextStartedActivity removes the intent it returns, so
 * every check sees only the intent started by the preceding tap.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.german.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest {
    /**
     * The expected store page, used both as the rate intent's data and as the shared text.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.example.speakgerman";

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check finds no network.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void getInTouchOpensEachPageOnlineAndSaysOfflineWhenNot() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        AppDriver.tapDrawerItem(home, "lblSettingGetInTouch");
        // The contact sheet is a dialog, so it is taken as the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(labels.get("lblSettingGetInTouch"), ((TextView) sheet.findViewById(R.id.tv_contact_us)).getText().toString());

        // rows and hosts are parallel arrays: tapping rows[i] must open a page on hosts[i], and
        // only the host is compared, not the whole link.
        int[] rows = {R.id.fbBtn, R.id.twiterBtn, R.id.instaBtn, R.id.tumblrBtn};
        String[] hosts = {"www.facebook.com", "twitter.com", "www.instagram.com", "www.tumblr.com"};
        for (int i = 0; i < rows.length; i++) {
            sheet.findViewById(rows[i]).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(hosts[i], page.getData().getHost());
        }
        goOffline();
        for (int row : rows) {
            // Clearing toasts first ensures the toast checked below comes from this tap.
            ShadowToast.reset();
            sheet.findViewById(row).performClick();
            // Null means the tap started no activity.
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals(labels.get("msgInternetErrorAlert"), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rateShareFeedbackAndMoreAppsStartTheirIntentsOnlineAndSayOfflineWhenNot() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();

        AppDriver.tapDrawerItem(home, "lblSettingRateApp");
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());

        AppDriver.tapDrawerItem(home, "lblSettingShareApp");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(labels.get("lblSharingTitle"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The share intent is wrapped inside the chooser's EXTRA_INTENT and is checked there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        AppDriver.tapDrawerItem(home, "lblSendFeedback");
        // Feedback also goes through a chooser; the inner intent is an email with exactly one
        // recipient.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("[app.support@appmaker.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        AppDriver.tapDrawerItem(home, "lblCrossPromotion");
        Intent moreApps = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", moreApps.getDataString());

        goOffline();
        // The key is passed as the assertion message, so a failure names the drawer item
        // concerned.
        for (String key : new String[] {"lblSettingRateApp", "lblSettingShareApp", "lblSendFeedback", "lblCrossPromotion"}) {
            ShadowToast.reset();
            AppDriver.tapDrawerItem(home, key);
            assertNull(key, shadowOf(home).getNextStartedActivity());
            assertEquals(key, labels.get("msgInternetErrorAlert"), ShadowToast.getTextOfLatestToast());
        }
    }
}
