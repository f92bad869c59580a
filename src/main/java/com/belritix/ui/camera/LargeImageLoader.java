package com.belritix.ui.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import data.Session;
import model.camera.CameraDescriptor;

/**
 * Fetches a camera's snapshot from the camera itself (its local address on the box's network,
 * else its remote one) and shows it in the camera's row. A camera that answers a stream
 * (multipart MJPEG) gives its first frame.
 */
public class LargeImageLoader {

    /** Rows give up after this many failed fetches in a row, until they are bound again. */
    private static final int MAX_FAILED = 3;
    private static final int TIMEOUT = 5000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A camera row: the camera's key (or id) and position, the views, whether the last fetch is
     * over (a new one may start) and how many fetches failed in a row.
     */
    public static class ViewHolderCameraItem {
        public String id;
        public TextView tvLabel;
        public ImageView ivThumb;
        public int position;
        public boolean callExecuted;
        public int failedCount;
    }

    /**
     * Fetches the camera's snapshot in the background and shows it in the row if the row still
     * shows that position. Does nothing while the row's previous fetch runs or after it failed
     * too often.
     */
    public void displayImage(final CameraDescriptor camera, final ViewHolderCameraItem holder, final int position) {
        if (!holder.callExecuted || holder.failedCount >= MAX_FAILED) {
            return;
        }
        holder.callExecuted = false;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loadSnapshot(camera);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap image = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.callExecuted = true;
                        if (image == null) {
                            holder.failedCount++;
                        } else {
                            holder.failedCount = 0;
                            if (holder.position == position) {
                                holder.ivThumb.setImageBitmap(image);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The camera's URL: http://host[:port] followed by its URL path, on the local address when the
     * app reaches the box locally (or the camera has no remote one), else on the remote address.
     */
    public static String getUrl(CameraDescriptor camera) {
        boolean local = isSet(camera.getLocalIpAddress())
                && (Session.getInstance().isLocalAccess() || !isSet(camera.getRemoteIpAddress()));
        String host = local ? camera.getLocalIpAddress() : camera.getRemoteIpAddress();
        String port = local ? camera.getLocalPort() : camera.getRemotePort();
        if (!isSet(host)) {
            return null;
        }
        String query = camera.getUrlQuery() == null ? "" : camera.getUrlQuery().trim();
        if (query.length() > 0 && !query.startsWith("/")) {
            query = "/" + query;
        }
        return "http://" + host.trim() + (isSet(port) ? ":" + port.trim() : "") + query;
    }

    /** One picture from the camera (with its login, if any), or null when it sent none. */
    public static Bitmap loadSnapshot(CameraDescriptor camera) throws IOException {
        String url = getUrl(camera);
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        if (isSet(camera.getLogin())) {
            String credentials = camera.getLogin() + ":" + (camera.getPassword() == null ? "" : camera.getPassword());
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String type = conn.getContentType();
            InputStream in = conn.getInputStream();
            try {
                if (type != null && type.toLowerCase().startsWith("multipart")) {
                    byte[] frame = firstJpegFrame(in);
                    return frame == null ? null : BitmapFactory.decodeByteArray(frame, 0, frame.length);
                }
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** The bytes from the stream's first JPEG start marker to the following end marker. */
    private static byte[] firstJpegFrame(InputStream in) throws IOException {
        ByteArrayOutputStream frame = null;
        int previous = -1;
        int b;
        while ((b = in.read()) != -1) {
            if (frame == null) {
                if (previous == 0xFF && b == 0xD8) {
                    frame = new ByteArrayOutputStream();
                    frame.write(0xFF);
                    frame.write(0xD8);
                    b = -1;
                }
            } else {
                frame.write(b);
                if (previous == 0xFF && b == 0xD9) {
                    return frame.toByteArray();
                }
            }
            previous = b;
        }
        return null;
    }

    private static boolean isSet(String s) {
        return s != null && s.trim().length() > 0;
    }
}
