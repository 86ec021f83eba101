/*
 * Pairs an ad container view with the outcome of loading an ad into it. Whatever loads the ad
 * reports the result through setLoadStatus, which stores it and then fires the single registered
 * listener. getLoadStatus stays UNDETERMINED until the first report.
 */
package com.zalverel.tools.ads;

import android.view.ViewGroup;

/**
 * A container on screen that an ad is loaded into, with the outcome of the load.
 */
public class AdPlace {
    public enum LoadStatus {
        UNDETERMINED, FAIL, SUCCESS
    }

    public interface FinishedLoadingListener {
        void onFinish();
    }

    private ViewGroup adContainer;
    private LoadStatus loadStatus = LoadStatus.UNDETERMINED;
    /**
     * Only one listener is kept, and setting another replaces it.
     */
    private FinishedLoadingListener finishedLoadingListener;

    public AdPlace(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setFinishedLoadingListener(FinishedLoadingListener listener) {
        finishedLoadingListener = listener;
    }

    /**
     * Records how the load ended and tells the listener.
     */
    public void setLoadStatus(LoadStatus status) {
        loadStatus = status;
        // Fires on every call, even when the status is the same as before.
        if (finishedLoadingListener != null) {
            finishedLoadingListener.onFinish();
        }
    }
}
