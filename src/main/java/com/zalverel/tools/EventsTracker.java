/*
 * Process-wide singleton that turns each action into an event name and a label and passes them to
 * track. track only writes a log line, and only after activateAnalytics has found a non-empty id.
 * Ad events are named ad_ plus the action, with the position as the label; post events use the
 * post id as the label.
 */
package com.zalverel.tools;

import android.util.Log;

import com.zalverel.config.Config;
import com.zalverel.object.Post;

/**
 * Records the reader's actions under the configured tracking id, once analytics is activated.
 */
public class EventsTracker {
    private static final String TAG = "EventsTracker";
    private static EventsTracker tracker;

    /**
     * Stays null until activateAnalytics runs, and a null config leaves it null.
     */
    private String trackingId;

    public enum AdPosition {
        NATIVE_ARTICLE_TOP, NATIVE_ARTICLE_BOTTOM, BANNER_ARTICLE_TOP, BANNER_ARTICLE_BOTTOM
    }

    public static synchronized EventsTracker getTracker() {
        if (tracker == null) {
            tracker = new EventsTracker();
        }
        return tracker;
    }

    /**
     * Takes the tracking id from the cached config; nothing is recorded before this.
     */
    public void activateAnalytics() {
        Config config = Config.instance();
        // Calling this again re-reads the config, replacing or clearing the id.
        trackingId = config != null ? config.getGoogleTrackingId() : null;
    }

    public void trackPostOpen(Post post) {
        // For example, post 42 logs the event post_open with label 42.
        track("post_open", String.valueOf(post.getId()));
    }

    public void trackFavorites(String action, Post post) {
        track("favorites_" + action, String.valueOf(post.getId()));
    }

    public void trackSubscribeClickAction(String action) {
        track("subscribe_click", action);
    }

    public void trackSettingsAction(String action) {
        track("settings", action);
    }

    public void trackAd(AdPosition position, String action) {
        track("ad_" + action, position.name());
    }

    private void track(String event, String label) {
        // A null id and an empty id both turn logging off.
        if (trackingId != null && !trackingId.isEmpty()) {
            Log.i(TAG, trackingId + " " + event + " " + label);
        }
    }
}
