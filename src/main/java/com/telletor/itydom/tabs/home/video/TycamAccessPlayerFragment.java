package com.telletor.itydom.tabs.home.video;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The drawer's TYCAM screen: the Tycam camera's video, which the box relays frame by frame
 * (GET DomoBox/Mobile/GetTycamFrame?session_key=K answers the current frame as a picture), and a
 * button that saves the frame shown into the pictures folder. Saving needs the storage
 * permission, asked through the activity under REQUEST_STORAGE, which hands the answer on to
 * onRequestPermissionsResult. The subclasses play the frames.
 */
public abstract class TycamAccessPlayerFragment extends Fragment {

    public static final int REQUEST_STORAGE = 100117;
    protected static final String WS_GET_TYCAM_FRAME = "GetTycamFrame";
    /** Time between two frames. */
    protected static final int FRAME_DELAY = 500;

    private ImageView ivVideo;
    private TextView tvState;
    private Bitmap lastFrame;

    /** Starts playing the frames of {@code url} (null: no box to ask). */
    protected abstract void play(String url);

    protected abstract void stop();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tycam_player, container, false);
        ivVideo = (ImageView) v.findViewById(R.id.ivTycamVideo);
        tvState = (TextView) v.findViewById(R.id.tvTycamState);
        v.findViewById(R.id.bTycamSnapshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveFrame();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The platform's request: REQUEST_STORAGE is wider than the 16 bits the
                    // support library's requests allow.
                    getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        String prefix = NetworkManager.GeneratePrefixUrl(getActivity());
        play(prefix == null || prefix.isEmpty() ? null : prefix + getString(R.string.ws_domobox_mobile) + WS_GET_TYCAM_FRAME
                + "?session_key=" + Global.getBaseApplication(getActivity()).getSessionKey());
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveFrame();
            } else {
                Toast.makeText(getActivity(), R.string.tycam_snapshot_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** One frame from the box, or null. Runs off the UI thread. */
    protected Bitmap readFrame(String url) {
        try {
            InputStream in = NetworkManager.HttpsGetInputStream(url, getActivity(), 5000);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Shows a frame, or says the video is not coming (null). UI thread. */
    protected void showFrame(Bitmap frame) {
        if (ivVideo == null) {
            return;
        }
        if (frame != null) {
            lastFrame = frame;
            ivVideo.setImageBitmap(frame);
            tvState.setVisibility(View.GONE);
        } else {
            tvState.setVisibility(View.VISIBLE);
        }
    }

    private void saveFrame() {
        if (lastFrame == null || getActivity() == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "Tycam_" + System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                lastFrame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Toast.makeText(getActivity(), getString(R.string.tycam_snapshot_saved, file.getName()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.tycam_snapshot_not_saved, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
