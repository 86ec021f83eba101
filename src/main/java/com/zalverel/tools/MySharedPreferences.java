/*
 * Typed getters and setters over the shared settings preferences. NotificationManager reads the
 * all flag from here, and the billing order ids are merged from reported purchases.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.zalverel.utils.SettingsUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The reader's own choices and records, kept in the settings preferences.
 */
public class MySharedPreferences {
    /**
     * These key names are stored on the device; renaming one loses the value saved under it.
     */
    private static final String PUSH = "push";
    private static final String ALL = "all";
    private static final String WELCOME_SCREEN_PRESSED = "welcome_screen_pressed";
    private static final String SUBSCRIPTION_ORDER_IDS = "subscription_order_ids";

    private SharedPreferences preferences;

    public MySharedPreferences(Context context) {
        preferences = SettingsUtils.getSettingsPreference(context);
    }

    public boolean getPreferencesPush() {
        // Push defaults to on when it has never been saved.
        return preferences.getBoolean(PUSH, true);
    }

    public void setPreferencesPush(boolean enabled) {
        // apply writes to disk asynchronously, while the in-memory value changes at once.
        preferences.edit().putBoolean(PUSH, enabled).apply();
    }

    public boolean getPreferencesAll() {
        // Also defaults to true, so a fresh install sends all as "1".
        return preferences.getBoolean(ALL, true);
    }

    public void setPreferencesAll(boolean all) {
        preferences.edit().putBoolean(ALL, all).apply();
    }

    public boolean getPreferenceWelcomeScreenPressed() {
        return preferences.getBoolean(WELCOME_SCREEN_PRESSED, false);
    }

    public void setPreferenceWelcomeScreenPressed() {
        // One-way: nothing here clears the flag.
        preferences.edit().putBoolean(WELCOME_SCREEN_PRESSED, true).apply();
    }

    /**
     * The products ever ordered on this device.
     */
    public Set<String> getPreferencesSubscriptionOrderIds() {
        return preferences.getStringSet(SUBSCRIPTION_ORDER_IDS, new HashSet<String>());
    }

    /**
     * Adds the products of the reported purchases; a product once ordered stays recorded.
     */
    public void setPreferencesSubscriptionOrderIdsFromPurchases(List<Purchase> purchases) {
        // Copied into a new set because the set returned by getStringSet must not be modified.
        Set<String> ordered = new HashSet<>(getPreferencesSubscriptionOrderIds());
        for (Purchase purchase : purchases) {
            // Only the SKU is stored, so buying the same product again adds nothing.
            ordered.add(purchase.getSku());
        }
        preferences.edit().putStringSet(SUBSCRIPTION_ORDER_IDS, ordered).apply();
    }
}
