package com.belritix.ui.audiovideo.multiroom;

import android.os.Bundle;

/**
 * The play queue of a multiroom player's coordinator: play a track by tapping it, clear the
 * queue, and in edit mode reorder or remove tracks (the Sonos playlist panel). The player's
 * screen keeps the current track, its type and the playing flag in step.
 */
public class PlaylistDialog extends MultiroomPanelDialog {

    private Integer currentTrackNumber = 0;
    private String currentTrackType;
    private boolean isPlaying;

    public static PlaylistDialog newInstance(String coordinatorKey) {
        PlaylistDialog dialog = new PlaylistDialog();
        Bundle args = new Bundle(1);
        args.putString(ARG_COORDINATOR_KEY, coordinatorKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getPanelPosition() {
        return 0;
    }

    @Override
    protected void onPanelShown() {
        panels.setCurrentTrackNumber(currentTrackNumber);
        panels.setCurrentTrackType(currentTrackType);
        panels.setIsPlaying(isPlaying);
    }

    public void setCurrentTrackNumber(Integer currentTrackNumber) {
        this.currentTrackNumber = currentTrackNumber;
        if (panels != null) panels.setCurrentTrackNumber(currentTrackNumber);
    }

    public void setCurrentTrackType(String currentTrackType) {
        this.currentTrackType = currentTrackType;
        if (panels != null) panels.setCurrentTrackType(currentTrackType);
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        if (panels != null) panels.setIsPlaying(isPlaying);
    }
}
