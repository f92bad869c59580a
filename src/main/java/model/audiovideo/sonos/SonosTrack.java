package model.audiovideo.sonos;

/**
 * A Sonos track, as {@link com.belritix.smartlib.model.SonosTrack}, plus the volume offset of the
 * Sonos volume bars.
 */
public class SonosTrack extends com.belritix.smartlib.model.SonosTrack {
	/**
	 * The volume bars run from 0 to 100 + VOLUME_MIN_OFFSET and send progress - VOLUME_MIN_OFFSET,
	 * so the first steps of the bar all send the minimum volume 0.
	 */
	public static final int VOLUME_MIN_OFFSET = 5;
}
