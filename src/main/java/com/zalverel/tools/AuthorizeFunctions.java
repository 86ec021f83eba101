/*
 * Stores the user's authorization and subscription state in the app's settings preferences and
 * builds request headers from it. Every setter writes through checkDifferenceAndPut, so an
 * unchanged value is not rewritten. Moving between authorized and unauthorized, or between
 * subscribed and not, first clears cached posts from the database. updateOAuthState verifies a
 * token through the client, broadcasts the outcome locally, and on success stores the header,
 * refresh token and expiry.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.zalverel.application.BaseApplication;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.utils.SettingsUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AuthorizeFunctions {
    /**
     * Goes through the setter, so cached posts are cleared if the user was authorized.
     */
    public static void authorizationLogout() {
        setAuthorizationHeader("");
    }

    public static String getAuthorizationHeader() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getString("header", "");
    }

    public static void setAuthorizationHeader(String value) {
        // isAuthorized is read before the write, so posts are cleared only on a transition.
        // Replacing one non-empty token with another keeps them.
        if ((isAuthorized() && value.isEmpty()) || (!isAuthorized() && !value.isEmpty())) {
            DatabaseFunctions.clearPostsFromDb(BaseApplication.getContext());
        }
        CommonFunctions.checkDifferenceAndPut(SettingsUtils.getSettingsPreference(BaseApplication.getContext()), CommonFunctions.CONFIG_TYPE_STRING, "header", value);
    }

    public static String getRefreshToken() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getString("refresh_token", "");
    }

    public static void setRefreshToken(String value) {
        CommonFunctions.checkDifferenceAndPut(SettingsUtils.getSettingsPreference(BaseApplication.getContext()), CommonFunctions.CONFIG_TYPE_STRING, "refresh_token", value);
    }

    public static boolean isTokenExpired() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        long now = (new Date()).getTime();
        // The expiry is kept as a string of epoch milliseconds. A missing value reads as "0",
        // which counts as expired, and non-numeric text makes Long.valueOf throw.
        long expiresIn = Long.valueOf(settings.getString("expires_in", "0"));
        return (now > expiresIn);
    }

    public static void setTokenExpireTime(Integer expires_in) {
        // expires_in is added to the current epoch milliseconds, so 3600000 sets an expiry one
        // hour ahead.
        String value = String.valueOf((new Date()).getTime() + expires_in);
        CommonFunctions.checkDifferenceAndPut(SettingsUtils.getSettingsPreference(BaseApplication.getContext()), CommonFunctions.CONFIG_TYPE_STRING, "expires_in", value);
    }

    public static void refreshToken(PianoClient.RefreshTokenCallback callback)
    {
        PianoClient.instance().requestRefreshToken(getRefreshToken(), callback);
    }

    static void updateOAuthState(final String token) {
        PianoClient.instance().verifyUser(token, new PianoClient.VerifyCallback() {
            @Override
            public void onFailure(OAuthException e) {
                Intent intent = new Intent("updated-oauth-state");
                intent.putExtra("granted", false);

                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
            }

            @Override
            public void onSuccess(String refreshToken, Integer expiresIn) {
                Intent intent = new Intent("updated-oauth-state");
                intent.putExtra("granted", true);

                // The broadcast goes out before the values are stored, so a receiver that reads
                // isAuthorized at once may still see the old state.
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);

                // Setting the header here may clear cached posts if the user was not authorized
                // before.
                AuthorizeFunctions.setAuthorizationHeader(token);
                AuthorizeFunctions.setRefreshToken(refreshToken);
                AuthorizeFunctions.setTokenExpireTime(expiresIn);
            }
        });
    }

    public static String getCommentsHeaders() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getString("x-ml-commenter", "");
    }

    public static void setCommentsHeaders(String value) {
        CommonFunctions.checkDifferenceAndPut(SettingsUtils.getSettingsPreference(BaseApplication.getContext()), CommonFunctions.CONFIG_TYPE_STRING, "x-ml-commenter", value);
    }

    public static String getPurchaseId() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        String id = SubscriptionSettings.instance().getInAppPurchaseId();
        String id2 = settings.getString("x-ml-subscription-id", "");
        // A stored subscription id overrides the configured in-app purchase id. An empty stored id
        // falls back to it.
        if (!id2.isEmpty()) {
            return id2;
        } else {
            return id;
        }
    }

    public static void setPurchaseId(String sid) {
        CommonFunctions.checkDifferenceAndPut(SettingsUtils.getSettingsPreference(BaseApplication.getContext()), CommonFunctions.CONFIG_TYPE_STRING, "x-ml-subscription-id", sid);
    }

    public static void setSubscriptionStatus(boolean subscribed) {
        // Posts are cleared only when the flag changes. Unsubscribing also empties the stored id,
        // so getPurchaseId returns the configured one again.
        if (isSubscribed() != subscribed) {
            DatabaseFunctions.clearPostsFromDb(BaseApplication.getContext());
        }
        if (!subscribed) {
            setPurchaseId("");
        }
        CommonFunctions.checkDifferenceAndPut(SettingsUtils.getSettingsPreference(BaseApplication.getContext()), CommonFunctions.CONFIG_TYPE_BOOL, "subscribed", subscribed);
    }

    public static Map<String, String> getHttpHeaders() {
        // A new map is built on each call from the current stored state.
        Map<String, String> mHeaders = new HashMap<String, String>();
        mHeaders.put("x-ml-platform", "Android");

        if (isSubscribed()) {
            mHeaders.put("x-ml-subscription-id", getPurchaseId());
        }

        // Always sent, as "true" or "false".
        mHeaders.put("x-ml-is-user-subscribed", String.valueOf(isSubscribed()));

        if (isAuthorized()) {
            mHeaders.put("x-ml-validation", getAuthorizationHeader());
        }

        // The commenter header is added only when a comments system is enabled and a value is
        // stored.
        if (CommentsSettings.instance().getSystem() != CommentsSystem.DISABLED &&
                !getCommentsHeaders().isEmpty()) {
            mHeaders.put("x-ml-commenter", getCommentsHeaders());
        }

        return mHeaders;
    }


    public static boolean isSubscribed() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getBoolean("subscribed", false);
    }

    public static boolean isAuthorized() {
        return !getAuthorizationHeader().equals("");
    }
}
