// Stand-in for Google Play Billing Library's BillingClientStateListener, used
// because the real billing library can't be had here.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
