// Stand-in for Google Play Billing Library's PurchasesUpdatedListener, used
// because the real billing library can't be had here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
