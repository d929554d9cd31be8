/*
 * Drives the upgrade screen: every entry point (the drawer, settings and a locked category) opens
 * NewUpgradeActivity with a fromPage extra, and the premium button's result decides whether locked
 * categories open. The billing client lets a purchase through only for products in its private
 * paidProducts set, which the tests reach by reflection. That set lives on the BillingClient
 * singleton, so a test that adds to it must remove the entry again, or later tests would start
 * with premium.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.NewUpgradeActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.german.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewUpgradeActivityTest {

    /** The products whose purchase the billing stand-in lets through; only tests add to it. */
    @SuppressWarnings("unchecked")
    private static Set<String> paidProducts() throws Exception {
        // The field is private on BillingClient, hence getDeclaredField and setAccessible; it is
        // read from the shared getInstance object.
        Field paid = BillingClient.class.getDeclaredField("paidProducts");
        paid.setAccessible(true);
        return (Set<String>) paid.get(BillingClient.getInstance());
    }

    private static Activity upgradeScreen(Activity from, String fromPage) {
        // AppDriver.next gives the activity the given screen started; the asserts pin its class
        // and the fromPage it was opened with.
        Activity upgrade = AppDriver.next(from);
        assertTrue(upgrade instanceof NewUpgradeActivity);
        assertEquals(fromPage, upgrade.getIntent().getStringExtra("fromPage"));
        return upgrade;
    }

    @Test
    public void everyEntryOpensTheUpgradeAndAnUnpaidPurchaseLeavesTheCategoryLocked() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        // The drawer's Be Pro entry reports "Settings" as its fromPage, the same as the remove-ads
        // entry in settings.
        AppDriver.tapDrawerItem(home, "lblBePro");
        upgradeScreen(home, "Settings");
        AppDriver.tapDrawerItem(home, "lblSettings");
        Activity settings = AppDriver.next(home);
        settings.findViewById(R.id.tv_remove_ads).performClick();
        upgradeScreen(settings, "Settings");

        // While nothing is bought, tapping the category from language 0 lands on the upgrade
        // screen instead of a word list.
        Activity upgrade = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(0), true);
        assertEquals(NewUpgradeActivity.class, upgrade.getClass());
        assertEquals("Locked Category", upgrade.getIntent().getStringExtra("fromPage"));
        // Once the latest dialog is closed, both price labels must hold text.
        assertFalse("the prices are in", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((TextView) upgrade.findViewById(R.id.tv_premium_price)).getText().toString().isEmpty());
        assertFalse(((TextView) upgrade.findViewById(R.id.tv_remove_ads_price)).getText().toString().isEmpty());

        upgrade.findViewById(R.id.btn_premium).performClick();
        // Idling the main looper lets the purchase result come back before it is checked.
        AppDriver.idle();
        // An unpaid purchase shows the not-completed toast, keeps the screen open and leaves
        // isPremium unset.
        assertEquals(labels.get("msgPurchaseNotCompleted"), ShadowToast.getTextOfLatestToast());
        assertFalse(upgrade.isFinishing());
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("isPremium", false));
        // The category stays locked after the failed purchase.
        Activity again = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(0), true);
        assertEquals(NewUpgradeActivity.class, again.getClass());
    }

    @Test
    public void aPremiumPurchasePaidByTheTestOpensTheLockedCategories() throws Exception {
        // Added before the tap, so the billing client completes this one premium purchase.
        paidProducts().add("premium");
        // The finally removes "premium" even if an assertion fails, keeping the shared set empty
        // for other tests.
        try {
            Activity upgrade = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(0), true);
            upgrade.findViewById(R.id.btn_premium).performClick();
            AppDriver.idle();
            assertTrue(HomePhoneActivityTest.prefs().getBoolean("isPremium", false));
            // After a premium purchase the to_check_remove_ads_inapp preference stays false.
            assertFalse(HomePhoneActivityTest.prefs().getBoolean("to_check_remove_ads_inapp", false));
            // A completed purchase closes the upgrade screen.
            assertTrue(upgrade.isFinishing());

            Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
            AppDriver.tapDrawerItem(home, "lblBePro");
            Activity bought = upgradeScreen(home, "Settings");
            // Once premium is bought its button is disabled, while remove ads can still be bought.
            assertFalse(bought.findViewById(R.id.btn_premium).isEnabled());
            assertTrue(bought.findViewById(R.id.btn_remove_ads).isEnabled());
            // The same tap now reaches the word list itself.
            assertEquals(WordsActivity.class, WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(0), true).getClass());
        } finally {
            paidProducts().remove("premium");
        }
    }
}
