/*
 * Plays frames on one background thread that loops read, post to the UI thread, then sleep
 * FRAME_DELAY. The reader field is the stop signal: the loop runs only while it names the running
 * thread. stop clears it and interrupts the thread, and each play starts a new thread under that
 * field.
 */
package com.telletor.itydom.tabs.home.video;

import android.graphics.Bitmap;

/**
 * The Tycam player from Android 4.2 on: one reader thread fetches the frames one after the other
 * while the screen is shown.
 */
public class TycamAccessNativePlayerFragment extends TycamAccessPlayerFragment {

    /**
     * Volatile so the loop sees stop's null or a newer thread without delay.
     */
    private volatile Thread reader;

    @Override
    protected void play(final String url) {
        if (url == null) {
            showFrame(null);
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                while (reader == Thread.currentThread()) {
                    final Bitmap frame = readFrame(url);
                    // Checked again after the read, which can block for a while: stop may have
                    // come meanwhile, or the fragment may have left its activity.
                    if (reader != Thread.currentThread() || getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFrame(frame);
                        }
                    });
                    try {
                        Thread.sleep(FRAME_DELAY);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "tycam");
        reader.start();
    }

    @Override
    protected void stop() {
        Thread t = reader;
        // Cleared before the interrupt, so the loop's condition fails even when the interrupt
        // lands during a read that ignores it.
        reader = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
