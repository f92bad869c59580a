package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representation d'une zone mémorisée pour la tablette
 */
public class StockedZone implements Parcelable {

	// Identifiant de la zone
	private long zoneID;

	// ID du site
	private long siteID;

	// ID global de la zone
	private Long globalZoneID;

	// Numero de la zone
	private Integer number;

	// Identifiant de la room
	private String room_key;

	// Label perso pour la zone
	private String customLabel;

	// Display order aide le tri
	private Integer displayOrder;

	// Getters / Setters ---------------------------------------------------------------------------
	public long getID() {
		return this.zoneID;
	}
	public void setID(long _zoneID) {
		this.zoneID = _zoneID;
	}
	public long getSiteID() {
		return this.siteID;
	}
	public void setSiteID(long _siteID) {
		this.siteID = _siteID;
	}

	public Long getGlobalZoneID() { return this.globalZoneID; }
	public void setGlobalZoneID(Long _globalZoneID) { this.globalZoneID = _globalZoneID; }

	public Integer getNumber() { return this.number; }
	public void setNumber(Integer _number) { this.number = _number; }

	public String getRoomKey() { return this.room_key; }
	public void setRoomKey(String _room_key) { this.room_key = _room_key; }

	public String getCustomLabel() { return this.customLabel; }
	public void setCustomLabel(String _customLabel) { this.customLabel = _customLabel; }

	public Integer getDisplayOrder() { return this.displayOrder; }
	public void setDisplayOrder(Integer _displayOrder) { this.displayOrder = _displayOrder; }

	public StockedZone() {
		super();
	}

	/**
	 * Constructeur d'autres instances, sans identifiant de zone
	 * @param _siteID
	 * @param _globalZoneID
	 * @param _number
	 * @param _room_key
	 * @param _customLabel
	 * @param _displayOrder
	 */
	public StockedZone(long _siteID, Long _globalZoneID, Integer _number,
	                   String _room_key, String _customLabel, Integer _displayOrder) {
		// The zone id stays at its default of 0 with this constructor.
		this.siteID = _siteID;
		this.globalZoneID = _globalZoneID;
		this.number = _number;
		this.room_key = _room_key;
		this.customLabel = _customLabel;
		this.displayOrder = _displayOrder;
	}

	/**
	 * Constructeur d'autres instances
	 * @param _zoneID
	 * @param _siteID
	 * @param _globalZoneID
	 * @param _number
	 * @param _room_key
	 * @param _customLabel
	 * @param _displayOrder
	 */
	public StockedZone(long _zoneID, long _siteID, Long _globalZoneID, Integer _number,
	                   String _room_key, String _customLabel, Integer _displayOrder) {
		this.zoneID = _zoneID;
		this.siteID = _siteID;
		this.globalZoneID = _globalZoneID;
		this.number = _number;
		this.room_key = _room_key;
		this.customLabel = _customLabel;
		this.displayOrder = _displayOrder;
	}

	/**
	 * Constructeur à partir d'un paquet d'infos parcelé
	 *
	 * @param in
	 */
	public StockedZone(Parcel in) {
		// The parcel is seven strings in a fixed order that must match writeToParcel; adding or
		// reordering a field means changing both sides together.
		String[] data = new String[7];
		in.readStringArray(data);
		// Parsing stops at the first value that fails; fields already assigned keep their values
		// and the rest stay at 0 or null.
		try {
			// A null entry gives 0 for the primitive ids and null for the boxed fields.
			this.zoneID = data[0] != null ? Long.parseLong(data[0]) : 0L;
			this.siteID = data[1] != null ? Long.parseLong(data[1]) : 0L;
			this.globalZoneID = data[2] != null ? Long.parseLong(data[2]) : null;
			this.number = data[3] != null ? Integer.parseInt(data[3]) : null;
			this.room_key = data[4];
			this.customLabel = data[5];
			this.displayOrder = data[6] != null ? Integer.parseInt(data[6]) : null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor. The two ids are always written as numbers; null
		// boxed fields are written as null entries.
		dest.writeStringArray(new String[]{
				Long.toString(this.zoneID),
				Long.toString(this.siteID),
				this.globalZoneID != null ? Long.toString(this.globalZoneID) : null,
				this.number != null ? Integer.toString(this.number) : null,
				this.room_key,
				this.customLabel,
				this.displayOrder != null ? Integer.toString(this.displayOrder) : null});
	}

	// Fabrique du Parcelable
	public static final Parcelable.Creator<StockedZone> CREATOR = new Parcelable.Creator<StockedZone>() {
		// Android uses this to rebuild instances through the Parcel constructor.
		public StockedZone createFromParcel(Parcel in) {
			return new StockedZone(in);
		}

		public StockedZone[] newArray(int size) {
			return new StockedZone[size];
		}
	};
}
