/*
 * Keeps one camera's picture current while the screen is in the foreground. onResume posts the
 * update runnable on the main-thread Handler, and the runnable reposts itself every REFRESH_DELAY
 * ms. Each tick starts a SnapshotTask only when no earlier fetch is still running. onPause removes
 * the runnable and cancels any running task.
 */
package com.belritix.ui.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivity;

import model.camera.CameraDescriptor;

/**
 * One camera full screen: its picture, fetched again from the camera every REFRESH_DELAY ms while
 * the screen is shown. Started with a Bundle "bundle" holding the camera as "CURRENT_CAMERA".
 */
public class CameraDetails extends BaseActivity {

    private static final int REFRESH_DELAY = 1000;

    private CameraDescriptor camera;
    private ImageView ivCamera;
    private TextView tvState;
    private final Handler refresh = new Handler();
    private SnapshotTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_details);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        tvState = (TextView) findViewById(R.id.tvCameraState);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        camera = bundle != null ? (CameraDescriptor) bundle.getParcelable("CURRENT_CAMERA") : null;
        // Without a camera there is nothing to fetch, so the activity finishes, and the return
        // keeps setTitle from reading null.
        if (camera == null) {
            finish();
            return;
        }
        setTitle(camera.getLabel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh.post(update);
    }

    @Override
    protected void onPause() {
        // The runnable reposts itself on every run, so removing its pending callback ends the
        // loop.
        refresh.removeCallbacks(update);
        if (task != null) {
            task.cancel(true);
        }
        super.onPause();
    }

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            // Skipping while a fetch is pending stops fetches from piling up; with a 2500 ms
            // fetch, the ticks at 1000 and 2000 ms pass and the one at 3000 ms starts the next
            // fetch.
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                task = new SnapshotTask();
                task.execute();
            }
            refresh.postDelayed(this, REFRESH_DELAY);
        }
    };

    private class SnapshotTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                return LargeImageLoader.loadSnapshot(camera);
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute show the state text while the last good
                // picture stays in place.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ivCamera.setImageBitmap(bitmap);
                tvState.setVisibility(View.GONE);
            } else {
                tvState.setVisibility(View.VISIBLE);
            }
        }
    }
}
