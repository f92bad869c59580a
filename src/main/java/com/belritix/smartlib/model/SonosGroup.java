package com.belritix.smartlib.model;

/**
 * A Sonos player as the group list gives it: the track it plays (as {@link SonosTrack}: title,
 * album, artist, cover, device key) plus the key of its group's coordinator, its label and whether
 * it is playing.
 */
public class SonosGroup extends SonosTrack {
	private String coordinatorKey;
	private String sonosLabel;
	private boolean isPlaying;

	public SonosGroup() {}

	public String getCoordinatorKey() {
		return coordinatorKey;
	}

	public void setCoordinatorKey(String coordinatorKey) {
		this.coordinatorKey = coordinatorKey;
	}

	public String getSonosLabel() {
		return sonosLabel;
	}

	public void setSonosLabel(String sonosLabel) {
		this.sonosLabel = sonosLabel;
	}

	public boolean getIsPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
