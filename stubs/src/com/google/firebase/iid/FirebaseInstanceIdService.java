package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token service, which no registry serves: a plain stand-in. Started with
 * the token-refresh event (com.google.firebase.INSTANCE_ID_EVENT), it calls onTokenRefresh on a
 * worker thread, as Firebase does, then stops.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token changed (and when it is first made). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onTokenRefresh();
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseInstanceIdService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
