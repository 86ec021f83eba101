/*
 * Remembers the client set on it when that client is a ZalverelWebViewClient. Code holding the
 * view can then run a URL through that client's link handling with handleUrlLoad before loading
 * it.
 */
package com.zalverel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zalverel.tools.ZalverelWebViewClient;

/**
 * The app's web view. Links are first offered to its ZalverelWebViewClient.
 */
public class MLWebView extends WebView {
    private ZalverelWebViewClient zalverelWebViewClient;

    public MLWebView(Context context) {
        super(context);
    }

    public MLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setWebViewClient(android.webkit.WebViewClient client) {
        super.setWebViewClient(client);
        // Setting any other client clears the reference, so handleUrlLoad then returns false for
        // every URL.
        zalverelWebViewClient = client instanceof ZalverelWebViewClient ? (ZalverelWebViewClient) client : null;
    }

    /**
     * Returns true when the app handled the link itself, so it must not be loaded here.
     */
    public boolean handleUrlLoad(String url) {
        // Returns false when no ZalverelWebViewClient is set, which leaves the load to the caller.
        return zalverelWebViewClient != null && zalverelWebViewClient.handleUrl(url);
    }
}
