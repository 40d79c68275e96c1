package com.jallafen.android.common.app;

/**
 * The application that the manifest names. The models read their URLs through the running one.
 */
public class Application extends android.app.Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
