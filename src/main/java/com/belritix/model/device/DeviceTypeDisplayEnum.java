/*
 * Maps each device type to the four drawable ids its icon can show, so a view can pick a picture
 * for a device's state without a switch over types. getEnumFromDeviceTypeEnum converts a
 * DeviceTypeEnum by name, and the four getters return the ids stored in each constant. Many
 * constants share the same sets of drawables. Several repeat one drawable across slots where a
 * state has no picture of its own.
 */
package com.belritix.model.device;

import com.belritix.smartlib.R;

import model.device.DeviceTypeEnum;

/**
 * The icons a device type is drawn with: one constant per DeviceTypeEnum constant, of the same
 * name, holding four drawables: the resting icon (deft), the icon when on or opened, when off or
 * closed, and when in between. The resting icon is the one the scenario task list draws for the
 * type (Task), else its display category's resting icon; the three state icons are its display
 * category's (DeviceDisplayCategory.getDefaultCategory, then the icons setImageViewContent draws
 * for on/open, off/closed and otherwise).
 */
public enum DeviceTypeDisplayEnum {
	/**
	 * All four slots hold one drawable, as in CENTRALE_ALARM_KNX, PROTECTION_UNIVERSEL and VARUNA,
	 * so the icon stays the same whatever the state. Rows are written in the constructor's slot
	 * order: resting, on/opened, off/closed, in between.
	 */
	ALARME_TYXAL_PLUS(R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
	/**
	 * Here the off drawable also fills the resting and in-between slots, so the picture changes
	 * only when the device is on.
	 */
	ANEMOMETRE(R.drawable.icon_anemometre_off, R.drawable.icon_anemometre_on, R.drawable.icon_anemometre_off, R.drawable.icon_anemometre_off),
	APPEL_D_URGENCE(R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur, R.drawable.icon_detecteur),
	/**
	 * The audio, video and remote rows share one pattern. On/opened and in-between use icon_aux,
	 * and off/closed shows icon_telecommande. Only the resting slot varies: DUNEHD, LECTEUR_DVD,
	 * SMART_TV, TELEVISION and the TELECOMMANDE_ rows each carry their own.
	 */
	AUDIOVIDEO_UNIVERSEL(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	AZIMUT_SOLAIRE(R.drawable.icon_sun_azimuth_off, R.drawable.icon_sun_azimuth_on, R.drawable.icon_sun_azimuth_off, R.drawable.icon_sun_azimuth_off),
	/**
	 * The resting icon is a third drawable, distinct from both state icons, and in between falls
	 * back to it; DETECTEUR_DE_NEIGE does the same.
	 */
	BRIS_DE_GLACE(R.drawable.icon_detecteurbrisdevitre, R.drawable.icon_bris_de_vitre_on, R.drawable.icon_bris_de_vitre_off, R.drawable.icon_detecteurbrisdevitre),
	CENTRALE_ALARM_KNX(R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
	/**
	 * Lamp set: off/closed, in-between and resting all show icon_lampe, and only on/opened
	 * differs. Several types that are not lights reuse it, such as CLIMATISATION, EIS,
	 * THERMOSTAT_VIRTUEL and UNIVERSAL_CONTROL.
	 */
	CENTRALE_ALARM_MYHOME(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	CENTRALE_NETATMO(R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo),
	/**
	 * Thermostat set: icon_thermostat at rest and in between, with thermometer drawables for on
	 * and off. THERMOMETRE and each THERMOSTAT_ row except THERMOSTAT_VIRTUEL repeat it.
	 */
	CENTRALE_THERMOREGULATION(R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off, R.drawable.icon_thermostat),
	/**
	 * The resting slot takes the on drawable, unlike most rows where rest matches off; HYGROSTAT
	 * does the same.
	 */
	CHAUDIERE(R.drawable.icon_chaudiere_on, R.drawable.icon_chaudiere_on, R.drawable.icon_chaudiere_off, R.drawable.icon_chaudiere_off),
	CHUTE(R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur, R.drawable.icon_detecteur),
	CLIMATISATION(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	/**
	 * Meter rows use the off drawable at rest and in between. ENERGIE_ELECTRIQUE,
	 * FREQUENCE_ELECTRIQUE, INTENSITE, TELEINFO and TENSION share these exact ids.
	 */
	COMPTEUR_ELECTRIQUE(R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_off),
	CONSOMMATION_DE_CARBURANT(R.drawable.icon_compteur_fuel_off, R.drawable.icon_compteur_fuel_on, R.drawable.icon_compteur_fuel_off, R.drawable.icon_compteur_fuel_off),
	CONSOMMATION_DE_GAZ(R.drawable.icon_compteur_gaz_off, R.drawable.icon_compteur_gaz_on, R.drawable.icon_compteur_gaz_off, R.drawable.icon_compteur_gaz_off),
	CONSOMMATION_DE_LIQUIDE(R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_off),
	/**
	 * Water consumption reuses the liquid meter drawables of the row above, and so does
	 * HUMIDITE_DU_SOL.
	 */
	CONSOMMATION_D_EAU(R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_off),
	/**
	 * The icon_flow_volume set is shared by many measured quantities. Among them are air density,
	 * enthalpy, air humidity, pressure, O3, particles, radon and VOC, plus the universal sensor,
	 * water treatment and ventilation rows.
	 */
	CONSUMPTION_UNIVERSEL(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	/**
	 * This row pairs a plain resting drawable with separate on and off drawables, and in between
	 * shows off. DESHUMIDIFICATEUR, ELECTROLYSEUR, ELECTROVANNE, FILTRATION_PISCINE, RADIATEUR,
	 * REGULATEUR_PH and PORTAIL_ELECTRIQUE follow the same shape.
	 */
	CONTRE_COURANT(R.drawable.icon_nagecontrecourant, R.drawable.icon_nagecontrecourant_on, R.drawable.icon_nagecontrecourant_off, R.drawable.icon_nagecontrecourant_off),
	CUMULUS(R.drawable.cumulus_off, R.drawable.cumulus_on, R.drawable.cumulus_off, R.drawable.cumulus_off),
	/**
	 * DATE, HEURE and STATION_D_HORLOGE show the same calendar drawable in every slot.
	 */
	DATE(R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges),
	DENSITE_DE_L_AIR(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	DESHUMIDIFICATEUR(R.drawable.icon_deshumidificateur, R.drawable.icon_deshumidificateur_on, R.drawable.icon_deshumidificateur_off, R.drawable.icon_deshumidificateur_off),
	DETECTEUR_DE_NEIGE(R.drawable.icon_detecteurneige, R.drawable.icon_detecteurneige_on, R.drawable.icon_detecteurneige_off, R.drawable.icon_detecteurneige),
	DETECTEUR_DE_PLUIE(R.drawable.icon_detecteurpluie, R.drawable.icon_detecteurpluie_on, R.drawable.icon_detecteurpluie, R.drawable.icon_detecteurpluie),
	/**
	 * Detector set: rest, off and in-between share icon_detecteur, and on shows icon_detecteur_on.
	 * APPEL_D_URGENCE, CHUTE, DETECTOR_UNIVERSEL, IRRADIANCE_SOLAIRE and POIGNEE_DE_FENETRE use it
	 * too.
	 */
	DETECTEUR_DE_VIBRATION(R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur, R.drawable.icon_detecteur),
	DETECTOR_UNIVERSEL(R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur, R.drawable.icon_detecteur),
	DUNEHD(R.drawable.icon_dunehd, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	ECLAIRAGE(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	/**
	 * Only on/opened differs, and it takes the up drawable.
	 */
	ECRAN_DE_CINEMA(R.drawable.icon_cinema, R.drawable.icon_cinema_up, R.drawable.icon_cinema, R.drawable.icon_cinema),
	EIS(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	ELECTROLYSEUR(R.drawable.icon_electrolyseur, R.drawable.icon_electrolyseur_on, R.drawable.icon_electrolyseur_off, R.drawable.icon_electrolyseur_off),
	ELECTROVANNE(R.drawable.icon_electrovanne, R.drawable.icon_electrovanne_on, R.drawable.icon_electrovanne_off, R.drawable.icon_electrovanne_off),
	ELEVATION_DU_SOLEIL(R.drawable.icon_sun_azimuth_off, R.drawable.icon_sun_azimuth_on, R.drawable.icon_sun_azimuth_off, R.drawable.icon_sun_azimuth_off),
	ENERGIE_ELECTRIQUE(R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_off),
	ENTHALPIE(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	FERMETURE(R.drawable.icon_detecteur_fermeture_off, R.drawable.icon_detecteur_fermeture_on, R.drawable.icon_detecteur_fermeture_off, R.drawable.icon_detecteur_fermeture_off),
	FILTRATION_PISCINE(R.drawable.icon_filtrepiscine, R.drawable.icon_filtrepiscine_on, R.drawable.icon_filtrepiscine_off, R.drawable.icon_filtrepiscine_off),
	/**
	 * FLAG shares the water-leak drawables with every FUITE_ row except FUITE_DE_GAZ, which has
	 * its own gas set.
	 */
	FLAG(R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_off),
	FOND_DE_PORTE(R.drawable.icon_detecteur_fond_de_porte_off, R.drawable.icon_detecteur_fond_de_porte_on, R.drawable.icon_detecteur_fond_de_porte_off, R.drawable.icon_detecteur_fond_de_porte_off),
	FREQUENCE_ELECTRIQUE(R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_off),
	FUITE_DE_CARBURANT(R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_off),
	FUITE_DE_GAZ(R.drawable.icon_detecteurgaz_off, R.drawable.icon_detecteurgaz_on, R.drawable.icon_detecteurgaz_off, R.drawable.icon_detecteurgaz_off),
	FUITE_DE_LIQUIDE(R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_off),
	FUITE_D_EAU(R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_on, R.drawable.icon_detecteurfuiteeau_off, R.drawable.icon_detecteurfuiteeau_off),
	FUMEE_FEU(R.drawable.icon_detecteurfumee_off, R.drawable.icon_detecteurfumee_on, R.drawable.icon_detecteurfumee_off, R.drawable.icon_detecteurfumee_off),
	/**
	 * A single drawable in all slots, as for MOBILE_SCHEME, SCENE_SCENARIO and TYWATT, so state
	 * never shows in the icon.
	 */
	GESTIONNAIRE_ENERGIE(R.drawable.icon_stats, R.drawable.icon_stats, R.drawable.icon_stats, R.drawable.icon_stats),
	HEURE(R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges),
	HOME_COACH_NETATMO(R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo),
	HUMIDITE_DE_L_AIR(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	HUMIDITE_DU_SOL(R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_on, R.drawable.icon_compteur_liquide_off, R.drawable.icon_compteur_liquide_off),
	HYGROSTAT(R.drawable.icon_hygrostat_icon_on, R.drawable.icon_hygrostat_icon_on, R.drawable.icon_hygrostat_icon_off, R.drawable.icon_hygrostat_icon_off),
	INTENSITE(R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_off),
	IRRADIANCE_SOLAIRE(R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur, R.drawable.icon_detecteur),
	LECTEUR_DVD(R.drawable.icon_dvd, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	/**
	 * The in-between slot reuses the on drawable, not the off one.
	 */
	LED_RVB(R.drawable.icon_led, R.drawable.icon_led_on, R.drawable.icon_led_off, R.drawable.icon_led_on),
	LIGHTING_UNIVERSEL(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	LUMINOSITE(R.drawable.icon_brightness_off, R.drawable.icon_brightness_on, R.drawable.icon_brightness_off, R.drawable.icon_brightness_off),
	MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	MOBILE_SCHEME(R.drawable.icon_urlscheme, R.drawable.icon_urlscheme, R.drawable.icon_urlscheme, R.drawable.icon_urlscheme),
	MODULE_NETATMO(R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo, R.drawable.icon_list_netatmo),
	/**
	 * Cover rows use up for on/opened, down for off/closed and a separate intermediate drawable.
	 * Here rest matches down. VOLET_ROULANT, STORE, STORE_BANNE and RIDEAU_VERTICAL rest on the
	 * intermediate drawable, and VOLET_BATTANT rests on closed. PORTE_DE_GARAGE, VELUX and
	 * VOLET_DE_PISCINE each rest on a drawable of their own.
	 */
	MOTOR_UNIVERSEL(R.drawable.icon_voletroulant_down, R.drawable.icon_voletroulant_up, R.drawable.icon_voletroulant_down, R.drawable.icon_voletroulant_intermediate),
	MOUVEMENT(R.drawable.icon_detecteurmouvement_off, R.drawable.icon_detecteurmouvement_on, R.drawable.icon_detecteurmouvement_off, R.drawable.icon_detecteurmouvement_off),
	MULTIROOM(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	/**
	 * The plain drawable serves rest, off and in between, and only on uses the _on variant;
	 * NIVEAU_DE_BRUIT is built the same way.
	 */
	NIVEAU_CO2(R.drawable.icon_co2_level, R.drawable.icon_co2_level_on, R.drawable.icon_co2_level, R.drawable.icon_co2_level),
	NIVEAU_DE_BRUIT(R.drawable.icon_noise_level, R.drawable.icon_noise_level_on, R.drawable.icon_noise_level, R.drawable.icon_noise_level),
	NIVEAU_DE_CHLORE(R.drawable.icon_chlorine_level_off, R.drawable.icon_chlorine_level_on, R.drawable.icon_chlorine_level_off, R.drawable.icon_chlorine_level_off),
	NIVEAU_DE_REMPLISSAGE(R.drawable.icon_filling_level_off, R.drawable.icon_filling_level_on, R.drawable.icon_filling_level_off, R.drawable.icon_filling_level_off),
	NIVEAU_PH(R.drawable.icon_ph_level_off, R.drawable.icon_ph_level_on, R.drawable.icon_ph_level_off, R.drawable.icon_ph_level_off),
	O3(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	OUVERTURE(R.drawable.icon_detecteur_ouverture_off, R.drawable.icon_detecteur_ouverture_on, R.drawable.icon_detecteur_ouverture_off, R.drawable.icon_detecteur_ouverture_off),
	PARTICLE(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	PHILIPS_HUE(R.drawable.philips_hue_off, R.drawable.philips_hue_on, R.drawable.philips_hue_off, R.drawable.philips_hue_off),
	PLANCHER_CHAUFFANT(R.drawable.plancher_chauffant_off, R.drawable.plancher_chauffant_on, R.drawable.plancher_chauffant_off, R.drawable.plancher_chauffant_off),
	PLEX(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	POIGNEE_DE_FENETRE(R.drawable.icon_detecteur, R.drawable.icon_detecteur_on, R.drawable.icon_detecteur, R.drawable.icon_detecteur),
	POPCORN(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	PORTAIL_ELECTRIQUE(R.drawable.icon_portail, R.drawable.icon_portail_on, R.drawable.icon_portail_off, R.drawable.icon_portail_off),
	PORTE_DE_GARAGE(R.drawable.icon_garage, R.drawable.icon_garage_up, R.drawable.icon_garage_down, R.drawable.icon_garage_intermediate),
	PORTE_ELECTRIQUE(R.drawable.icon_porte, R.drawable.icon_porte_on, R.drawable.icon_porte_off, R.drawable.icon_porte_off),
	PRECIPITATIONS(R.drawable.icon_detecteurpluie, R.drawable.icon_detecteurpluie_on, R.drawable.icon_detecteurpluie, R.drawable.icon_detecteurpluie),
	PRESENCE(R.drawable.icon_detecteurpresence_off, R.drawable.icon_detecteurpresence_on, R.drawable.icon_detecteurpresence_off, R.drawable.icon_detecteurpresence_off),
	PRESSION_ATMOSPHERIQUE(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	/**
	 * The same drawable is shown at rest and when on, and the off drawable when off or in between.
	 */
	PRISES_ELECTRIQUES(R.drawable.icon_prises, R.drawable.icon_prises, R.drawable.icon_prises_off, R.drawable.icon_prises_off),
	PROTECTION_UNIVERSEL(R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
	RADIATEUR(R.drawable.icon_radiateur, R.drawable.icon_radiateur_on, R.drawable.icon_radiateur_off, R.drawable.icon_radiateur_off),
	RADON(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	RECEIVER(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	REGULATEUR_PH(R.drawable.icon_regulateurph, R.drawable.icon_regulateurph_on, R.drawable.icon_regulateurph_off, R.drawable.icon_regulateurph_off),
	REMOTE_UNIVERSEL(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	/**
	 * In between shows the opened drawable, as this row has no intermediate drawable.
	 */
	RIDEAU_HORIZONTAL(R.drawable.icon_rideaux, R.drawable.icon_rideaux_opened, R.drawable.icon_rideaux_closed, R.drawable.icon_rideaux_opened),
	RIDEAU_VERTICAL(R.drawable.icon_storebateau_intermediate, R.drawable.icon_storebateau_up, R.drawable.icon_storebateau_down, R.drawable.icon_storebateau_intermediate),
	SATELLITE(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	SCENE_SCENARIO(R.drawable.icon_scenes, R.drawable.icon_scenes, R.drawable.icon_scenes, R.drawable.icon_scenes),
	SECHE_SERVIETTE(R.drawable.icon_secheserviettes, R.drawable.icon_secheserviettes_on, R.drawable.icon_secheserviettes_off, R.drawable.icon_secheserviettes_off),
	SENSOR_UNIVERSEL(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	/**
	 * For locks the on/opened slot holds the unlocked drawable and off/closed holds the locked
	 * one.
	 */
	SERRURE_CONNECTEE(R.drawable.icon_serrure_connectee_deft, R.drawable.icon_serrure_connectee_unlocked, R.drawable.icon_serrure_connectee_locked, R.drawable.icon_serrure_connectee_deft),
	/**
	 * Slots are filled by position, not by drawable name. The drawable named _deft sits in the
	 * on/opened slot, and the _warn one is used both at rest and in between.
	 */
	SIMONS_VOSS(R.drawable.icon_simon_voss_warn, R.drawable.icon_simon_voss_deft, R.drawable.icon_simon_voss_locked, R.drawable.icon_simon_voss_warn),
	SMART_TV(R.drawable.icon_tv, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	SONOS(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	STATION_D_HORLOGE(R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges, R.drawable.icon_calendrier_horloges),
	STORE(R.drawable.icon_storevenitien_intermediate, R.drawable.icon_storevenitien_up, R.drawable.icon_storevenitien_down, R.drawable.icon_storevenitien_intermediate),
	STORE_BANNE(R.drawable.icon_storebanne_intermediate, R.drawable.icon_storebanne_up, R.drawable.icon_storebanne_down, R.drawable.icon_storebanne_intermediate),
	SWITCH(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	TELECOMMANDE_1BYTE(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_2BYTE(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_DIM_UPDOWN(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_POUSSOIR(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_POUSSOIR_OFF(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_POUSSOIR_ON(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_POUSSOIR_TOGGLE(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_PULSE(R.drawable.icon_telecommande, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELECOMMANDE_UNIVERSELLE(R.drawable.icon_teleco, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TELEINFO(R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_off),
	TELEVISION(R.drawable.icon_tv, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TENSION(R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_on, R.drawable.icon_compteur_elec_off, R.drawable.icon_compteur_elec_off),
	THERMOMETRE(R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off, R.drawable.icon_thermostat),
	THERMOSTAT_D_AMBIANCE(R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off, R.drawable.icon_thermostat),
	THERMOSTAT_SYNCO(R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off, R.drawable.icon_thermostat),
	THERMOSTAT_UNIVERSEL(R.drawable.icon_thermostat, R.drawable.icon_thermometre_on, R.drawable.icon_thermometre_off, R.drawable.icon_thermostat),
	THERMOSTAT_VIRTUEL(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	TRAITEMENT_EAU_UNIVERSEL(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	TUNER(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	TYWATT(R.drawable.icon_capteur, R.drawable.icon_capteur, R.drawable.icon_capteur, R.drawable.icon_capteur),
	UNIVERSAL_CONTROL(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	/**
	 * Reuses exactly the radiator drawables of RADIATEUR.
	 */
	VANNE_KIEBACK_N_PETER(R.drawable.icon_radiateur, R.drawable.icon_radiateur_on, R.drawable.icon_radiateur_off, R.drawable.icon_radiateur_off),
	VARIATEUR_1_10V(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	VARIATEUR_230V(R.drawable.icon_lampe, R.drawable.icon_lampe_on, R.drawable.icon_lampe, R.drawable.icon_lampe),
	VARUNA(R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna, R.drawable.icon_varuna),
	VELUX(R.drawable.icon_velux, R.drawable.icon_velux_opened, R.drawable.icon_velux_closed, R.drawable.icon_velux_intermediate),
	VENTILATION_UNIVERSEL(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	VIDEO_PROJ(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux),
	/**
	 * Both ventilation rows share the on and off drawables, and show icon_vmc at rest and in
	 * between.
	 */
	VMC(R.drawable.icon_vmc, R.drawable.icon_ventilations_on, R.drawable.icon_ventilations_off, R.drawable.icon_vmc),
	VMC_HELIOS(R.drawable.icon_vmc, R.drawable.icon_ventilations_on, R.drawable.icon_ventilations_off, R.drawable.icon_vmc),
	VOC(R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_on, R.drawable.icon_flow_volume_off, R.drawable.icon_flow_volume_off),
	VOLET_BATTANT(R.drawable.icon_voletbattant_closed, R.drawable.icon_voletbattant_opened, R.drawable.icon_voletbattant_closed, R.drawable.icon_voletbattant_intermediate),
	VOLET_DE_PISCINE(R.drawable.icon_voletbassin, R.drawable.icon_voletbassin_up, R.drawable.icon_voletbassin_down, R.drawable.icon_voletbassin_intermediate),
	/**
	 * Rest holds the intermediate drawable, so a shutter at rest looks the same as one part-way.
	 */
	VOLET_ROULANT(R.drawable.icon_voletroulant_intermediate, R.drawable.icon_voletroulant_up, R.drawable.icon_voletroulant_down, R.drawable.icon_voletroulant_intermediate),
	XBMC(R.drawable.icon_aux, R.drawable.icon_aux, R.drawable.icon_telecommande, R.drawable.icon_aux);

	/**
	 * Drawable resource ids from the generated R class, set once per constant and never changed.
	 */
	private final int resIdDeft;
	private final int resIdOnOpened;
	private final int resIdOffClosed;
	private final int resIdIntermediate;

	/**
	 * Arguments come in slot order: resting, on/opened, off/closed, in between. All are plain
	 * ints, so swapping two in a row still compiles and only shows the wrong icon at run time.
	 */
	private DeviceTypeDisplayEnum(int resIdDeft, int resIdOnOpened, int resIdOffClosed, int resIdIntermediate) {
		this.resIdDeft = resIdDeft;
		this.resIdOnOpened = resIdOnOpened;
		this.resIdOffClosed = resIdOffClosed;
		this.resIdIntermediate = resIdIntermediate;
	}

	/**
	 * The constant of the same name as type, or null for a null type.
	 */
	public static DeviceTypeDisplayEnum getEnumFromDeviceTypeEnum(DeviceTypeEnum type) {
		// valueOf needs an exact name match. If a DeviceTypeEnum constant has no row of the same
		// name here, this throws IllegalArgumentException, so each new device type needs a row
		// added.
		return type == null ? null : valueOf(type.name());
	}

	/**
	 * The getters return the stored ids as they are, with no fallback from one slot to another.
	 * That is why every row fills all four slots, repeating drawables where a state has none.
	 */
	public int getResIdDeft() {
		return resIdDeft;
	}

	public int getResIdOnOpened() {
		return resIdOnOpened;
	}

	public int getResIdOffClosed() {
		return resIdOffClosed;
	}

	public int getResIdIntermediate() {
		return resIdIntermediate;
	}
}
