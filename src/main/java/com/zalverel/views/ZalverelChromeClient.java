/*
 * Forwards the web view's load progress, 0 to 100, to one ProgressLoadListener;
 * MLWebViewWithLoading installs itself as that listener. The activity and ValueCallbackSettable
 * are kept in protected fields for subclasses. The interface lets a screen receive the
 * ValueCallback that answers a page's request for file URIs.
 */
package com.zalverel.views;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalverel.listener.ProgressLoadListener;

/**
 * Base chrome client of the app's web views; reports load progress.
 */
public class ZalverelChromeClient extends WebChromeClient {
    /**
     * A screen that takes the files a page asks for and answers the callback.
     */
    public interface ValueCallbackSettable {
        void setValueCallback(ValueCallback<Uri[]> callback);
    }

    protected Activity activity;
    protected ValueCallbackSettable valueCallbackSettable;
    /**
     * Null until set, and progress reports are dropped while it is null.
     */
    private ProgressLoadListener progressLoadListener;

    public ZalverelChromeClient(Activity activity, ValueCallbackSettable valueCallbackSettable) {
        this.activity = activity;
        this.valueCallbackSettable = valueCallbackSettable;
    }

    public void setProgressLoadListener(ProgressLoadListener listener) {
        progressLoadListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressLoadListener != null) {
            // Passes the value through unchanged, so the listener decides what 100 means.
            progressLoadListener.onProgressChanged(newProgress);
        }
    }
}
