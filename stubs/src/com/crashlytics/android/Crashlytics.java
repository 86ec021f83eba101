// Stand-in for the Crashlytics crash reporting library, used because the
// real library (and its reporting service) can't be had here. Exceptions are
// written to the Android log instead of being reported.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
