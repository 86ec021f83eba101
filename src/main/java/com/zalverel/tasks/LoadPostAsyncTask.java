/*
 * Fetches one post off the main thread and reports back on it. LOCAL reads the cached JSON; REMOTE
 * downloads with the sign-in headers, parses with Gson and caches the result. A missing post, an
 * HTTP error or any exception becomes a null post. onPostExecute turns a null post into
 * onPostFailed with the task's type, so the caller knows which source failed.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.zalverel.object.Post;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.LoggingInterceptor;
import com.zalverel.utils.SettingsUtils;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a post by id: LOCAL from the post store, REMOTE from the site (and stores it).
 */
public class LoadPostAsyncTask extends AsyncTask<Integer, Void, LoadPostAsyncTaskResult> {
    public enum Type {
        LOCAL, REMOTE
    }

    private LoadPostTaskResultCallback callback;
    private Type type;

    public LoadPostAsyncTask(LoadPostTaskResultCallback callback, Type type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    protected LoadPostAsyncTaskResult doInBackground(Integer... ids) {
        // Only the first id is used; execute must be given at least one id, or this throws.
        int postId = ids[0];
        if (type == Type.LOCAL) {
            // A LOCAL miss returns a null post and never falls back to the network.
            return new LoadPostAsyncTaskResult(DatabaseFunctions.getPost(postId), postId);
        }
        // The id is appended directly to the posts URL; for example, id 42 gives the posts URL
        // followed by 42.
        Request.Builder request = new Request.Builder().url(SettingsUtils.getPostsUrl() + postId);
        for (Map.Entry<String, String> header : AuthorizeFunctions.getHttpHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // A new client is built for each task, so loads share no connection pool.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();
        // try-with-resources closes the response on every path, including the early return on a
        // non-success status.
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request.build()))) {
            if (!response.isSuccessful()) {
                return new LoadPostAsyncTaskResult(null, postId);
            }
            // A malformed body throws into the catch, where it is logged and nothing is cached.
            Post post = new Gson().fromJson(response.body().string(), Post.class);
            // Saving comes before the return so that a later LOCAL load finds the post. If saving
            // throws, the fetched post is discarded and the load reports failure.
            DatabaseFunctions.savePost(post);
            return new LoadPostAsyncTaskResult(post, postId);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return new LoadPostAsyncTaskResult(null, postId);
        }
    }

    @Override
    protected void onPostExecute(LoadPostAsyncTaskResult result) {
        // result is never null here, because every path in doInBackground returns an object.
        if (result.post != null) {
            callback.onPostReceived(result.post, result.postId);
        } else {
            callback.onPostFailed(result.postId, type);
        }
    }
}
