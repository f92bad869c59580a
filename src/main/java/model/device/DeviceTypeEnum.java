/*
 * Ties each device type the box can name to the category it usually falls in, and builds the text
 * the app stores and matches for that type. That text comes only from the constant's name, so
 * renaming a constant changes what it matches, and a box type that no longer matches maps to null.
 * Because Java names can hold no '-', turning '_' into '-' can never give two constants the same
 * text. One method singles out the single type the app leaves out.
 */
package model.device;

/**
 * Device type as the box names it (device_clsid). toString() is the box identifier: "CLSID-DEVC-TYPE-"
 * followed by the name with '_' turned into '-'. The app stores that text (demo tables, widgets,
 * favourites) and maps it back with getEnumFromString, so each constant's text must stay distinct.
 * A type the box sends that is not listed here maps to null, and the device is left out.
 */
public enum DeviceTypeEnum {
	// LIGHTING
	ECLAIRAGE(DeviceCategoryEnum.LIGHTING),
	/**
	 * LED_RVB prints as "CLSID-DEVC-TYPE-LED-RVB": each underscore becomes a hyphen and the
	 * letters keep their case.
	 */
	LED_RVB(DeviceCategoryEnum.LIGHTING),
	LIGHTING_UNIVERSEL(DeviceCategoryEnum.LIGHTING),
	PHILIPS_HUE(DeviceCategoryEnum.LIGHTING),
	PRISES_ELECTRIQUES(DeviceCategoryEnum.LIGHTING),
	SWITCH(DeviceCategoryEnum.LIGHTING),
	/**
	 * Digits pass through unchanged, so VARIATEUR_1_10V gives "CLSID-DEVC-TYPE-VARIATEUR-1-10V".
	 */
	VARIATEUR_1_10V(DeviceCategoryEnum.LIGHTING),
	VARIATEUR_230V(DeviceCategoryEnum.LIGHTING),
	// MOTOR
	CONTRE_COURANT(DeviceCategoryEnum.MOTOR),
	ECRAN_DE_CINEMA(DeviceCategoryEnum.MOTOR),
	ELECTROVANNE(DeviceCategoryEnum.MOTOR),
	MOTOR_UNIVERSEL(DeviceCategoryEnum.MOTOR),
	PORTAIL_ELECTRIQUE(DeviceCategoryEnum.MOTOR),
	PORTE_DE_GARAGE(DeviceCategoryEnum.MOTOR),
	PORTE_ELECTRIQUE(DeviceCategoryEnum.MOTOR),
	RIDEAU_HORIZONTAL(DeviceCategoryEnum.MOTOR),
	RIDEAU_VERTICAL(DeviceCategoryEnum.MOTOR),
	STORE(DeviceCategoryEnum.MOTOR),
	STORE_BANNE(DeviceCategoryEnum.MOTOR),
	VELUX(DeviceCategoryEnum.MOTOR),
	VOLET_BATTANT(DeviceCategoryEnum.MOTOR),
	VOLET_DE_PISCINE(DeviceCategoryEnum.MOTOR),
	VOLET_ROULANT(DeviceCategoryEnum.MOTOR),
	// HEATING_COOLING
	CENTRALE_THERMOREGULATION(DeviceCategoryEnum.HEATING_COOLING),
	CHAUDIERE(DeviceCategoryEnum.HEATING_COOLING),
	CLIMATISATION(DeviceCategoryEnum.HEATING_COOLING),
	CUMULUS(DeviceCategoryEnum.HEATING_COOLING),
	PLANCHER_CHAUFFANT(DeviceCategoryEnum.HEATING_COOLING),
	RADIATEUR(DeviceCategoryEnum.HEATING_COOLING),
	SECHE_SERVIETTE(DeviceCategoryEnum.HEATING_COOLING),
	THERMOSTAT_D_AMBIANCE(DeviceCategoryEnum.HEATING_COOLING),
	THERMOSTAT_SYNCO(DeviceCategoryEnum.HEATING_COOLING),
	THERMOSTAT_UNIVERSEL(DeviceCategoryEnum.HEATING_COOLING),
	THERMOSTAT_VIRTUEL(DeviceCategoryEnum.HEATING_COOLING),
	/**
	 * VANNE_KIEBACK_N_PETER gives "CLSID-DEVC-TYPE-VANNE-KIEBACK-N-PETER"; the single-letter part
	 * stays a separate segment between hyphens.
	 */
	VANNE_KIEBACK_N_PETER(DeviceCategoryEnum.HEATING_COOLING),
	// AIR_TREATMENT
	DESHUMIDIFICATEUR(DeviceCategoryEnum.AIR_TREATMENT),
	HYGROSTAT(DeviceCategoryEnum.AIR_TREATMENT),
	VENTILATION_UNIVERSEL(DeviceCategoryEnum.AIR_TREATMENT),
	VMC(DeviceCategoryEnum.AIR_TREATMENT),
	VMC_HELIOS(DeviceCategoryEnum.AIR_TREATMENT),
	// WATER_TREATMENT
	ELECTROLYSEUR(DeviceCategoryEnum.WATER_TREATMENT),
	FILTRATION_PISCINE(DeviceCategoryEnum.WATER_TREATMENT),
	REGULATEUR_PH(DeviceCategoryEnum.WATER_TREATMENT),
	TRAITEMENT_EAU_UNIVERSEL(DeviceCategoryEnum.WATER_TREATMENT),
	// DETECTOR
	APPEL_D_URGENCE(DeviceCategoryEnum.DETECTOR),
	BRIS_DE_GLACE(DeviceCategoryEnum.DETECTOR),
	CHUTE(DeviceCategoryEnum.DETECTOR),
	DETECTEUR_DE_NEIGE(DeviceCategoryEnum.DETECTOR),
	DETECTEUR_DE_PLUIE(DeviceCategoryEnum.DETECTOR),
	DETECTEUR_DE_VIBRATION(DeviceCategoryEnum.DETECTOR),
	DETECTOR_UNIVERSEL(DeviceCategoryEnum.DETECTOR),
	FERMETURE(DeviceCategoryEnum.DETECTOR),
	FLAG(DeviceCategoryEnum.DETECTOR),
	FOND_DE_PORTE(DeviceCategoryEnum.DETECTOR),
	FUITE_DE_CARBURANT(DeviceCategoryEnum.DETECTOR),
	FUITE_DE_GAZ(DeviceCategoryEnum.DETECTOR),
	FUITE_DE_LIQUIDE(DeviceCategoryEnum.DETECTOR),
	/**
	 * FUITE_D_EAU gives "CLSID-DEVC-TYPE-FUITE-D-EAU", so the box must send that exact text for a
	 * match.
	 */
	FUITE_D_EAU(DeviceCategoryEnum.DETECTOR),
	FUMEE_FEU(DeviceCategoryEnum.DETECTOR),
	MOUVEMENT(DeviceCategoryEnum.DETECTOR),
	OUVERTURE(DeviceCategoryEnum.DETECTOR),
	POIGNEE_DE_FENETRE(DeviceCategoryEnum.DETECTOR),
	PRESENCE(DeviceCategoryEnum.DETECTOR),
	// SENSOR
	ANEMOMETRE(DeviceCategoryEnum.SENSOR),
	AZIMUT_SOLAIRE(DeviceCategoryEnum.SENSOR),
	CENTRALE_NETATMO(DeviceCategoryEnum.SENSOR),
	COMPTEUR_ELECTRIQUE(DeviceCategoryEnum.SENSOR),
	CONSOMMATION_DE_CARBURANT(DeviceCategoryEnum.SENSOR),
	CONSOMMATION_DE_GAZ(DeviceCategoryEnum.SENSOR),
	CONSOMMATION_DE_LIQUIDE(DeviceCategoryEnum.SENSOR),
	CONSOMMATION_D_EAU(DeviceCategoryEnum.SENSOR),
	CONSUMPTION_UNIVERSEL(DeviceCategoryEnum.SENSOR),
	DENSITE_DE_L_AIR(DeviceCategoryEnum.SENSOR),
	EIS(DeviceCategoryEnum.SENSOR),
	ELEVATION_DU_SOLEIL(DeviceCategoryEnum.SENSOR),
	ENERGIE_ELECTRIQUE(DeviceCategoryEnum.SENSOR),
	ENTHALPIE(DeviceCategoryEnum.SENSOR),
	FREQUENCE_ELECTRIQUE(DeviceCategoryEnum.SENSOR),
	GESTIONNAIRE_ENERGIE(DeviceCategoryEnum.SENSOR),
	HOME_COACH_NETATMO(DeviceCategoryEnum.SENSOR),
	HUMIDITE_DE_L_AIR(DeviceCategoryEnum.SENSOR),
	HUMIDITE_DU_SOL(DeviceCategoryEnum.SENSOR),
	INTENSITE(DeviceCategoryEnum.SENSOR),
	IRRADIANCE_SOLAIRE(DeviceCategoryEnum.SENSOR),
	LUMINOSITE(DeviceCategoryEnum.SENSOR),
	/**
	 * Long names are not shortened: this one prints as
	 * "CLSID-DEVC-TYPE-MESURER-ET-AJUSTER-LE-VOLUME-DU-DEBIT".
	 */
	MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT(DeviceCategoryEnum.SENSOR),
	MODULE_NETATMO(DeviceCategoryEnum.SENSOR),
	NIVEAU_CO2(DeviceCategoryEnum.SENSOR),
	NIVEAU_DE_BRUIT(DeviceCategoryEnum.SENSOR),
	NIVEAU_DE_CHLORE(DeviceCategoryEnum.SENSOR),
	NIVEAU_DE_REMPLISSAGE(DeviceCategoryEnum.SENSOR),
	NIVEAU_PH(DeviceCategoryEnum.SENSOR),
	/**
	 * A name with no underscore keeps its letters as they are: "CLSID-DEVC-TYPE-O3".
	 */
	O3(DeviceCategoryEnum.SENSOR),
	PARTICLE(DeviceCategoryEnum.SENSOR),
	PRECIPITATIONS(DeviceCategoryEnum.SENSOR),
	PRESSION_ATMOSPHERIQUE(DeviceCategoryEnum.SENSOR),
	RADON(DeviceCategoryEnum.SENSOR),
	SENSOR_UNIVERSEL(DeviceCategoryEnum.SENSOR),
	TELEINFO(DeviceCategoryEnum.SENSOR),
	TENSION(DeviceCategoryEnum.SENSOR),
	THERMOMETRE(DeviceCategoryEnum.SENSOR),
	TYWATT(DeviceCategoryEnum.SENSOR),
	VOC(DeviceCategoryEnum.SENSOR),
	// CALENDARnCLOCK
	DATE(DeviceCategoryEnum.CALENDARnCLOCK),
	HEURE(DeviceCategoryEnum.CALENDARnCLOCK),
	STATION_D_HORLOGE(DeviceCategoryEnum.CALENDARnCLOCK),
	// PROTECTION
	ALARME_TYXAL_PLUS(DeviceCategoryEnum.PROTECTION),
	CENTRALE_ALARM_KNX(DeviceCategoryEnum.PROTECTION),
	/**
	 * The constant must stay listed even though isSmartAppEnabled returns false for it. Without
	 * it, the box text would map to null instead of to a type the code can recognise and skip.
	 */
	CENTRALE_ALARM_MYHOME(DeviceCategoryEnum.PROTECTION),
	PROTECTION_UNIVERSEL(DeviceCategoryEnum.PROTECTION),
	SERRURE_CONNECTEE(DeviceCategoryEnum.PROTECTION),
	SIMONS_VOSS(DeviceCategoryEnum.PROTECTION),
	// REMOTE_CONTROL
	REMOTE_UNIVERSEL(DeviceCategoryEnum.REMOTE_CONTROL),
	TELECOMMANDE_1BYTE(DeviceCategoryEnum.REMOTE_CONTROL),
	TELECOMMANDE_2BYTE(DeviceCategoryEnum.REMOTE_CONTROL),
	TELECOMMANDE_DIM_UPDOWN(DeviceCategoryEnum.REMOTE_CONTROL),
	TELECOMMANDE_POUSSOIR(DeviceCategoryEnum.REMOTE_CONTROL),
	/**
	 * The push-button types differ only by their last segment ("...-POUSSOIR", "...-POUSSOIR-OFF",
	 * "...-POUSSOIR-ON", "...-POUSSOIR-TOGGLE"), so each one matches exactly one box text.
	 */
	TELECOMMANDE_POUSSOIR_OFF(DeviceCategoryEnum.REMOTE_CONTROL),
	TELECOMMANDE_POUSSOIR_ON(DeviceCategoryEnum.REMOTE_CONTROL),
	TELECOMMANDE_POUSSOIR_TOGGLE(DeviceCategoryEnum.REMOTE_CONTROL),
	TELECOMMANDE_PULSE(DeviceCategoryEnum.REMOTE_CONTROL),
	VARUNA(DeviceCategoryEnum.REMOTE_CONTROL),
	// UNIVERSAL
	TELECOMMANDE_UNIVERSELLE(DeviceCategoryEnum.UNIVERSAL),
	/**
	 * UNIVERSAL_CONTROL sits in the UNIVERSAL category, while the "..._UNIVERSEL" types each sit
	 * in their own category.
	 */
	UNIVERSAL_CONTROL(DeviceCategoryEnum.UNIVERSAL),
	// AUDIOVIDEO
	AUDIOVIDEO_UNIVERSEL(DeviceCategoryEnum.AUDIOVIDEO),
	DUNEHD(DeviceCategoryEnum.AUDIOVIDEO),
	LECTEUR_DVD(DeviceCategoryEnum.AUDIOVIDEO),
	MULTIROOM(DeviceCategoryEnum.AUDIOVIDEO),
	PLEX(DeviceCategoryEnum.AUDIOVIDEO),
	POPCORN(DeviceCategoryEnum.AUDIOVIDEO),
	RECEIVER(DeviceCategoryEnum.AUDIOVIDEO),
	SATELLITE(DeviceCategoryEnum.AUDIOVIDEO),
	SMART_TV(DeviceCategoryEnum.AUDIOVIDEO),
	SONOS(DeviceCategoryEnum.AUDIOVIDEO),
	TELEVISION(DeviceCategoryEnum.AUDIOVIDEO),
	TUNER(DeviceCategoryEnum.AUDIOVIDEO),
	VIDEO_PROJ(DeviceCategoryEnum.AUDIOVIDEO),
	XBMC(DeviceCategoryEnum.AUDIOVIDEO),
	// SCENARIO
	MOBILE_SCHEME(DeviceCategoryEnum.SCENARIO),
	/**
	 * The semicolon ends the constant list; every constant above passes a category to the
	 * constructor below.
	 */
	SCENE_SCENARIO(DeviceCategoryEnum.SCENARIO);

