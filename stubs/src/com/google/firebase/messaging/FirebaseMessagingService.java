package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service, which no registry serves (nor the push cloud that
 * delivers the messages): a plain stand-in. Started with a message event
 * (com.google.firebase.MESSAGING_EVENT) whose extras hold the message, it hands the message to
 * onMessageReceived on a worker thread, as Firebase does, then stops.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each message the cloud delivers. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage message = new RemoteMessage(intent != null ? intent.getExtras() : null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
