/*
 * Three kinds of favorite, each carrying a numeric code, with lookups that fall back to DEVICE for
 * any unknown code or label.
 */
package com.belritix.smartlib.model.enumerations;

public enum FavoriteCategory {
    DEVICE (1),
    GROUP (2),
    SCENARIO (3);

    private final Integer value;

    private FavoriteCategory(Integer value) {
        this.value = value;
    }
    /**
     * Gives the code as text, e.g. "3" for SCENARIO, not the constant name that get(String)
     * matches.
     */
    @Override
    public String toString() {
        return this.value.toString();
    }

    public Integer getValue() {
	return this.value;
    }

    public static FavoriteCategory get(int id) {
	// Only 2 and 3 are tested; 1, 0 and any other number, negative ones included, yield DEVICE.
	switch (id) {
	case 2:
	    return FavoriteCategory.GROUP;
	case 3:
	    return FavoriteCategory.SCENARIO;
	case 0:
	default:
	    return FavoriteCategory.DEVICE;
	}
    }

    public static FavoriteCategory get(String label) {
	// Case-sensitive match on constant names; null, "group" and "DEVICE" all return DEVICE.
	if ("GROUP".equals(label)) {
	    return FavoriteCategory.GROUP;
	} else if ("SCENARIO".equals(label)) {
	    return FavoriteCategory.SCENARIO;
	} else {
	    return FavoriteCategory.DEVICE;
	}
    }

}