	/**
	 * The category a device of this type belongs to. The box sends each device's category on its
	 * own (category_clsid), which may differ; this is the type's usual one.
	 */
	private final DeviceCategoryEnum deviceCategory;

	/**
	 * Enum constructors run once per constant when the class loads; the field is final, so a
	 * type's category never changes afterwards.
	 */
	private DeviceTypeEnum(DeviceCategoryEnum deviceCategory) {
		this.deviceCategory = deviceCategory;
	}

	/**
	 * Never null, because every constant passes a category constant.
	 */
	public DeviceCategoryEnum getDeviceCategory() {
		return deviceCategory;
	}

	/**
	 * Whether the app handles devices of this type. CENTRALE_ALARM_MYHOME is the one type the
	 * device parsers leave out, so the refresh tasks skip it too.
	 */
	public boolean isSmartAppEnabled() {
		// Enum constants are singletons, so comparing by identity is enough. For example,
		// CENTRALE_ALARM_KNX returns true and CENTRALE_ALARM_MYHOME returns false.
		return this != CENTRALE_ALARM_MYHOME;
	}

	/**
	 * With this override, string concatenation and String.valueOf give the box text rather than
	 * the name. Enum.valueOf still expects the name ("PHILIPS_HUE"), so box text has to be looked
	 * up through getEnumFromString.
	 */
	@Override
	public String toString() {
		// Example: PHILIPS_HUE becomes "CLSID-DEVC-TYPE-PHILIPS-HUE". A new string is built on
		// every call.
		return "CLSID-DEVC-TYPE-" + name().replace('_', '-');
	}
}
