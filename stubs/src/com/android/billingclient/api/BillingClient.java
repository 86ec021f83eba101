// Stand-in for Google Play Billing Library's BillingClient, used because the
// real billing library (and Google Play) can't be had here. It answers
// "unpaid": nobody owns anything unless a test sets owned purchases, and no
// payment can ever be made.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;

        private BillingResponse() {
        }
    }

    // Process-wide state: purchases owned per sku type, and SKUs asked for.
    private static final Map<String, List<Purchase>> OWNED_PURCHASES = new HashMap<>();
    private static final List<String> LAUNCHED_SKUS = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ended = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Dropped when endConnection() came before setup finished.
                if (!ended) {
                    ready = true;
                    stateListener.onBillingSetupFinished(BillingResponse.OK);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null);
        }
        List<Purchase> owned;
        synchronized (OWNED_PURCHASES) {
            List<Purchase> current = OWNED_PURCHASES.get(skuType);
            owned = current == null ? new ArrayList<Purchase>() : new ArrayList<>(current);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (LAUNCHED_SKUS) {
            LAUNCHED_SKUS.add(params.getSku());
        }
        if (!isReady()) {
            return BillingResponse.SERVICE_UNAVAILABLE;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
                }
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    /**
     * For tests only; nothing in the app calls it. Replaces what is owned for
     * the given sku type; a null list clears it.
     */
    public static void setOwnedPurchases(String skuType, List<Purchase> purchases) {
        synchronized (OWNED_PURCHASES) {
            if (purchases == null) {
                OWNED_PURCHASES.remove(skuType);
            } else {
                OWNED_PURCHASES.put(skuType, new ArrayList<>(purchases));
            }
        }
    }

    /**
     * For tests only; nothing in the app calls it. The SKUs launchBillingFlow
     * was asked for, in order.
     */
    public static List<String> getLaunchedSkus() {
        synchronized (LAUNCHED_SKUS) {
            return Collections.unmodifiableList(new ArrayList<>(LAUNCHED_SKUS));
        }
    }

    /**
     * For tests only; nothing in the app calls it. Clears the owned purchases
     * and the launched SKUs.
     */
    public static void reset() {
        synchronized (OWNED_PURCHASES) {
            OWNED_PURCHASES.clear();
        }
        synchronized (LAUNCHED_SKUS) {
            LAUNCHED_SKUS.clear();
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
