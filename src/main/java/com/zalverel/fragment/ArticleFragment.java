/*
 * Shows one article in a web view with a header image, ad slots and, for subscription logins, a
 * purchase check that decides whether the ads stay visible. The post id comes from the fragment
 * arguments, and the post arrives through the LoadPostAsyncTask callbacks. It is kept in mPost,
 * and refreshPost draws it into the web view and the header image. loadPost tries a local copy
 * first, a failed local load falls back to a remote one, and an auth-state broadcast triggers
 * another remote load. Ad visibility comes either from each slot's load status or, when a
 * BillingManager exists, from the purchases queried after an ad finishes loading. The scroll
 * offset is saved on pause and before full-screen content, and focusFix restores it.
 */
package com.zalverel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.ml.Montparnasse.R;
import com.zalverel.activity.FullScreenChromeClient;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.LoginType;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.listener.HandleLoadUrlListener;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Image;
import com.zalverel.object.Post;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.LoadPostAsyncTask;
import com.zalverel.tasks.LoadPostAsyncTaskResult;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.AdFunctions;
import com.zalverel.tools.ArticleJavascriptInterface;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CropTransformation;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.MLWebViewWithLoading;
import com.zalverel.views.ZalverelChromeClient;

import java.util.List;

public class ArticleFragment extends Fragment implements
        ProgressLoadListener, HandleLoadUrlListener, IsAddedInteface, LoadPostTaskResultCallback,
        FullScreenChromeClient.FullScreenListener, BillingManager.BillingUpdatesListener,
        BillingManager.ServiceConnectedListener {
    /**
     * Current article; it stays null until a load callback delivers it, and refreshPost and
     * refreshHeaderImage draw nothing while it is null.
     */
    private Post mPost;
    private Activity mActivity;

    /**
     * Bundle key for the post id; newInstance writes it, and onCreate and onResume read it.
     */
    public static String ARG_ARTICLE_ID = "articleId";
    private MLWebViewWithLoading webView;
    private ImageView headerImage;
    private ProgressBar progressBar;

    private boolean originalSize = false;
    /**
     * Upper bound in pixels for the header height, read from a resource in refreshHeaderImage;
     * taller images are cropped from the top to this height.
     */
    private int maxHeight = 0;

    private ZalverelChromeClient.ValueCallbackSettable valueCallbackSettable;

    private ScrollView scroll;
    private View layout = null;
    /**
     * Scroll offset that focusFix restores; it starts at 200 and is overwritten in onPause and in
     * onFullScreenShown.
     */
    private int scrollY = 200;

    /**
     * Guards loadDataToTheWebview so the web view is configured only once for each fragment
     * instance.
     */
    private boolean isWebViewDataLoaded;
    private boolean showImages;
    private String bannerId;
    private SharedPreferences settings;
    /**
     * Only remote loads are stored here, so onPause can cancel them and onResume can restart them;
     * the local load started by loadPost is not stored.
     */
    private AsyncTask<Integer, Void, LoadPostAsyncTaskResult> loadPostTask;
    private AdView adView;
    private AdPlatform platform;
    private String nativeAdId;
    private AdPlace mTopNativeAd;
    private AdPlace mBottomNativeAd;
    private AdPlace mBannerAd;
    private FullScreenChromeClient mWebChromeClient;

    /**
     * Created only when the login type is SUBSCRIPTION, so every billing path checks it for null
     * first.
     */
    private BillingManager mBillingManager;

    /**
     * Registered in onViewCreated for the "updated-auth-state" local broadcast and unregistered in
     * onDestroy; each broadcast fetches the current post again remotely, so content that depends
     * on the login state is redrawn.
     */
    private BroadcastReceiver updatingArticleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing shown yet: the post still to come is loaded with the new state.
            if (mPost == null) {
                return;
            }
            new LoadPostAsyncTask(new LoadPostTaskResultCallback() {
                @Override
                public void onPostReceived(Post post, int postId) {
                    // By the time the task returns, the fragment may be detached or the id may
                    // differ, so the result is applied only when both checks pass.
                    if (isAdded() && postId == mPost.getId()) {
                        mPost = post;
                        refreshPost();
                    }
                }

                // A failed refresh leaves the post that is already shown in place.
                @Override
                public void onPostFailed(int requestId, LoadPostAsyncTask.Type type) {

                }
            }, LoadPostAsyncTask.Type.REMOTE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPost.getId());
        }
    };

    /**
     * The id goes into the argument bundle, not a field, so it is still there when the system
     * recreates the fragment.
     */
    public static ArticleFragment newInstance(int postId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ARTICLE_ID, postId);

        ArticleFragment postFragment = new ArticleFragment();
        postFragment.setArguments(bundle);
        return postFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences are handed to injectTextSizeCSS on every refresh to read the chosen
        // text size.
        settings = getActivity().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        showImages = PostSettings.instance().isFeaturedImagesShow();

        // -1 marks a missing argument, so a caller that forgets the id fails here instead of
        // loading a wrong post.
        int postId = getArguments().getInt(ARG_ARTICLE_ID, -1);
        if (postId == -1) {
            throw new IllegalArgumentException("ARG_ARTICLE_ID was not passed");
        }
        if (LoginSettings.instance().getType() == LoginType.SUBSCRIPTION) {
            mBillingManager = new BillingManager(getActivity(), this, this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).registerReceiver(updatingArticleReceiver, new IntentFilter("updated-auth-state"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the runtime class implements the callback interface; otherwise it stays
        // null and is passed as null to the chrome client in loadDataToTheWebview.
        if (this instanceof ZalverelChromeClient.ValueCallbackSettable) {
            valueCallbackSettable = (ZalverelChromeClient.ValueCallbackSettable) this;
        }
    }

    @Override
    public void onDestroy() {
        // Billing, ad and receiver resources are released before the superclass tears the fragment
        // down.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).unregisterReceiver(updatingArticleReceiver);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The header height depends on the display width, so a rotation recomputes it.
        refreshHeaderImage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        layout = inflater.inflate(R.layout.layout_web, container, false);
        progressBar = layout.findViewById(R.id.article_loading);
        progressBar.getIndeterminateDrawable().setColorFilter(Utils.
                        safeParseColor(
                                mActivity.getString(R.string.application_spinner_color),
                                R.color.black),
                PorterDuff.Mode.MULTIPLY);
        scroll = layout.findViewById(R.id.scroll_view);
        headerImage = layout.findViewById(R.id.article_img);
        webView = layout.findViewById(R.id.txt_descr_art);
        final RelativeLayout layout_error = layout.findViewById(R.id.layout_error);
        Button btn_retry = layout.findViewById(R.id.btn_retry_connection);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when a connection exists; the error layout is hidden first and
                // handed to reloadArticle again.
                if (CommonFunctions.hasInternet(getActivity())) {
                    layout_error.setVisibility(View.GONE);
                    webView.reloadArticle(getActivity(), mPost, layout_error);
                } else {
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        // If mPost is still null here, refreshPost inside this call draws nothing, and the content
        // appears later through onPostReceived.
        loadDataToTheWebview();

        platform = AdSettings.instance().getPlatform();
        nativeAdId = AdSettings.instance().getNativeAdArticleUnitId();
        // Tablets and phones use separate banner unit ids.
        if (Utils.isTablet(getActivity())) {
            bannerId = AdSettings.instance().getTabletBannerUnitId();
        } else {
            bannerId = AdSettings.instance().getPhoneBannerUnitId();
        }

        mTopNativeAd = new AdPlace(layout.findViewById(R.id.top_ad));
        mBottomNativeAd = new AdPlace(layout.findViewById(R.id.bottom_ad));
        // The configured banner position picks which of the two banner containers mBannerAd wraps;
        // the other container is not used.
        if (AdSettings.instance().getBannerPosition() == AdPosition.BOTTOM) {
            mBannerAd = new AdPlace(layout.findViewById(R.id.bottom_ad_banner));
        } else {
            mBannerAd = new AdPlace(layout.findViewById(R.id.top_ad_banner));
        }

        // With billing, any ad slot that finishes loading connects to billing and queries
        // purchases; onPurchasesUpdated, or the failed-connect callback, then sets the visibility
        // of all three slots together.
        if (mBillingManager != null) {
            AdPlace.FinishedLoadingListener listener = new AdPlace.FinishedLoadingListener() {

                @Override
                public void onFinish() {
                    // An ad can finish after onDestroy has destroyed the manager, so a destroyed
                    // manager is left alone.
                    if (!mBillingManager.isDestroyed()) {
                        mBillingManager.startServiceConnection(new Runnable() {
                            @Override
                            public void run() {
                                mBillingManager.queryPurchases();
                            }
                        }, mBillingManagerFailedConnectCallback);
                    }
                }
            };
            mTopNativeAd.setFinishedLoadingListener(listener);
            mBottomNativeAd.setFinishedLoadingListener(listener);
            mBannerAd.setFinishedLoadingListener(listener);
        } else {
            // Without billing, only the banner slot gets a listener: the banner is shown unless
            // its load ended UNDETERMINED or FAIL.
            mBannerAd.setFinishedLoadingListener(new AdPlace.FinishedLoadingListener() {
                @Override
                public void onFinish() {
                    AdPlace.LoadStatus loadStatus = mBannerAd.getLoadStatus();
                    if (loadStatus != AdPlace.LoadStatus.UNDETERMINED && loadStatus != AdPlace.LoadStatus.FAIL) {
                        mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
                    } else {
                        mBannerAd.getAdContainer().setVisibility(View.GONE);
                    }
                }
            });
        }

        // An empty native ad id selects banners instead, so only one of the two ad formats is set
        // up here.
        if (nativeAdId.length() > 0) {
            setupNativeAds();
        } else {
            setupBanners();
        }
        mTopNativeAd.getAdContainer().removeAllViews();
        mBottomNativeAd.getAdContainer().removeAllViews();

        return layout;
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // Once loading reaches 100 the listener is detached, so later progress events no longer
        // reach this fragment.
        if (newProgress == 100) {
            webView.setProgressLoadListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.getWebView().onResume();
        focusFix();
        // A post load that onPause cancelled starts again.
        if (mPost == null && loadPostTask != null && loadPostTask.isCancelled()) {
            loadRemotePost(getArguments().getInt(ARG_ARTICLE_ID));
        }

        if (mBillingManager != null) {
            // Purchases are queried again on every resume, so ad visibility follows any change in
            // purchase state made while the fragment was paused.
            mBillingManager.startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mBillingManager.queryPurchases();
                }
            }, mBillingManagerFailedConnectCallback);

            mBillingManager.onResume();
        }
    }

    @Override
    public boolean isFragmentAdded() {
       return isAdded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here lets onResume restart the load, because onResume checks isCancelled on
        // this same task.
        if (loadPostTask != null) {
            loadPostTask.cancel(true);
        }
        webView.getWebView().onPause();
        // Saved so focusFix can return the reader to the same place.
        scrollY = scroll.getScrollY();

        if (mBillingManager != null) {
            mBillingManager.onPause();
        }
    }

    /**
     * Tries the local copy first; onPostFailed turns a LOCAL failure into a remote load.
     */
    public void loadPost(int articleId) {
        new LoadPostAsyncTask(this, LoadPostAsyncTask.Type.LOCAL)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleId);
    }

    @Override
    public void onPostReceived(Post post, int postId) {
        mPost = post;
        // Runs before the isAdded check, so the communicator gets the post even when the fragment
        // is detached.
        PostNetworkStatusCommunicator.updatePost(mPost, postId);
        // The post is kept even when the fragment is detached; if the view has not been set up
        // yet, loadDataToTheWebview in onCreateView draws it later.
        if (isAdded()) {
            refreshPost();
        }
    }

    @Override
    public void onPostFailed(int postId, LoadPostAsyncTask.Type failedLoadingMethod) {
        // Only a LOCAL failure falls back to a remote load; a REMOTE failure is not retried here.
        if (failedLoadingMethod == LoadPostAsyncTask.Type.LOCAL) {
            loadRemotePost(postId);
        }
    }

    @Override
    public void OnHandleUrlStart() {
        showProgressBar();
    }

    @Override
    public void OnHandleUrlEnd() {
        hideProgressBar();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (isAdded()) {
            // Order ids from the purchases are stored before visibility is decided.
            MySharedPreferences preferences = new MySharedPreferences(getContext());
            preferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

            // The user counts as subscribed if the stored state says so or if any purchase SKU
            // equals the app's purchase id.
            boolean isSubscribed = AuthorizeFunctions.isSubscribed();

            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(AuthorizeFunctions.getPurchaseId())) {
                    isSubscribed = true;
                }
            }

            boolean isAdsShow = AdSettings.instance().isNativeAdArticleShow();
            boolean isBannerShow = Utils.isTablet(getContext()) ?
                    AdSettings.instance().isTabletBannerAdShow() : AdSettings.instance().isPhoneBannerAdShow();

            // Each slot starts visible; a subscriber loses a slot only when that slot's show flag
            // is off, and any slot whose ad is UNDETERMINED or FAIL is hidden in every case.
            // Example: subscribed, native flag true, banner flag false, top FAIL, bottom SUCCESS,
            // banner SUCCESS gives top GONE, bottom VISIBLE and banner GONE.
            int topAdsVisibility = View.VISIBLE;
            int bottomAdsVisibility = View.VISIBLE;
            int bannerAdVisibility = View.VISIBLE;
            if (isSubscribed) {
                if (!isAdsShow) {
                    topAdsVisibility = View.GONE;
                    bottomAdsVisibility = View.GONE;
                }
                if (!isBannerShow) {
                    bannerAdVisibility = View.GONE;
                }
            }

            AdPlace.LoadStatus nativeAd1LoadStatus = mTopNativeAd.getLoadStatus();
            AdPlace.LoadStatus nativeAd2LoadStatus = mBottomNativeAd.getLoadStatus();
            AdPlace.LoadStatus bannerAdLoadStatus = mBannerAd.getLoadStatus();
            if (nativeAd1LoadStatus == AdPlace.LoadStatus.UNDETERMINED || nativeAd1LoadStatus == AdPlace.LoadStatus.FAIL) {
                topAdsVisibility = View.GONE;
            }
            if (nativeAd2LoadStatus == AdPlace.LoadStatus.UNDETERMINED || nativeAd2LoadStatus == AdPlace.LoadStatus.FAIL) {
                bottomAdsVisibility = View.GONE;
            }
            if (bannerAdLoadStatus == AdPlace.LoadStatus.UNDETERMINED || bannerAdLoadStatus == AdPlace.LoadStatus.FAIL) {
                bannerAdVisibility = View.GONE;
            }

            mTopNativeAd.getAdContainer().setVisibility(topAdsVisibility);
            mBottomNativeAd.getAdContainer().setVisibility(bottomAdsVisibility);
            mBannerAd.getAdContainer().setVisibility(bannerAdVisibility);
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        //nothing to do here
    }

    @Override
    public void onServiceConnected() {
        // Each connection that the manager reports queries purchases again.
        mBillingManager.queryPurchases();
    }

    @Override
    public void onFullScreenShown(){
        // Saved before full-screen content covers the article, so onFullScreenHidden can restore
        // it.
        scrollY = scroll.getScrollY();
    }

    @Override
    public void onFullScreenHidden(){
        // Posted to this thread's looper rather than run directly, so the scroll is restored after
        // the work already queued there.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                focusFix();
            }
        });
    }

    public Post getPost(){
        return mPost;
    }

    public void onHideCustomView() {
        // mWebChromeClient exists only after loadDataToTheWebview has run in onCreateView.
        mWebChromeClient.onHideCustomView();
    }

    private void setupNativeAds() {
        // Skipped when ads are disabled, when there is no native id, or when the user is
        // authorized or subscribed.
        if (platform == AdPlatform.DISABLED
                || nativeAdId.length() <= 0 || AuthorizeFunctions.isAuthorized()
                || AuthorizeFunctions.isSubscribed())
            return;

        // TOP and BOTTOM fill one slot, BOTH fills both, and any other position inserts nothing.
        switch (AdSettings.instance().getNativeAdArticlePosition()) {
            case TOP:
                AdFunctions.insertAd(getActivity(), getContext(), mTopNativeAd,
                        EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, this);
                break;
            case BOTTOM:
                AdFunctions.insertAd(getActivity(), getContext(), mBottomNativeAd,
                        EventsTracker.AdPosition.NATIVE_ARTICLE_BOTTOM, true, this);
                break;
            case BOTH:
                AdFunctions.insertAd(getActivity(), getContext(), mTopNativeAd,
                        EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, this);
                AdFunctions.insertAd(getActivity(), getContext(), mBottomNativeAd,
                        EventsTracker.AdPosition.NATIVE_ARTICLE_BOTTOM, true, this);
                break;
        }
    }

    private void setupBanners() {
        // The tracked position follows the same banner setting that chose mBannerAd in
        // onCreateView.
        EventsTracker.AdPosition position = AdSettings.instance().getBannerPosition() == AdPosition.BOTTOM ?
                EventsTracker.AdPosition.BANNER_ARTICLE_BOTTOM : EventsTracker.AdPosition.BANNER_ARTICLE_TOP;

        // A banner loads only when the id is non-empty and the user is neither authorized nor
        // subscribed.
        if(bannerId.length() > 0 && !AuthorizeFunctions.isAuthorized() && !AuthorizeFunctions.isSubscribed()) {
            AdFunctions.loadBanner(platform, bannerId, mBannerAd, position);
        }
    }

    private void loadRemotePost(int postId) {
        // A new remote task starts only when none exists, the last one finished, or the running
        // one was cancelled; a pending task or a live running one is kept, so repeated calls do
        // not start duplicate loads.
        if (loadPostTask == null ||
                loadPostTask.getStatus() == AsyncTask.Status.FINISHED ||
                (loadPostTask.getStatus() == AsyncTask.Status.RUNNING && loadPostTask.isCancelled())) {
            loadPostTask = new LoadPostAsyncTask(this, LoadPostAsyncTask.Type.REMOTE);
            loadPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId);
        }
    }

    private void loadDataToTheWebview() {
        if (!isWebViewDataLoaded) {
            // The fragment is set as the full-screen listener, so the scroll offset is saved and
            // restored around full-screen content.
            mWebChromeClient = new FullScreenChromeClient(getActivity(), webView.getWebView(), valueCallbackSettable);
            mWebChromeClient.setFullScreenListener(this);
            webView.setWebChromeClient(mWebChromeClient);
            webView.setParent(this);
            // The view is tagged with the post id only when a post is already known.
            if (mPost != null)
                webView.setTag(mPost.getId());
            // Each finished page sends an "article-loaded" local broadcast through the application
            // context.
            webView.setup(getActivity(), new ZalverelWebViewClient(getActivity(), webView.getWebView(), this){
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Intent intent = new Intent("article-loaded");
                            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
                        }
                    });

            webView.setProgressLoadListener(this);
            webView.setImageTouchListener(new ImageSaveListener(getActivity(), webView.getWebView()));
            webView.setDrawingCacheEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getWebView().setHorizontalScrollBarEnabled(false);
            // The settings are applied through the wrapper's getSettings here and again through
            // the inner WebView's own settings below.
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            // setMixedContentMode exists only from Lollipop on, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                webView.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setBlockNetworkLoads(false);
            webView.getSettings().setLoadsImagesAutomatically(true);

            webView.getWebView().getSettings().setJavaScriptEnabled(true);
            webView.getWebView().getSettings().setSupportMultipleWindows(false);
            webView.getWebView().getSettings().setLoadWithOverviewMode(true);
            webView.getWebView().getSettings().setUseWideViewPort(true);
            webView.getWebView().getSettings().setAllowContentAccess(true);
            webView.getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getWebView().getSettings().setDomStorageEnabled(true);
            webView.getWebView().getSettings().setBlockNetworkImage(false);
            webView.getWebView().getSettings().setBlockNetworkLoads(false);
            webView.getWebView().getSettings().setLoadsImagesAutomatically(true);

            // The cache lives in the app's cache directory, and LOAD_DEFAULT uses cached resources
            // while they are still valid.
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAppCachePath(getContext().getCacheDir().getPath());
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // Draws mPost if it has already arrived; the flag is set after setup, so later calls
            // do nothing.
            refreshPost();
            isWebViewDataLoaded = true;
        }
    }

    private void refreshHeaderImage() {
        // Nothing is drawn without a post, a web view or images, or when featured images are
        // turned off.
        List<Image> list_images = mPost != null ?  mPost.getList_images() : null;

        if (webView == null || list_images == null || !showImages || list_images.isEmpty()) {
            return;
        }

        // Only the first image of the post is used as the header.
        Image image = list_images.get(0);

        Image.ImageStructure imgStr = null;

        // A non-empty big thumbnail URL is preferred; a URL starting with "/" is made absolute by
        // putting the root URL in front, and this rewrites the url on the post's own image object.
        if (image.getBig_thumb() != null && image.getBig_thumb().url != null &&
                image.getBig_thumb().url.length() > 0){
            headerImage.setScaleType(ImageView.ScaleType.CENTER);
            imgStr = image.getBig_thumb();
            if (imgStr.url.startsWith("/")) {
                imgStr.url = SettingsUtils.getRootUrl() + imgStr.url;
            }
        } else if (showImages) {
            // Otherwise the medium image is used; an exception while reading it is logged, imgStr
            // stays null and no header is shown.
            try {
                imgStr = PostSettings.instance().getFormat() == ListFormat.EXTENDED ? image.getMedium() : image.getMedium();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }



        if(imgStr!=null){
            originalSize = PostSettings.instance().isOriginalFeaturedImageSize();
            // The target width is the full display width, and the height keeps the image's aspect
            // ratio.
            final int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            maxHeight = getResources().getInteger(R.integer.header_img_height);
            final DrawableRequestBuilder imageProcFinal;
            // With known dimensions the height is computed up front. Example: a 1200x800 image on
            // a 1080-pixel screen gives 800*1080/1200 = 720; above maxHeight it is cropped from
            // the top to maxHeight, otherwise to 720.
            if (imgStr.height > 0 && imgStr.width > 0) {
                imageProcFinal = Glide.with(this).load(imgStr.url);
                imageProcFinal.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                int imageViewHeight = imgStr.height * width / imgStr.width;


                headerImage.setMaxHeight(imageViewHeight);
                imageProcFinal.override(width, imageViewHeight);
                if (imageViewHeight > maxHeight) {
                    imageProcFinal.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
                    headerImage.setMaxHeight(maxHeight);
                } else {
                    imageProcFinal.bitmapTransform(new CropTransformation(getActivity(), width, imageViewHeight, CropTransformation.CropType.TOP));
                }

                imageProcFinal.into(headerImage);

            } else {
                // This request is only pushed into the view from the bitmap callback below, after
                // the real size is known.
                imageProcFinal = Glide.with(this).load(imgStr.url);
                headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Size unknown up front: load the bitmap first to compute the header height
                Glide.with(this)
                        .load(imgStr.url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                if (resource != null) {
                                    final int originalWidth = resource.getWidth();
                                    final int originalHeight = resource.getHeight();
                                    // A bitmap with zero width or height skips the sizing but is
                                    // still loaded into the view.
                                    if (originalWidth > 0 && originalHeight > 0) {
                                        int imageViewHeight = originalHeight * width / originalWidth;
                                        imageProcFinal.override(width, imageViewHeight);

                                        if (imageViewHeight > maxHeight) {
                                            imageProcFinal.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
                                            headerImage.setMaxHeight(maxHeight);
                                        } else {
                                            headerImage.setMaxHeight(imageViewHeight);
                                        }
                                        headerImage.setMaxWidth(width);

                                    }
                                    imageProcFinal.into(headerImage);
                                }
                        }
                        });

            }

            // The header is made visible in both branches, before the image has finished loading.
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setBaselineAlignBottom(false);
            final Image.ImageStructure finalImgStr = imgStr;
            // Tapping the header opens the image viewer with the chosen URL, including any root
            // prefix added above.
            headerImage.setOnClickListener(new View.OnClickListener() {
                ImageClickListener imageSaveListener = new ImageSaveListener(getActivity(), webView.getWebView());
                @Override
                public void onClick(View v) {
                    imageSaveListener.launchImages(finalImgStr.url);
                }
            });
        }
    }

    private void refreshPost() {

        if(mPost!=null){
            refreshHeaderImage();

            String content = mPost.getContent();
            if (DatabaseFunctions.isPostInFavorites(this.mPost.id)) {
                EventsTracker.getTracker().trackFavorites("clicked",mPost);
            }
            // The post URL is the base, so relative links and images in the content resolve
            // against it.
            webView.loadDataWithBaseURL(mPost.getURL(), injectTextSizeCSS(settings, content), "text/html", "UTF-8", null);
            // Exposed to the page's scripts as "jsInterface", together with the post's image list.
            webView.addJavascriptInterface(new ArticleJavascriptInterface(getActivity(),
                    mPost != null ? mPost.getList_images() : null, webView.getWebView()), "jsInterface");
            // Open tracking and the session and open counters run only while the fragment's
            // user-visible hint is true, so a fragment created but not shown is not counted.
            if (getUserVisibleHint()) {
                EventsTracker.getTracker().trackPostOpen(mPost);
                CommonFunctions.addPostsPerSession();
                DatabaseFunctions.addPostOpenCount(mPost);
            }
        }



    }


    // Adds a font-size style for the chosen article text size at the end of the head section, or
    // of the content when it has no head
    private static String injectTextSizeCSS(SharedPreferences pref, String content) {
        // A limit of 2 splits at the first "</head>" only. Example:
        // "<head><title>t</title></head><body>x</body>" gives "<head><title>t</title>" and
        // "<body>x</body>", so the style lands just before "</head>".
        String headSplits[] = content.split("</head>", 2);
        // The stored value is an R.id constant, and a missing key defaults to normal; any other
        // value leaves an empty style element.
        int size = pref.getInt("article_text_size", R.id.normal_size);
        String style = "<style>";
        switch (size){
            case R.id.normal_size:
                style = style + "body.mb_body { font-size: 16px; }";
                break;
            case R.id.medium_size:
                style = style + "body.mb_body { font-size: 18px; }";
                break;
            case R.id.large_size:
                style = style + "body.mb_body { font-size: 24px; }";
                break;
        }
        style = style + "</style>";

        headSplits[0] = headSplits[0] + style;
        return headSplits.length > 1 ? headSplits[0] + "</head>" + headSplits[1] : headSplits[0];
    }

    public void focusFix(){
        // Restores the scrollY saved by onPause or onFullScreenShown, or the starting 200 if
        // neither has run.
        scroll.scrollTo(0, scrollY);
    }

    public void stopJS()
    {
        // A blank page stops the running page; loadDataToTheWebview then configures the view only
        // if it was never set up.
        if(webView != null && webView.getWebView()!=null){
            webView.getWebView().loadUrl("about:blank");
            loadDataToTheWebview();
        }
    }

    private void showProgressBar(){
        // Posted to the UI thread, so the URL-handling callbacks can change visibility whichever
        // thread calls them.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgressBar(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Used when billing cannot connect: the subscription state is unknown, so each slot is shown
     * only if its ad loaded with SUCCESS, and no subscriber settings apply.
     */
    private Runnable mBillingManagerFailedConnectCallback = new Runnable() {
        @Override
        public void run() {
            if (mTopNativeAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
                mTopNativeAd.getAdContainer().setVisibility(View.VISIBLE);
            } else {
                mTopNativeAd.getAdContainer().setVisibility(View.GONE);
            }
            if (mBottomNativeAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
                mBottomNativeAd.getAdContainer().setVisibility(View.VISIBLE);
            } else {
                mBottomNativeAd.getAdContainer().setVisibility(View.GONE);
            }
            if (mBannerAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
                mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
            } else {
                mBannerAd.getAdContainer().setVisibility(View.GONE);
            }
        }
    };
}
