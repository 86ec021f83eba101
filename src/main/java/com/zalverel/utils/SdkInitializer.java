/*
 * Initialises OneSignal with the application context rather than the activity. Only after that
 * does it pass the reader's push preference to NotificationManager.toggleNotifications.
 */
package com.zalverel.utils;

import android.app.Activity;

import com.onesignal.OneSignal;
import com.zalverel.push.NotificationManager;

/**
 * Starts the push service with the reader's push preference.
 */
public class SdkInitializer {
    public static void init(Activity activity, boolean pushEnabled) {
        OneSignal.init(activity.getApplicationContext());
        NotificationManager.toggleNotifications(pushEnabled);
    }
}
