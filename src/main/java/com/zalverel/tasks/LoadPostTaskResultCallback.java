/*
 * Outcome of a post load; a failure carries the source type that was tried.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

public interface LoadPostTaskResultCallback {
    void onPostReceived(Post post, int postId);

    void onPostFailed(int postId, LoadPostAsyncTask.Type type);
}
