/*
 * Adds full-screen support to the app's chrome client: onShowCustomView lays the page's view over
 * the window's decor view at full size and hides the web view, and onHideCustomView undoes both
 * steps. customView doubles as the is-showing flag, and customViewCallback is kept so the page can
 * be told when its view is removed. An optional listener hears of both changes.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalverel.views.MLWebView;
import com.zalverel.views.ZalverelChromeClient;

/**
 * Shows a page's full-screen view (a video) over the whole screen, in place of the web view, and
 * hides it again.
 */
public class FullScreenChromeClient extends ZalverelChromeClient {
    public interface FullScreenListener {
        void onFullScreenShown();

        void onFullScreenHidden();
    }

    private MLWebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullScreenListener fullScreenListener;

    public FullScreenChromeClient(Activity activity, MLWebView webView, ValueCallbackSettable valueCallbackSettable) {
        super(activity, valueCallbackSettable);
        this.webView = webView;
    }

    public void setFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time: a second request is refused by telling its
        // callback at once that its view is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        if (fullScreenListener != null) fullScreenListener.onFullScreenShown();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        // customView is cleared before the callback runs, so an onHideCustomView call made from
        // inside the callback returns early.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
        if (fullScreenListener != null) fullScreenListener.onFullScreenHidden();
    }
}
