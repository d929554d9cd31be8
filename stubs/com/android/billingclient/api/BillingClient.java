// Stand-in for the Play Billing service (com.android.billingclient), which is not served here and
// not rebuilt. It knows the store's price of each product and answers every purchase unpaid; only
// test code may mark a product paid. Answers come later on the main thread, as the store's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    private static final BillingClient INSTANCE = new BillingClient();

    /** The store's catalogue: product id to its price as the store shows it. */
    private static final Map<String, String> PRICES = new HashMap<>();

    static {
        PRICES.put("remove_ads", "$1.99");
        PRICES.put("premium", "$4.99");
    }

    /** Products whose purchase goes through; nothing in the app adds to it. */
    private final Set<String> paidProducts = new HashSet<>();

    private BillingClient() {
    }

    public static BillingClient getInstance() {
        return INSTANCE;
    }

    /** Answers the product's price, or null for a product the store does not sell. */
    public void queryPrice(String productId, PriceListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPrice(productId, PRICES.get(productId)));
    }

    /** Answers whether the purchase of the product went through: unpaid here. */
    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchase(productId, paidProducts.contains(productId)));
    }

    public interface PriceListener {
        void onPrice(String productId, String price);
    }

    public interface PurchaseListener {
        void onPurchase(String productId, boolean paid);
    }
}
