/*
 * Package-private immutable pair handed from the background step to onPostExecute.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

/**
 * The post a LoadPostAsyncTask got for an id, or null when it got none.
 */
public class LoadPostAsyncTaskResult {
    final Post post;
    final int postId;

    LoadPostAsyncTaskResult(Post post, int postId) {
        this.post = post;
        this.postId = postId;
    }
}
