package com.belritix.smartlib.model;

/**
 * A device category the site has, by its raw category clsid text. Two categories are equal when
 * their clsid texts are.
 */
public class Category {
	private final String category_clsid;

	public Category(String category_clsid) {
		this.category_clsid = category_clsid;
	}

	public String getCategory_clsid() {
		return category_clsid;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Category))
			return false;
		String other = ((Category) obj).category_clsid;
		return category_clsid == null ? other == null : category_clsid.equals(other);
	}

	@Override
	public int hashCode() {
		return category_clsid == null ? 0 : category_clsid.hashCode();
	}
}
