/*
 * Turns an image tap into a script that runs in the web view. The script gathers every image on
 * the page and passes the resulting lists to the page's jsInterface bridge.
 */
package com.zalverel.listener;

import android.app.Activity;

import com.zalverel.views.MLWebView;

import org.json.JSONObject;

/**
 * Opens the image pager on a tapped image: the article page collects its image links and sources
 * and hands them, with the tapped URL, to jsInterface.fillImageArray, which starts the pager.
 */
public class ImageSaveListener implements ImageClickListener {
    /**
     * For each img, v gets the href of its nearest enclosing link, or the image's own src when it
     * has no link, and m gets the src. Both lists are joined with commas, and %s receives the
     * tapped URL as a JS string literal.
     */
    private static final String COLLECT_IMAGES_JS = "(function(){var v=[],m=[];"
            + "var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){var a=imgs[i].closest('a');"
            + "v.push(a&&a.href?a.href:imgs[i].src);m.push(imgs[i].src);}"
            + "jsInterface.fillImageArray(v.join(','),m.join(','),%s);})()";

    private Activity mActivity;
    private MLWebView mWebView;

    public ImageSaveListener(Activity activity, MLWebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @Override
    public void launchImages(final String url) {
        // evaluateJavascript has to be called on the UI thread, so the call is posted there and
        // launchImages can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote escapes quotes and backslashes, so the URL becomes a valid
                // string literal in the script. The null argument means no result callback.
                mWebView.evaluateJavascript(String.format(COLLECT_IMAGES_JS, JSONObject.quote(url)), null);
            }
        });
    }
}
