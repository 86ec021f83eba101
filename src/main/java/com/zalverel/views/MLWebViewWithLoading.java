/*
 * Puts an MLWebView and a centred ProgressBar in a FrameLayout and forwards the web view calls the
 * article screen uses. loadDataWithBaseURL shows the bar, and progress reports hide it.
 * setWebChromeClient makes this view the chrome client's progress listener, and onProgressChanged
 * toggles the bar and passes the value on to an optional outside listener. The view also turns
 * long presses on images into ImageClickListener calls. On retry it either reloads the page or has
 * the fragment fetch the post again.
 */
package com.zalverel.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalverel.fragment.ArticleFragment;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Post;

/**
 * An article's web view with a loading indicator over it until the page has loaded.
 */
public class MLWebViewWithLoading extends FrameLayout implements ProgressLoadListener {
    private MLWebView webView;
    private ProgressBar loading;
    private ProgressLoadListener progressLoadListener;
    private ArticleFragment parent;

    public MLWebViewWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the layout-inflation constructor exists. The web view is created here rather than
        // declared in XML.
        webView = new MLWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loading = new ProgressBar(context);
        // The bar is added after the web view, so it draws on top of it, and stays hidden until a
        // load starts.
        loading.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER;
        addView(loading, params);
    }

    public MLWebView getWebView() {
        return webView;
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public void setup(Activity activity, WebViewClient client) {
        // This goes through MLWebView.setWebViewClient, so a ZalverelWebViewClient is remembered
        // for handleUrlLoad.
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(ZalverelChromeClient client) {
        // The listener is registered before the client goes onto the web view. A chrome client set
        // directly on getWebView() would bypass the bar.
        client.setProgressLoadListener(this);
        webView.setWebChromeClient(client);
    }

    public void setParent(ArticleFragment parent) {
        this.parent = parent;
    }

    public void setProgressLoadListener(ProgressLoadListener listener) {
        progressLoadListener = listener;
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // Any value below 100 shows the bar: 40 shows it, and 100 hides it.
        loading.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        if (progressLoadListener != null) {
            progressLoadListener.onProgressChanged(newProgress);
        }
    }

    /**
     * A long press on an image in the page hands its URL to the listener.
     */
    public void setImageTouchListener(final ImageClickListener listener) {
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    listener.launchImages(result.getExtra());
                    // Returning true consumes the press, so the web view's own long-press handling
                    // does not also run. Other hits return false and let it run.
                    return true;
                }
                return false;
            }
        });
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Shown up front so the bar covers the page until progress reaches 100.
        loading.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Retry after a failed load: reloads the shown post, or asks the article screen to load its post
     * again when none had arrived.
     */
    public void reloadArticle(Activity activity, Post post, RelativeLayout layoutError) {
        // A non-null post means a page is already in the web view, so a plain reload is enough.
        // Otherwise the fragment set through setParent fetches the post again, using the article
        // id from its own arguments. Without a parent nothing happens.
        if (post != null) {
            webView.reload();
        } else if (parent != null) {
            parent.loadPost(parent.getArguments().getInt(ArticleFragment.ARG_ARTICLE_ID));
        }
    }
}
