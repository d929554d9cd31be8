package com.seltavik.ld.lang.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.utils.AnalyticsTracker;

import java.util.HashMap;

/**
 * The upgrade screen, opened from the drawer's Be Pro, the Settings remove-ads row and a locked
 * category (extra fromPage). It offers removing the ads (to_check_remove_ads_inapp) and premium
 * (isPremium, which opens the locked categories) at the billing service's prices. A purchase that
 * goes through sets its flag and closes the screen; one that does not says so and sets nothing.
 */
public class NewUpgradeActivity extends ActionBarHomeActivity {
    private SharedPreferences prefs;
    private HashMap<String, String> labels;
    private LoadingDialog loadingDialog;
    private int pricesAwaited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_upgrade);
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        labels = getLabels();
        setupToolbar(labels.get("lblBePro"), findViewById(R.id.custom_toolbar));
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        pricesAwaited = 2;
        showProduct("remove_ads", "to_check_remove_ads_inapp", labels.get("lblRemoveAds"),
                R.id.tv_remove_ads, R.id.tv_remove_ads_price, R.id.btn_remove_ads);
        showProduct("premium", "isPremium", labels.get("lblPremium"),
                R.id.tv_premium, R.id.tv_premium_price, R.id.btn_premium);
        AnalyticsTracker.init(this);
        AnalyticsTracker.trackScreen("Upgrade page", getIntent().getStringExtra("fromPage"));
    }

    /** Fills a product's row; its Buy button is off once the product's flag is set. */
    private void showProduct(String productId, String flag, String name, int nameId, int priceId, int buyId) {
        ((TextView) findViewById(nameId)).setText(name);
        TextView price = findViewById(priceId);
        Button buy = findViewById(buyId);
        buy.setText(labels.get("lblBuyBtn"));
        buy.setEnabled(!prefs.getBoolean(flag, false));
        buy.setOnClickListener(view -> buy(productId, flag));
        BillingClient.getInstance().queryPrice(productId, (id, value) -> {
            price.setText(value);
            if (--pricesAwaited == 0) loadingDialog.dismiss();
        });
    }

    private void buy(String productId, String flag) {
        loadingDialog.show();
        BillingClient.getInstance().purchase(this, productId, (id, paid) -> {
            loadingDialog.dismiss();
            if (paid) {
                prefs.edit().putBoolean(flag, true).apply();
                finish();
            } else {
                ViewUtils.showMessage(this, labels.get("msgPurchaseNotCompleted"), 1);
            }
        });
    }
}
