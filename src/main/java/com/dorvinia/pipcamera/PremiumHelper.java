/*
 * setupBilling creates the IabHelper and must run before launchPurchase, handleActivityResult or
 * dispose. The host activity forwards its onActivityResult here, so IabHelper can finish the flow
 * started with request code 10001. The purchase listener then stores the preference and sends the
 * broadcast.
 */
package com.dorvinia.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorvinia.pipcamera.util.IabHelper;

/**
 * Buys the remove-watermark item. A completed purchase disables ads and tells the share screen
 * through the "Remove_Watermark" broadcast.
 */
public class PremiumHelper {

    private static final String SKU_REMOVE_WATERMARK = "remove_watermark";
    /**
     * The code the host's onActivityResult sees for the purchase screen, and passes on through
     * handleActivityResult.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private final Activity activity;
    private IabHelper iabHelper;

    public PremiumHelper(Activity activity) {
        this.activity = activity;
    }

    public void setupBilling() {
        iabHelper = new IabHelper(activity);
    }

    public void launchPurchase() {
        iabHelper.launchPurchaseFlow(activity, SKU_REMOVE_WATERMARK, PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(boolean bought, String sku) {
                        // A failed or cancelled purchase leaves the preference and the share
                        // screen unchanged.
                        if (!bought) return;
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("isAdsDisabled", true).commit();
                        activity.sendBroadcast(new Intent("Remove_Watermark"));
                    }
                });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Declared to throw IabAsyncInProgressException, so callers must handle it.
     */
    public void dispose() throws IabHelper.IabAsyncInProgressException {
        iabHelper.dispose();
    }
}
