/*
 * Builds a tag map from the saved push choices and sends it to OneSignal. toggleNotifications
 * switches the subscription and resends the tags only when turning notifications on.
 */
package com.zalverel.push;

import android.content.SharedPreferences;

import com.onesignal.OneSignal;
import com.zalverel.application.BaseApplication;
import com.zalverel.fragment.PushSettingsFragment;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the reader's push choices to the push service.
 */
public class NotificationManager {
    /**
     * Sends each saved tag as "1" when checked and "0" when unchecked, and "all" as "1" when every
     * tag is checked.
     */
    public static void updateTags() {
        SharedPreferences preferences = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        // Missing sets read as empty, so with nothing saved only the all tag is sent.
        Set<String> checked = preferences.getStringSet(PushSettingsFragment.CHECKED_TAGS, new HashSet<String>());
        Set<String> unchecked = preferences.getStringSet(PushSettingsFragment.UNCHECKED_TAGS, new HashSet<String>());
        JSONObject tags = new JSONObject();
        try {
            for (String tag : checked) {
                tags.put(tag, "1");
            }
            // Unchecked tags are put after checked ones, so a tag saved in both sets ends up as
            // "0".
            for (String tag : unchecked) {
                tags.put(tag, "0");
            }
            // The all flag comes from MySharedPreferences, whose default is true, and not from the
            // two sets.
            boolean all = new MySharedPreferences(BaseApplication.getContext()).getPreferencesAll();
            tags.put(PushSettingsFragment.TAG_ALL, all ? "1" : "0");
        } catch (JSONException e) {
            // On a JSON error, the tags put so far are still sent below.
            e.printStackTrace();
        }
        OneSignal.sendTags(tags);
    }

    public static void toggleNotifications(boolean enabled) {
        OneSignal.setSubscription(enabled);
        // Tags are resent only after subscribing; unsubscribing leaves the last sent tags as they
        // were.
        if (enabled) {
            updateTags();
        }
    }
}
