/*
 * Sends form POSTs to paths under the root URL and turns the JSON answers into typed callbacks.
 * verifyUser and requestRefreshToken each choose a path and a form field. post enqueues the call
 * on OkHttp's threads, and deliver moves the result to the main looper. Each call reaches one of
 * onSuccess or onFailure.
 */
package com.zalverel.tools;

import android.os.Handler;
import android.os.Looper;

import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the Piano sign-in service, reached under the site root. Answers reach the callbacks on
 * the main thread.
 */
public class PianoClient {
    private static PianoClient instance;

    /**
     * One client serves all calls, so they share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();

    public interface VerifyCallback {
        void onFailure(OAuthException e);

        void onSuccess(String refreshToken, Integer expiresIn);
    }

    public interface RefreshTokenCallback {
        void onFailure(OAuthException e);

        void onSuccess(String accessToken, String refreshToken, Integer expiresIn);
    }

    public static boolean isEnabled() {
        // Enabled only when the login settings choose the PIANO type.
        return LoginSettings.instance().getType() == LoginType.PIANO;
    }

    public static synchronized PianoClient instance() {
        if (instance == null) {
            instance = new PianoClient();
        }
        return instance;
    }

    public void verifyUser(String token, final VerifyCallback callback) {
        post("/piano/verify", "token", token, new Answer() {
            @Override
            public void onAnswer(JSONObject json, OAuthException e) {
                if (e != null) {
                    callback.onFailure(e);
                } else {
                    // optString and optInt return an empty string and 0 for missing fields, so a
                    // success can carry those. expiresIn is boxed from that int and is never null.
                    callback.onSuccess(json.optString("refresh_token"), json.optInt("expires_in"));
                }
            }
        });
    }

    public void requestRefreshToken(String refreshToken, final RefreshTokenCallback callback) {
        post("/piano/refresh", "refresh_token", refreshToken, new Answer() {
            @Override
            public void onAnswer(JSONObject json, OAuthException e) {
                if (e != null) {
                    callback.onFailure(e);
                } else {
                    // Missing fields arrive as empty strings or 0 here as well, not as failures.
                    callback.onSuccess(json.optString("access_token"), json.optString("refresh_token"),
                            json.optInt("expires_in"));
                }
            }
        });
    }

    private interface Answer {
        void onAnswer(JSONObject json, OAuthException e);
    }

    /**
     * The value is form-encoded as a single field; for example, verifyUser sends one field named
     * token.
     */
    private void post(String path, String name, String value, final Answer answer) {
        Request request = new Request.Builder()
                .url(SettingsUtils.getRootUrl() + path)
                .post(new FormBody.Builder().add(name, value).build())
                .build();
        // enqueue returns at once, and the callbacks below run on an OkHttp thread rather than the
        // caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures keep only the exception's message, which may be null.
                deliver(answer, null, new OAuthException(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is parsed before the status is checked, so an error answer that
                    // isn't JSON ends in the catch with the parse message.
                    JSONObject json = new JSONObject(response.body().string());
                    if (response.isSuccessful()) {
                        deliver(answer, json, null);
                    } else {
                        // A non-success answer uses the body's error field, or otherwise a message
                        // such as HTTP 401.
                        deliver(answer, null, new OAuthException(json.optString("error", "HTTP " + response.code())));
                    }
                } catch (Exception e) {
                    deliver(answer, null, new OAuthException(e.getMessage()));
                } finally {
                    // Closing in finally frees the connection on every path.
                    response.close();
                }
            }
        });
    }

    private void deliver(final Answer answer, final JSONObject json, final OAuthException e) {
        // A main-looper Handler is created for each answer, so callbacks can touch views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(json, e);
            }
        });
    }
}
