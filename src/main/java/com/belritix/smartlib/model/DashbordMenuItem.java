package com.belritix.smartlib.model;

import com.belritix.smartlib.model.enumerations.DashbordMenuItemEnum;

import helpers.EnumHelper;

/**
 * An entry of a site's dashboard menu (MenuItemTab row): which screen it opens, its place in the
 * menu and whether it is shown. cdata is the stored text: the DashbordMenuItemEnum text (a string
 * resource name) or, in rows of older versions, a translated label that maps to no constant.
 */
public class DashbordMenuItem {
	private long id;
	private long siteId;
	private DashbordMenuItemEnum data;
	private String cdata;
	private Integer order;
	private boolean isVisible;

	public DashbordMenuItem() {}

	public DashbordMenuItem(long siteId, DashbordMenuItemEnum data, int order, boolean isVisible) {
		this.siteId = siteId;
		setData(data);
		this.order = order;
		this.isVisible = isVisible;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public DashbordMenuItemEnum getData() {
		return data;
	}

	public void setData(DashbordMenuItemEnum data) {
		this.data = data;
		this.cdata = data != null ? data.toString() : null;
	}

	/**
	 * Keeps the stored text and maps it to its DashbordMenuItemEnum (null when none matches).
	 */
	public void setData(String cdata) {
		this.cdata = cdata;
		this.data = EnumHelper.getEnumFromString(DashbordMenuItemEnum.class, cdata);
	}

	public String getCdata() {
		return cdata;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
