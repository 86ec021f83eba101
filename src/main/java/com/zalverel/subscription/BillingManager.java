/*
 * Wraps one BillingClient so that every billing action goes through startServiceConnection, which
 * reuses the live connection or opens a new one. State lives in three flags (serviceConnected,
 * paused, destroyed) and one held purchase list. Callers should pair onPause and onResume with the
 * screen's lifecycle and call destroy when done. After destroy, connection attempts and purchase
 * reports are ignored.
 */
package com.zalverel.subscription;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Drives the Play Billing client for one screen. It connects on creation; once connected it tells
 * the ServiceConnectedListener, or, when there is none, queries the purchases itself. Purchases
 * found or bought go to the BillingUpdatesListener; those reported while the screen is paused wait
 * until it resumes.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingClientSetupFinished();
    }

    public interface ServiceConnectedListener {
        void onServiceConnected();
    }

    /**
     * Needed only to launch the purchase flow.
     */
    private Activity activity;
    private BillingUpdatesListener updatesListener;
    private BillingClient billingClient;
    /**
     * Set when setup succeeds and cleared on disconnect, so the next action reconnects.
     */
    private boolean serviceConnected;
    /**
     * One-way: nothing clears it once destroy has set it.
     */
    private boolean destroyed;
    private boolean paused;
    /**
     * Only the latest report is kept while paused; a later report replaces an earlier one and is
     * not merged with it.
     */
    private List<Purchase> pendingPurchases;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener,
                          final ServiceConnectedListener serviceConnectedListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        // This manager is the client's purchase listener, so purchases bought in the flow arrive
        // at onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // No failure runnable is passed, so when the first connection fails neither listener hears
        // anything.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Setup-finished fires before the service listener runs or purchases are queried,
                // so the updates listener always learns of setup first.
                BillingManager.this.updatesListener.onBillingClientSetupFinished();
                if (serviceConnectedListener != null) {
                    serviceConnectedListener.onServiceConnected();
                } else {
                    queryPurchases();
                }
            }
        }, null);
    }

    /**
     * Runs onConnected at once when connected, else after connecting; onFailed, when given, runs
     * if the connection can't be made.
     */
    public void startServiceConnection(final Runnable onConnected, final Runnable onFailed) {
        // After destroy, no connection is started and neither runnable ever runs.
        if (destroyed) {
            return;
        }
        // When already connected, onConnected runs synchronously on the caller's thread.
        if (serviceConnected) {
            onConnected.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Any non-OK code leaves serviceConnected false, so the next call tries to connect
                // again.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    serviceConnected = true;
                    onConnected.run();
                } else if (onFailed != null) {
                    onFailed.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection only clears the flag; reconnecting waits for the next
                // action.
                serviceConnected = false;
            }
        });
    }

    public void queryPurchases() {
        // Only subscriptions are queried; in-app products are not included.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            // Results go through onPurchasesUpdated so they get the same paused and destroyed
            // handling as purchases made in the flow.
            onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
        } else {
            Log.w(TAG, "queryPurchases: response " + result.getResponseCode());
        }
    }

    public void initiatePurchaseFlow(final String sku, final String skuType) {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
                // The response code is only logged. The purchase itself comes back through
                // onPurchasesUpdated.
                int response = billingClient.launchBillingFlow(activity, params);
                Log.i(TAG, "launchBillingFlow " + sku + ": response " + response);
            }
        }, null);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Non-OK codes (user cancellation included) and null lists are logged and dropped, so the
        // listener sees only successful reports, and none after destroy.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null || destroyed) {
            Log.i(TAG, "onPurchasesUpdated: response " + responseCode);
            return;
        }
        // While paused, the list is held and replaces any list held earlier.
        if (paused) {
            pendingPurchases = purchases;
        } else {
            updatesListener.onPurchasesUpdated(purchases);
        }
    }

    public void onResume() {
        paused = false;
        if (pendingPurchases != null) {
            // The held list is taken and cleared before delivery, so it is delivered only once.
            List<Purchase> purchases = pendingPurchases;
            pendingPurchases = null;
            updatesListener.onPurchasesUpdated(purchases);
        }
    }

    public void onPause() {
        paused = true;
    }

    public void destroy() {
        // Set before the connection ends, so any late purchase report is dropped by
        // onPurchasesUpdated.
        destroyed = true;
        billingClient.endConnection();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
