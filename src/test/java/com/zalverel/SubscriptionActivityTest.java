/*
 * Checks SubscriptionActivity with BillingClient's reset, setOwnedPurchases and getLaunchedSkus.
 * The screen's copy comes from the cached site config, and the subscribe button launches a
 * purchase for the configured product id. An owned or restored purchase is recorded in
 * AuthorizeFunctions, and the screen then finishes with RESULT_OK. setUp resets billing state
 * before caching the config, so each test starts with no owned purchases.
 */
package com.zalverel;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.*;
import com.ml.Montparnasse.R;
import com.zalverel.activity.SubscriptionActivity;
import com.zalverel.tools.AuthorizeFunctions;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * Matches the in-app purchase id in the site config, as ConfigTest also asserts.
     */
    private static final String SKU = "montparnasse.monthly";

    @Before
    public void setUp() throws Exception {
        BillingClient.reset();
        TestSite.cache(TestSite.config());
    }

    @Test
    public void showsTheCopyAndSubscribeStartsThePurchaseOfTheProduct() {
        Activity activity = launch();
        assertEquals("Read without limits", text(activity, R.id.title));
        assertEquals("Every article, every day.", text(activity, R.id.description));
        assertEquals("Cancel at any time.", text(activity, R.id.small_description));
        assertEquals("Try it free for 7 days", text(activity, R.id.button_title));
        // With nothing owned, the button shows the trial wording and its price line starts with
        // "then".
        assertEquals("then 4.99 a month", text(activity, R.id.button_description));

        activity.findViewById(R.id.button).performClick();
        // The purchase launch runs on the main looper, so idle() must run before the launched SKUs
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SKU), BillingClient.getLaunchedSkus());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownedPurchaseOfTheProductClosesTheScreen() throws Exception {
        // The subscription is owned before launch, so the activity finds it at start, shows the
        // success toast and finishes.
        BillingClient.setOwnedPurchases(BillingClient.SkuType.SUBS, purchases(SKU));
        Activity activity = launch();
        assertEquals(activity.getString(R.string.successfully_subscribed_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The product now counts as ordered: no more trial offer.
        assertEquals("Subscribe", text(activity, R.id.button_title));
        assertEquals("4.99 a month", text(activity, R.id.button_description));
    }

    @Test
    public void restoreStoresTheSubscriptionOrClearsIt() throws Exception {
        // A stale product id is stored first. After a restore that finds nothing, the stored id is
        // the configured SKU, not "old.product", and the failure toast leaves the screen open.
        AuthorizeFunctions.setPurchaseId("old.product");
        Activity activity = launch();
        activity.findViewById(R.id.restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the status also drops the stored product id.
        assertFalse(AuthorizeFunctions.isSubscribed());
        assertEquals(SKU, AuthorizeFunctions.getPurchaseId());
        assertEquals(activity.getString(R.string.subscription_restore_failed_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The second restore finds an owned purchase. The status becomes subscribed, the result is
        // RESULT_OK with status "OK", and the activity finishes.
        BillingClient.setOwnedPurchases(BillingClient.SkuType.SUBS, purchases(SKU));
        activity.findViewById(R.id.restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AuthorizeFunctions.isSubscribed());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", shadowOf(activity).getResultIntent().getStringExtra("status"));
        assertTrue(activity.isFinishing());
    }

    private static Activity launch() {
        return Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Purchase> purchases(String sku) throws Exception {
        // The purchase JSON carries only productId, and the signature is empty.
        return Arrays.asList(new Purchase("{\"productId\":\"" + sku + "\"}", ""));
    }
}
