package com.belritix.helpers;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

/**
 * Android helpers for screens that do not know their host activity: they ask the registered host
 * (the dashboard registers itself while started) to show a dialog fragment, to open the NFC tag
 * writer or to change a scenario's favourite.
 */
public final class AndroidHelper {

    private static DialogFragmentRequest dialogFragmentRequest;

    private AndroidHelper() {
    }

    /** What a host activity does for the screens it shows. */
    public interface DialogFragmentRequest {
        void onShowRequest(DialogFragment fragment);

        void onShowRequest(DialogFragment fragment, @Nullable String tag);

        /** force: full screen in the content frame whatever the screen size. */
        void onShowRequest(DialogFragment fragment, @Nullable String tag, boolean force);

        void onShowNFC(String scenario_key, String scenario_label);

        void setFavorite(String scenario_key, boolean isFavorite);

        void refreshFavorite(String scenario_key);
    }

    /** Registers the host (null: none, requests are dropped). */
    public static synchronized void setDialogFragmentRequestCallBack(@Nullable DialogFragmentRequest callBack) {
        dialogFragmentRequest = callBack;
    }

    /**
     * The id of a view of the Android platform by name (e.g. "titleDivider" of a dialog), 0 when
     * the platform has none.
     */
    public static int getPlatformId(String name) {
        return Resources.getSystem().getIdentifier(name, "id", "android");
    }
}
