/*
 * Lists the dashboard menu entries, each pairing a string-resource name with a highlighted icon
 * and a plain icon. The label is not a compile-time id: getLabelResId resolves the name at run
 * time against the package of the given Context. A new entry therefore needs a matching string
 * resource in that package.
 */
package com.belritix.smartlib.model.enumerations;

import android.content.Context;

import com.belritix.smartlib.R;

/**
 * Items du menu du dashboard
 */
public enum DashbordMenuItemEnum {
    /**
     * Arguments are, in order, the string-resource name, the "on" icon and the "off" icon.
     */
    ROOMS ("dashboard_rooms", R.drawable.icon_menu_on_pieces, R.drawable.icon_menu_pieces),
    CAMERA ("rooms_cameras", R.drawable.icon_menu_on_camera, R.drawable.icon_menu_camera),
    TYCAM ("tycams", R.drawable.icon_menu_tycam_orange_32dp, R.drawable.icon_menu_tycam_grey_32dp),
    /**
     * VISIO passes the same drawable for both states, so it looks the same whether selected or
     * not.
     */
    VISIO ("visio", R.drawable.ic_ld_visio_32dp, R.drawable.ic_ld_visio_32dp),
    DETECTOR ("category_detector", R.drawable.icon_menu_on_detecteur, R.drawable.icon_menu_detecteur),
    HEATER ("category_thermostat", R.drawable.icon_menu_on_thermostat, R.drawable.icon_menu_thermostat),
    SENSOR ("category_sensor", R.drawable.icon_menu_on_capteur, R.drawable.icon_menu_capteur),
    SCENARIO ("dashboard_scenarios", R.drawable.icon_menu_on_scenarios, R.drawable.icon_menu_scenarios),
    POWER ("rooms_power", R.drawable.icon_menu_on_consommation, R.drawable.icon_menu_consommation),
    FAVORITE ("dashboard_favorites", R.drawable.icon_menu_on_favoris, R.drawable.icon_menu_favoris),
	OTHER ("category_other", R.drawable.icon_menu_on_autres, R.drawable.icon_menu_autres),
    GROUPS ("rooms_groups", R.drawable.icon_menu_on_device_groups, R.drawable.icon_menu_device_groups),
	HISTORY ("dashboard_history", R.drawable.icon_menu_on_history, R.drawable.icon_menu_history),
	LIGHT ("category_lampe", R.drawable.icon_menu_on_lampe, R.drawable.icon_menu_lampe),
	SHUTTER ("category_volet_roulant", R.drawable.icon_menu_on_volet_roulant, R.drawable.icon_menu_volet_roulant);

    private final int iconOnResId;
    private final int iconOffResId;

    private final String value;

    private DashbordMenuItemEnum(String value, int iconOnResId, int iconOffResId){
        this.value = value;
        this.iconOnResId = iconOnResId;
        this.iconOffResId = iconOffResId;
    }

    /**
     * Returns the resource name, e.g. "dashboard_rooms" for ROOMS, not the constant name.
     */
    @Override
    public String toString() {
        return this.value;
    }
    
    /**
     * Looks up the name as a "string" resource in the context's package; Resources.getIdentifier
     * returns 0 when no such resource exists, so callers get 0 rather than an exception.
     */
    public int getLabelResId(Context context) {
	return context.getResources().getIdentifier(value,
		"string", context.getPackageName());
    }

    public int getIconOffResId() {
        return iconOffResId;
    }

    public int getIconOnResId() {
        return iconOnResId;
    }

}
