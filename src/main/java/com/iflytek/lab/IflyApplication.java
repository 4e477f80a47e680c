package com.iflytek.lab;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the library: keeps the running instance for the library's static helpers.
 */
public class IflyApplication extends Application {

    private static IflyApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate; helpers called before this see null.
        app = this;
    }

    /**
     * Null until the application has been created.
     */
    public static IflyApplication getApp() {
        return app;
    }

    public static Context getContext() {
        // The same instance as getApp, typed as Context; null before onCreate.
        return app;
    }
}
