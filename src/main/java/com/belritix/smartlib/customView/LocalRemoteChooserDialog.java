package com.belritix.smartlib.customView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belritix.smartlib.R;

/**
 * Asks whether the box is reached through its local or its remote address on the current network.
 * The answer goes to the listener: true for local, false for remote. Like SSIDDialog's, the
 * listener is a plain field set on this instance.
 */
public class LocalRemoteChooserDialog extends DialogFragment {

    /** The same callback as SSIDDialog's. */
    public interface OnLocalRemoteChoosed extends SSIDDialog.OnLocalRemoteChoosed {
    }

    private SSIDDialog.OnLocalRemoteChoosed listener;

    public static LocalRemoteChooserDialog newInstance(SSIDDialog.OnLocalRemoteChoosed listener) {
        LocalRemoteChooserDialog dialog = new LocalRemoteChooserDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.local_remote_title)
                .setPositiveButton(R.string.add_camera_local_access, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(true);
                    }
                })
                .setNegativeButton(R.string.add_camera_remote_access, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(false);
                    }
                })
                .create();
    }

    private void choose(boolean isLocal) {
        if (listener != null)
            listener.onLocalRemoteChoosed(isLocal);
    }
}
