package com.belritix.smartlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of rooms on the dashboard (GlobalZoneTab row): its name, order, whether it is the default
 * page, its site, whether it has its own image, and the rooms it shows (an empty list to start).
 */
public class GlobalZone {
	private long id;
	private String displayName;
	private Integer displayOrder;
	private boolean isDefault;
	private long siteId;
	private boolean haveImage;
	private List<StockedZone> zones = new ArrayList<StockedZone>();

	public GlobalZone() {}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public boolean getHaveImage() {
		return haveImage;
	}

	public void setHaveImage(boolean haveImage) {
		this.haveImage = haveImage;
	}

	public List<StockedZone> getZones() {
		return zones;
	}
}
