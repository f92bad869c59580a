package com.belritix.core;

import android.content.Context;

/**
 * The application's connectivity, for callers that hold no context. It is given the application
 * context at start (CommonApplication); isConnected answers as
 * com.belritix.smartlib.helpers.NetworkManager.IsNetworkConnected does.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private Context context;

    public static synchronized NetworkManager getInstance() {
        if (instance == null)
            instance = new NetworkManager();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isConnected() {
        return context != null && com.belritix.smartlib.helpers.NetworkManager.IsNetworkConnected(context);
    }
}
