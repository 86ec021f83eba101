/*
 * Callback that takes the URL of a tapped image so that a screen can show it.
 */
package com.zalverel.listener;

public interface ImageClickListener {
    void launchImages(String url);
}
