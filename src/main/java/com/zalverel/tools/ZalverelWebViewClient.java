/*
 * Intercepts link loads in the app's web views. shouldOverrideUrlLoading hands every URL to
 * handleUrl, which sends URLs with a PDF suffix to an outside viewer through an ACTION_VIEW intent
 * and calls the listener's start and end callbacks around that. MLWebView keeps a reference to
 * this client, so other code can offer it a URL through MLWebView.handleUrlLoad. Subclasses reach
 * the activity and web view through the protected fields.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.listener.HandleLoadUrlListener;
import com.zalverel.views.MLWebView;

/**
 * Base client of the app's web views. It handles the links the app opens itself (a PDF opens in an
 * outside viewer) and tells the listener when that starts and ends.
 */
public class ZalverelWebViewClient extends WebViewClient {
    protected Activity activity;
    protected MLWebView webView;
    /**
     * May be null, in which case both callbacks are skipped.
     */
    private HandleLoadUrlListener handleLoadUrlListener;

    public ZalverelWebViewClient(Activity activity, MLWebView webView, HandleLoadUrlListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.handleLoadUrlListener = listener;
    }

    /**
     * Returns true when the app handled the link, so the web view must not load it.
     */
    public boolean handleUrl(String url) {
        // Any other URL returns false, so the WebView loads it itself.
        if (!CommonFunctions.hasPdfSuffix(url)) {
            return false;
        }
        if (handleLoadUrlListener != null) handleLoadUrlListener.OnHandleUrlStart();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The end callback is in finally, so a listener told at start is always told at end,
            // even when no app can view the file. True is still returned in that case, so the PDF
            // is not loaded in the web view.
            if (handleLoadUrlListener != null) handleLoadUrlListener.OnHandleUrlEnd();
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }
}
