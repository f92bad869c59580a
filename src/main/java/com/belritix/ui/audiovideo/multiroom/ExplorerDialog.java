package com.belritix.ui.audiovideo.multiroom;

import android.os.Bundle;

import com.belritix.smartlib.R;

/**
 * Browses what a multiroom player's coordinator can play (the Sonos explorer panel): library,
 * saved playlists, line-in entries and favourite radios; a media can be played, queued or added
 * to (or removed from) the favourites.
 */
public class ExplorerDialog extends MultiroomPanelDialog {

    private static final String ARG_FAVORITES = "favorites";

    /**
     * @param favorites true to open on the favourite radios, false on the library
     */
    public static ExplorerDialog newInstance(String coordinatorKey, boolean favorites) {
        ExplorerDialog dialog = new ExplorerDialog();
        Bundle args = new Bundle(2);
        args.putString(ARG_COORDINATOR_KEY, coordinatorKey);
        args.putBoolean(ARG_FAVORITES, favorites);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getPanelPosition() {
        return 1;
    }

    @Override
    protected void onPanelShown() {
        if (getArguments().getBoolean(ARG_FAVORITES)) {
            panel.findViewById(R.id.ibFavorites).performClick();
        }
    }
}
