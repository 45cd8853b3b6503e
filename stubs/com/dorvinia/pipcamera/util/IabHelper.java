package com.dorvinia.pipcamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Billing stand-in for the in-app billing helper: no app store exists here, so it answers unpaid.
 * Every purchase ends not bought; only a test's own call to allowNextPurchase() lets the next one
 * go through.
 */
public class IabHelper {

    public static class IabAsyncInProgressException extends Exception {
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean bought, String sku);
    }

    private static boolean nextPurchaseAllowed;

    private OnIabPurchaseFinishedListener pendingListener;
    private String pendingSku;
    private int pendingRequestCode;

    public IabHelper(Context context) {
    }

    /** For tests only: the next purchase ends bought. */
    public static void allowNextPurchase() {
        nextPurchaseAllowed = true;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        pendingListener = listener;
        pendingSku = sku;
        pendingRequestCode = requestCode;
        // There is no store screen to start, so its answer comes back at once.
        handleActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    /** Ends the pending purchase that the result belongs to; false when it belongs to none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) return false;
        boolean bought = resultCode == Activity.RESULT_OK && nextPurchaseAllowed;
        nextPurchaseAllowed = false;
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        listener.onIabPurchaseFinished(bought, pendingSku);
        return true;
    }

    public void dispose() throws IabAsyncInProgressException {
        pendingListener = null;
    }
}
