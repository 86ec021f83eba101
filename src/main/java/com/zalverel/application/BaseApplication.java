package com.zalverel.application;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the static helpers that have none of their own.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
