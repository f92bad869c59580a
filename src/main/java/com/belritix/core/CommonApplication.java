package com.belritix.core;

import android.app.Application;

/**
 * The application base that BaseApplication extends. At start it gives the application context to
 * the app-wide managers that callers reach without one (NetworkManager, DiscoverManager).
 */
public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkManager.getInstance().init(this);
        DiscoverManager.getInstance().init(this);
    }
}
