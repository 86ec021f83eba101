/*
 * Handles an image tap reported by JavaScript in the article web view and opens the image pager on
 * a gallery built from the page. The call is moved to the activity's UI thread. There the list
 * starts with the featured images and then takes the page's paired value and match URL lists,
 * skipping duplicates that differ only in host or query. A tap that resolves to a non-image link
 * may go to the web view or stop, depending on post settings. SVG URLs are dropped before the
 * pager starts, and the tapped position is mapped into the filtered list.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.crashlytics.android.Crashlytics;
import com.zalverel.activity.ImagePagerActivity;
import com.zalverel.config.PostSettings;
import com.zalverel.object.Image;
import com.zalverel.views.MLWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ArticleJavascriptInterface {
    /**
     * Featured images supplied by the caller. They are read on each tap when featured images are
     * shown and may be null.
     */
    private List<Image> mImagesList;
    private Activity mContext;
    /**
     * Used only to route a tapped non-image link. When null, that routing is skipped.
     */
    private MLWebView mWebView;

    public ArticleJavascriptInterface(Activity context, List<Image> images, MLWebView webView) {
        mContext = context;
        mImagesList = images;
        mWebView = webView;
    }

    // Returns the index of an already added URL matching this one, ignoring host and query
    private int hasUrlAdded(ArrayList<String> list, String url) {
        // A null list counts as "nothing added", so callers can always compare the result against
        // -1.
        if (list == null) {
            return -1;
        }
        try {
            URL parsedUrl = new URL(url);
            url = url.replace(parsedUrl.getHost(), "");
            if (parsedUrl.getQuery() != null) {
               url = url.replace("?" + parsedUrl.getQuery(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < list.size(); i++) {
            String current = list.get(i);
            try {
                URL parsedUrl = new URL(current);
                current = current.replace(parsedUrl.getHost(), "");
                if (parsedUrl.getQuery() != null) {
                    current = current.replace("?" + parsedUrl.getQuery(), "");
                }

                // This is a substring test, so the first stored entry that contains the reduced
                // URL wins.
                if (current.contains(url)) {
                    return i;
                }
            } catch (MalformedURLException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Without this annotation the method is not reachable from page script on API 17 and up.
     */
    @JavascriptInterface
    public void fillImageArray(final String values, final String matches, final String tappedUrl) {

        final Activity context = this.mContext;

        // Bridge calls arrive on a background thread. Building the intent and starting the
        // activity happen on the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = tappedUrl;

                    // Index into images of the tapped picture. It stays -1 until a match is found.
                    int pos = -1;

                    ArrayList<String> images = new ArrayList<String>();
                    if (PostSettings.instance().isFeaturedImagesShow()) {
                        if (mImagesList != null) {
                            // count equals images.size() before each add, so pos becomes the index
                            // of the image just added. A later match overwrites an earlier one.
                            int count = 0;
                            for (int i = 0; i < mImagesList.size(); i++) {
                                Image image = mImagesList.get(i);
                                String imageUrl = image.getLargestImageUrl();
                                if (imageUrl != null && imageUrl.length() > 0 && hasUrlAdded(images, imageUrl) == -1) {

                                    images.add(imageUrl);

                                    if (image.matchesUrl(url)) {
                                        pos = count;
                                    }

                                    count++;
                                }

                            }
                        }

                    }

                    // Split only on commas that start a new URL, so commas inside URLs are kept
                    String markedValues = values.replace(",http", ",xxxhttp");
                    String markedMatches = matches.replace(",http", ",xxxhttp");

                    String[] valuesArray = markedValues.split(",xxx");

                    // Matches are indexed in step with values. A matches list shorter than values
                    // throws ArrayIndexOutOfBoundsException, which the catch at the end absorbs,
                    // so the tap opens nothing.
                    String[] matchesArray = markedMatches.split(",xxx");

                    int startIndex = -1;

                    // Finds the first value that is not a stats or ad URL and whose paired match
                    // equals the tapped URL.
                    for (int j = 0; j < valuesArray.length; j++) {
                        String current = valuesArray[j];

                        if (!current.contains("/stats.") && !current.contains("/adserve")) {
                            if (matchesArray[j].equals(url)) {
                                startIndex = j;
                                break;
                            }
                        }

                    }

                    // If nothing matched, the method stops only when following image links is on.
                    // Otherwise the gallery still opens.
                    if (pos == -1 && startIndex == -1) {
                        if (PostSettings.instance().isFollowImageLinks()) {
                            return;
                        }
                    } else if (startIndex >= 0) {
                        // The value paired with the tapped match, such as a link target around a
                        // thumbnail.
                        String sub = valuesArray[startIndex];

                        // A different, non-attachment, non-image target is treated as a real link.
                        // The web view's handler gets it first. Only if the handler declines and
                        // the setting allows is it loaded directly, and with that setting on the
                        // gallery is not opened.
                        if (!sub.equals(url)) {
                            if (!sub.contains("attachment_id")) {
                                if (!CommonFunctions.hasImageSuffix(sub)) {
                                    if (mWebView != null) {
                                        if (!mWebView.handleUrlLoad(sub)) {
                                            if (PostSettings.instance().isFollowImageLinks()) {
                                                mWebView.loadUrl(sub);
                                            }
                                        }
                                    }

                                    if (PostSettings.instance().isFollowImageLinks()) {
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // Strips a size suffix: "photo-300x200.jpg" yields the suffix "-300x200" and
                    // becomes "photo.jpg", so a resized thumbnail can match the full-size entry.
                    if (pos < 0 && url != null && url.length() > 0) {
                        int lastHyphen = url.lastIndexOf("-");
                        int lastDot = url.lastIndexOf(".");

                        // The hyphen must come before the last dot. String.replace removes every
                        // occurrence of the suffix, not just the last.
                        if (lastHyphen >= 0) {
                            if (lastDot > lastHyphen) {
                                String sizeSuffix = url.substring(lastHyphen, lastDot);

                                // Only segments that contain x or X count as sizes, so
                                // "photo-large.jpg" keeps its "-large".
                                if (sizeSuffix.contains("x") || sizeSuffix.contains("X")) {
                                    url = url.replace(sizeSuffix, "");
                                }
                            }
                        }
                    }

                    // Second pass: adds the page's image pairs to the gallery.
                    for (int i = 0; i < matchesArray.length; i++) {
                        // Skips pairs with no value, inline base64 PNG values, and stats or ad
                        // URLs.
                        if (!(valuesArray.length > i && !valuesArray[i].contains("data:image/png;base64") && (!valuesArray[i].contains("/stats.") && !valuesArray[i].contains("/adserve") && i < matchesArray.length))) {
                            continue;
                        }

                        String match = matchesArray[i];

                        if (!match.isEmpty()) {
                            int lastHyphen = match.lastIndexOf("-");
                            int lastDot = match.lastIndexOf(".");

                            if (lastHyphen > match.length() / 2) {
                                if (lastDot > lastHyphen) {
                                    String sizeSuffix = match.substring(lastHyphen, lastDot);

                                    if (sizeSuffix.contains("x") || sizeSuffix.contains("X")) {
                                        matchesArray[i] = match.replace(sizeSuffix, "");
                                    }
                                }
                            }
                        }

                        // When value and match differ, the pair is kept only if one of them is an
                        // image. An image value (the link target) is preferred over the match.
                        if (!valuesArray[i].equals(matchesArray[i])) {
                            if (CommonFunctions.hasImageSuffix(valuesArray[i]) || CommonFunctions.hasImageSuffix(matchesArray[i])) {

                                int res = -1;
                                if (CommonFunctions.hasImageSuffix(valuesArray[i])) {
                                    res = hasUrlAdded(images, valuesArray[i]);

                                    if (res == -1) {
                                        images.add(valuesArray[i]);
                                        res = images.size() - 1;
                                    }
                                } else {
                                    int indexOf = hasUrlAdded(images, matchesArray[i]);
                                    if (indexOf == -1) {
                                        images.add(matchesArray[i]);
                                        indexOf = images.size() - 1;
                                    }

                                    res = indexOf;
                                }


                                // Only the first pair equal to the tapped URL, possibly trimmed
                                // above, sets pos.
                                if (pos == -1) {
                                    if (matchesArray[i].equals(url) || valuesArray[i].equals(url)) {
                                        pos = res;
                                    }
                                }
                            }
                        } else {
                            // Identical pairs are added whether or not they have an image suffix.
                            int res = hasUrlAdded(images, valuesArray[i]);

                            if (res == -1) {
                                images.add(valuesArray[i]);
                                res = images.size() - 1;
                            }

                            if (pos == -1) {
                                if (matchesArray[i].equals(url) || valuesArray[i].equals(url)) {
                                    pos = res;
                                }
                            }
                        }

                    }
                    // With nothing collected, no pager is opened.
                    if (images.size() == 0) {
                        return;
                    }

                    ArrayList<String> notSvgUrls = new ArrayList<String>();

                    for (String item : images) {
                        if (!item.contains(".svg")) {
                            notSvgUrls.add(item);
                        }
                    }

                    // pos indexes images; the pager gets the list without SVGs.
                    if (pos > 0) {
                        // If the tapped image was an SVG, indexOf yields -1.
                        pos = notSvgUrls.indexOf(images.get(pos));
                    }

                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra(ImagePagerActivity.EXTRA_IMAGES, notSvgUrls);

                    if (pos <= 0) {
                        for (int i = 0; i < notSvgUrls.size(); i++) {
                            String imgUrl = url.replace("http://", "").replace("https://", "");
                            String notSvg = notSvgUrls.get(i).replace("http://", "").replace("https://", "");
                            if (imgUrl.equalsIgnoreCase(notSvg)) pos = i;
                        }
                    }



                    intent.putExtra(ImagePagerActivity.EXTRA_POSITION, pos);

                    mContext.startActivity(intent);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
