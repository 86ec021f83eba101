/*
 * Receives a page's load progress each time the progress changes.
 */
package com.zalverel.listener;

public interface ProgressLoadListener {
    void onProgressChanged(int newProgress);
}
