/*
 * Both public entry points build an AdView and hand it to load, which sets the size and unit,
 * attaches a listener and requests the ad. The listener changes the AdPlace only when the request
 * answers. Success adds and shows the view; failure optionally hides the container. Both record a
 * tracker event and a load status. The optional IsAddedInteface guard stops those callbacks once
 * the owning fragment is gone.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalverel.config.AdSettings;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.tools.ads.AdPlace;

/**
 * Loads ads into their places; an ad view is put in its place, and shown, only once it has loaded.
 */
public class AdFunctions {
    /**
     * Loads the configured native article ad. A failed load hides the place when hideOnFail is
     * set; nothing is touched once the fragment is gone.
     */
    public static void insertAd(Activity activity, Context context, AdPlace adPlace, EventsTracker.AdPosition position,
                                boolean hideOnFail, IsAddedInteface isAdded) {
        AdSettings settings = AdSettings.instance();
        // A null activity also skips loading, although only context is used to build the view.
        if (settings.getPlatform() == AdPlatform.DISABLED || activity == null) {
            return;
        }
        // Native article ads use the medium rectangle size and the article unit id from the
        // settings.
        load(new AdView(context), AdSize.MEDIUM_RECTANGLE, settings.getNativeAdArticleUnitId(), adPlace, position,
                hideOnFail, isAdded);
    }

    public static void loadBanner(AdPlatform platform, String unitId, AdPlace adPlace, EventsTracker.AdPosition position) {
        if (platform == AdPlatform.DISABLED) {
            return;
        }
        // Banners always hide their place on failure and have no fragment guard, so their
        // callbacks apply whenever they arrive. The view is built from the container's own
        // context.
        load(new AdView(adPlace.getAdContainer().getContext()), AdSize.BANNER, unitId, adPlace, position, true, null);
    }

    private static void load(final AdView adView, AdSize size, String unitId, final AdPlace adPlace,
                             final EventsTracker.AdPosition position, final boolean hideOnFail,
                             final IsAddedInteface isAdded) {
        // An AdView needs its size and unit id set before loadAd is called.
        adView.setAdSize(size);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // With no guard, the callback always applies. With a guard and a detached
                // fragment, the view is dropped and no event or status is recorded.
                if (isAdded != null && !isAdded.isFragmentAdded()) {
                    return;
                }
                // The view joins the container only here, so an ad that never loads is never
                // added.
                adPlace.getAdContainer().addView(adView);
                adPlace.getAdContainer().setVisibility(View.VISIBLE);
                // Logged as event ad_loaded, with the position name as the label.
                EventsTracker.getTracker().trackAd(position, "loaded");
                adPlace.setLoadStatus(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (isAdded != null && !isAdded.isFragmentAdded()) {
                    return;
                }
                // Without hideOnFail, the container keeps whatever visibility it had.
                if (hideOnFail) {
                    adPlace.getAdContainer().setVisibility(View.GONE);
                }
                // The error code becomes part of the event name; for example, code 3 gives
                // ad_failed_3.
                EventsTracker.getTracker().trackAd(position, "failed_" + errorCode);
                adPlace.setLoadStatus(AdPlace.LoadStatus.FAIL);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
