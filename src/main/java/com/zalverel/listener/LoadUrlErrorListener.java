/*
 * Outcome callbacks for a page load: one success method and four kinds of error, two of which
 * carry text and one the failing URL.
 */
package com.zalverel.listener;

/**
 * Told how a page load in a UrlWebViewClient ended.
 */
public interface LoadUrlErrorListener {
    void onInternetError(String description);

    void onAnotherError();

    void onAuthorizationError(String url);

    void onLoadError(String message);

    void onLoadSuccessful();
}
