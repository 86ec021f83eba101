/*
 * Stores the application context in a static field at start-up, for code with no context of its
 * own, and installs a default java.net CookieManager.
 */
package com.zalverel.application;

import android.app.Application;
import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * The application; keeps its context for the static helpers that have none of their own.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The site's cookies are kept for the app's HTTP requests (CommonFunctions' cookie jar).
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
