/*
 * Polls frames on a timer instead of a dedicated thread. The runnable next reposts itself on the
 * handler every FRAME_DELAY ms. On each tick it starts a background fetch unless the previous one
 * is still running, and that fetch shows its frame on completion. stop removes the pending tick
 * and cancels the fetch in flight.
 */
package com.telletor.itydom.tabs.home.video;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * The Tycam player before Android 4.2: a frame is fetched every FRAME_DELAY ms from the UI
 * thread's handler, one fetch at a time.
 */
public class TycamAccessExoPlayerFragment extends TycamAccessPlayerFragment {

    /**
     * Bound to the thread that creates the fragment; next runs there.
     */
    private final Handler handler = new Handler();
    private String url;
    private AsyncTask<Void, Void, Bitmap> fetch;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // A tick while a fetch is still pending or running starts nothing, but it still
            // reschedules, so polling resumes once that fetch finishes.
            if (fetch == null || fetch.getStatus() == AsyncTask.Status.FINISHED) {
                fetch = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        return readFrame(url);
                    }

                    @Override
                    protected void onPostExecute(Bitmap frame) {
                        showFrame(frame);
                    }
                }.execute();
            }
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    @Override
    protected void play(String url) {
        this.url = url;
        if (url == null) {
            showFrame(null);
            return;
        }
        // Posts the first tick at once; each later tick comes from next itself.
        handler.post(next);
    }

    @Override
    protected void stop() {
        handler.removeCallbacks(next);
        if (fetch != null) {
            // A cancelled AsyncTask does not call onPostExecute, so no frame arrives after stop.
            fetch.cancel(true);
        }
    }
}
