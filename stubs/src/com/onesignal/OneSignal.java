// Stand-in for the OneSignal push notification SDK, used because the real
// SDK (and its push service) can't be had here. It keeps the state it was
// handed, nothing more.
package com.onesignal;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    private static final Object LOCK = new Object();
    private static boolean subscribed;
    private static final JSONObject tags = new JSONObject();

    private OneSignal() {
    }

    public static void init(Context context) {
        // Nothing to connect to.
    }

    public static void setSubscription(boolean enable) {
        synchronized (LOCK) {
            subscribed = enable;
        }
    }

    public static void sendTags(JSONObject keyValues) {
        if (keyValues == null) {
            return;
        }
        synchronized (LOCK) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = keyValues.opt(key);
                if (value == null || "".equals(value)) {
                    tags.remove(key);
                } else {
                    try {
                        tags.put(key, value);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException("Bad tag value for " + key, e);
                    }
                }
            }
        }
    }

    public static void deleteTags(Collection<String> keys) {
        if (keys == null) {
            return;
        }
        synchronized (LOCK) {
            for (String key : keys) {
                tags.remove(key);
            }
        }
    }

    /** Read by tests. */
    public static boolean isSubscribed() {
        synchronized (LOCK) {
            return subscribed;
        }
    }

    /** Read by tests: a copy of the tags kept so far. */
    public static JSONObject getSentTags() {
        synchronized (LOCK) {
            try {
                return new JSONObject(tags.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
