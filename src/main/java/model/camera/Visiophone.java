package model.camera;

import java.io.Serializable;

/**
 * A video door phone the box lists: its key, model clsid (e.g. "CLSID-VISIO-MODL-MOBOTIX-T24S"),
 * its link type ("P2P" or "PROXY") and the key of the ring sound the app caches for it.
 */
public class Visiophone implements Serializable {
	private String visioKey;
	private String modelClsid;
	private String type;
	private String sound_key;

	public String getVisioKey() {
		return visioKey;
	}

	public String getModelClsid() {
		return modelClsid;
	}

	public String getType() {
		return type;
	}

	public void setSound_key(String sound_key) {
		this.sound_key = sound_key;
	}
}
