/*
 * Sends a local broadcast named "post-updated" that carries the given post id and the post's URL,
 * through the app-wide LocalBroadcastManager. The id comes from the caller and is not read from
 * the post. Each call sends one broadcast and keeps no state.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;

/**
 * Tells the app's other screens that a post was received, by a "post-updated" broadcast.
 */
public class PostNetworkStatusCommunicator {
    public static void updatePost(Post post, int postId) {
        Intent intent = new Intent("post-updated");
        intent.putExtra("post_id", postId);
        intent.putExtra("url", post.getURL());
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }
}
