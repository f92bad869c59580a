/*
 * Maps device types to display categories and draws each category's icon into an Android
 * ImageView. Each constant carries a short code string that toString returns. getDefaultCategory
 * turns a DeviceTypeEnum into a category, and one of the two setImageViewContent overloads then
 * picks a drawable for that category. The two-argument overload draws a fixed icon per category.
 * The three-argument overload picks an on/off, open/closed or intermediate variant from an int
 * state.
 */
package com.belritix.smartlib.model.enumerations;

import android.widget.ImageView;

import com.belritix.smartlib.R;

import model.device.DeviceTypeEnum;

/**
 * The code after each constant is a short string grouped by its first character after '#'. The
 * groups are declared in the order 1, 2, 3, 5, 4, 6, not in code order. ordinal() and compareTo
 * follow declaration order, so moving a constant changes both. Enum.valueOf still matches the
 * constant's name, not its code.
 */
public enum DeviceDisplayCategory {
	/**
	 * First block: switchable equipment and locks. The three-argument overload draws most of these
	 * as on when the value is above zero. Portail, porte, Simon Voss and serrure instead test the
	 * value against 1.
	 */
	CATEGORY_RADIATEUR                   ("#1a"),
	CATEGORY_SECHE_SERVIETTE             ("#1b"),
	CATEGORY_CHAUDIERE                   ("#1c"),
	CATEGORY_LAMPE                       ("#1d"),
	CATEGORY_PRISE_ELECTRIQUE            ("#1e"),
	CATEGORY_ELECTROVANNE                ("#1f"),
	CATEGORY_PORTAIL_ELECTRIQUE          ("#1g"),
	CATEGORY_PORTE_ELECTRIQUE            ("#1h"),
	CATEGORY_NAGE_CONTRE_COURANT         ("#1k"),
	CATEGORY_DESHUMIDIFICATEUR           ("#1m"),
	CATEGORY_FILTRE_PISCINE              ("#1n"),
	CATEGORY_ELECTROLYSEUR               ("#1p"),
	CATEGORY_REGULATEUR_PH               ("#1q"),
	CATEGORY_CUMULUS					 ("#1r"),
	CATEGORY_PLANCHER_CHAUFFANT          ("#1s"),
	CATEGORY_SIMON_VOSS                  ("#1t"),
	CATEGORY_SERRURE_CONNECTEE           ("#1u"),
	
	/**
	 * Motorised covers. The three-argument overload reads 0, 1 and any other value as three
	 * distinct positions, except for the cinema screen and the horizontal curtain.
	 */
	CATEGORY_ECRAN_CINEMA                ("#2a"),
	CATEGORY_PORTE_GARAGE                ("#2b"),
	CATEGORY_STORE_BANNE                 ("#2c"),
	CATEGORY_VOLET_PISCINE               ("#2d"),
	CATEGORY_STORE                       ("#2e"),
	CATEGORY_VOLET_ROULANT               ("#2f"),
	CATEGORY_STORE_RIDEAU_H              ("#2h"),
	CATEGORY_STORE_BATEAU_V              ("#2k"),
	CATEGORY_VOLET_BATTANT               ("#2m"),
	CATEGORY_VELUX                       ("#2n"),
	
	/**
	 * Detectors. Each one shows its "on" variant in the three-argument overload when the value is
	 * above zero.
	 */
	CATEGORY_BRIS_GLACE                  ("#3a"),
	CATEGORY_FERMETURE                   ("#3b"),
	CATEGORY_FOND_PORTE                  ("#3c"),
	CATEGORY_FUITE_GAZ                   ("#3d"),
	CATEGORY_FUITE_LIQUIDE               ("#3e"),
	CATEGORY_FUMEE_FEU                   ("#3f"),
	CATEGORY_MOUVEMENT                   ("#3g"),
	CATEGORY_OUVERTURE                   ("#3h"),
	CATEGORY_PRESENCE                    ("#3k"),
	CATEGORY_DETECTEUR_PLUIE         ("#3p"),
	CATEGORY_DETECTEUR_NEIGE         ("#3q"),
	
	/**
	 * Measurement and information categories. Stats, calendar and Netatmo keep one icon whatever
	 * value is passed.
	 */
	CATEGORY_CAPTEUR_ANEMOMETER          ("#5a"),
	CATEGORY_CAPTEUR_BRIGHTNESS          ("#5b"),
	CATEGORY_CAPTEUR_CHLORINE            ("#5c"),
	CATEGORY_CAPTEUR_ELEC                ("#5d"),
	CATEGORY_CAPTEUR_FUEL                ("#5e"),
	CATEGORY_CAPTEUR_GAZ                 ("#5f"),
	CATEGORY_CAPTEUR_LIQUIDE             ("#5g"),
	CATEGORY_CAPTEUR_FILLING             ("#5h"),
	CATEGORY_CAPTEUR_FLOW                ("#5i"),
	CATEGORY_CAPTEUR_HYGROSTAT           ("#5j"),
	CATEGORY_CAPTEUR_PH                  ("#5k"),
	CATEGORY_CAPTEUR_THERMOMETER         ("#5l"),
	CATEGORY_CAPTEUR_AZIMUT              ("#5m"),
	CATEGORY_CALENDAR                    ("#5n"),
	CATEGORY_CAPTEUR_BRUIT               ("#5o"),
	CATEGORY_CAPTEUR_CO2                 ("#5p"),
	CATEGORY_CAPTEUR_NETATMO             ("#5q"),
	CATEGORY_STATS                       ("#5r"),
	
	
	/**
	 * Fallback and special categories. Scene, URL scheme and Varuna draw the same icon in both
	 * overloads.
	 */
	CATEGORY_DETECTEUR_DEFAUT            ("#4a"),
	CATEGORY_CAPTEUR_DEFAUT              ("#4b"),
	CATEGORY_AUX_DEFAUT                  ("#4c"),
	CATEGORY_SCENE                       ("#4d"),
	CATEGORY_LED                         ("#4e"),
	CATEGORY_VARUNA                      ("#4f"),
	CATEGORY_PHILIPSHUE                  ("#4g"),
	CATEGORY_URL_SCHEME                  ("#4d"),
	
	CATEGORY_VMC                         ("#6a");

	/**
	 * Holds the code passed to the constructor. It is final and set once per constant, so the code
	 * cannot change at run time.
	 */
	private final String value;
	
    /**
     * Enum constructors are implicitly private. This one runs once per constant, when the enum
     * class initialises.
     */
    private DeviceDisplayCategory(String text) {
		this.value = text;
	}
	
	/**
	 * Returns the code instead of the constant name. String concatenation, logging and
	 * String.valueOf therefore produce the code, e.g. "#1a" for CATEGORY_RADIATEUR, not
	 * "CATEGORY_RADIATEUR".
	 */
	@Override
	public String toString() {
		return this.value;
	}
	
	
	
	/**
	 * Returns the category a device of the given type is shown with. It has no state and is a pure
	 * lookup: a null type and any type without a case both give CATEGORY_LAMPE. Several unrelated
	 * types share one category, so the mapping cannot be reversed from a category back to a type.
	 */
	public final static DeviceDisplayCategory getDefaultCategory(DeviceTypeEnum dte) {
		// A switch on a null enum would throw NullPointerException, so null is caught first and
		// given the lamp category.
		if (dte == null) return DeviceDisplayCategory.CATEGORY_LAMPE;
		
		// Every case returns directly, so no case falls through to another's result. Types stacked
		// above one return share that result.
		switch(dte) {
		
			// TYWATT gets the generic sensor category. In both overloads that category always
			// draws icon_capteur.
			case TYWATT:
				return CATEGORY_CAPTEUR_DEFAUT;
		
			// Two heating device types share the radiator category and so share its icons.
			case RADIATEUR:
			case VANNE_KIEBACK_N_PETER:
				return DeviceDisplayCategory.CATEGORY_RADIATEUR;
			
			case DESHUMIDIFICATEUR:
				return DeviceDisplayCategory.CATEGORY_DESHUMIDIFICATEUR;
			
			case SECHE_SERVIETTE:
				return DeviceDisplayCategory.CATEGORY_SECHE_SERVIETTE;
			
			case CONTRE_COURANT:
				return DeviceDisplayCategory.CATEGORY_NAGE_CONTRE_COURANT;
			
			case CHAUDIERE:
				return DeviceDisplayCategory.CATEGORY_CHAUDIERE;
			 
			case LED_RVB:
				return DeviceDisplayCategory.CATEGORY_LED;
				
			case PHILIPS_HUE:
				return DeviceDisplayCategory.CATEGORY_PHILIPSHUE;
			
			case PORTAIL_ELECTRIQUE:
				return DeviceDisplayCategory.CATEGORY_PORTAIL_ELECTRIQUE;
			
			case PORTE_ELECTRIQUE:
				return DeviceDisplayCategory.CATEGORY_PORTE_ELECTRIQUE;
				
			case SIMONS_VOSS:
				return CATEGORY_SIMON_VOSS;
			
			case SERRURE_CONNECTEE:
				return CATEGORY_SERRURE_CONNECTEE;
			
			case PORTE_DE_GARAGE:
				return DeviceDisplayCategory.CATEGORY_PORTE_GARAGE;
			
			case STORE_BANNE:
				return DeviceDisplayCategory.CATEGORY_STORE_BANNE;

			case VOLET_DE_PISCINE:
				return DeviceDisplayCategory.CATEGORY_VOLET_PISCINE;
			
			// A universal motor is drawn as a rolling shutter. In the three-argument overload it
			// therefore follows the 0 / 1 / other three-position rule.
			case VOLET_ROULANT:
			case MOTOR_UNIVERSEL:
				return DeviceDisplayCategory.CATEGORY_VOLET_ROULANT;
			
			case STORE:
				return DeviceDisplayCategory.CATEGORY_STORE;
				
			case VOLET_BATTANT:
				return CATEGORY_VOLET_BATTANT;
				
				
			case RIDEAU_VERTICAL:
				return DeviceDisplayCategory.CATEGORY_STORE_BATEAU_V;
			
			case ECRAN_DE_CINEMA:
				return DeviceDisplayCategory.CATEGORY_ECRAN_CINEMA;				
			
			case RIDEAU_HORIZONTAL:
				return DeviceDisplayCategory.CATEGORY_STORE_RIDEAU_H;				
			
			case VELUX:
				return CATEGORY_VELUX;

			case ELECTROVANNE:
				return DeviceDisplayCategory.CATEGORY_ELECTROVANNE;
				
			case PRISES_ELECTRIQUES:
				return DeviceDisplayCategory.CATEGORY_PRISE_ELECTRIQUE;
				
			case CUMULUS:
				return DeviceDisplayCategory.CATEGORY_CUMULUS;
				
			case PLANCHER_CHAUFFANT:
				return DeviceDisplayCategory.CATEGORY_PLANCHER_CHAUFFANT;

			
			// Four alarm-related types all collapse into CATEGORY_VARUNA. Both overloads draw it
			// as icon_varuna regardless of state.
			case ALARME_TYXAL_PLUS:
			case VARUNA:
			case CENTRALE_ALARM_KNX:
			case PROTECTION_UNIVERSEL:
				return DeviceDisplayCategory.CATEGORY_VARUNA;
				
			case DETECTEUR_DE_NEIGE:
				return DeviceDisplayCategory.CATEGORY_DETECTEUR_NEIGE;
			
			case ANEMOMETRE:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_ANEMOMETER;
		
			case LUMINOSITE:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_BRIGHTNESS;
				
			// Atmospheric pressure, the air-quality types below and the enthalpy and air-density
			// types all return CATEGORY_CAPTEUR_FLOW. So does the flow-measurement type further
			// down and four universal types. All of them share the flow/volume icons.
			case PRESSION_ATMOSPHERIQUE:			
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_FLOW;
				
			case HUMIDITE_DE_L_AIR:
			case VOC:
			case O3:
			case PARTICLE:
			case RADON:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_FLOW;
				
			case ENTHALPIE:				
			case DENSITE_DE_L_AIR:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_FLOW;
		
			case NIVEAU_CO2:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_CO2;
			
			case NIVEAU_DE_BRUIT:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_BRUIT;
				
			case NIVEAU_DE_CHLORE:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_CHLORINE;
			
			case NIVEAU_DE_REMPLISSAGE:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_FILLING;
			
			case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_FLOW;
				
				
			// Soil humidity and the two consumption types share the liquid-meter category.
			case HUMIDITE_DU_SOL:
			case CONSOMMATION_DE_LIQUIDE:
			case CONSOMMATION_D_EAU:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_LIQUIDE;
		
			case NIVEAU_PH:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_PH;
				
			// PRECIPITATIONS and DETECTEUR_DE_PLUIE further down both return the rain-detector
			// category, so they cannot be told apart by category.
			case PRECIPITATIONS:
				return DeviceDisplayCategory.CATEGORY_DETECTEUR_PLUIE;

			// Thermostats and the thermoregulation hub are shown as thermometers. In the
			// three-argument overload a reading of 0 or below, e.g. -5, selects the off icon.
			case CENTRALE_THERMOREGULATION:
			case THERMOMETRE:
			case THERMOSTAT_UNIVERSEL:
			case THERMOSTAT_D_AMBIANCE:
			case THERMOSTAT_SYNCO:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_THERMOMETER;
			
			// Solar azimuth and sun elevation share one category and one icon pair.
			case AZIMUT_SOLAIRE:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_AZIMUT;
				
			case ELEVATION_DU_SOLEIL:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_AZIMUT;
			
			case HYGROSTAT:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_HYGROSTAT;
			
			// Electrical meters and readings (energy, current, voltage, frequency, teleinfo) all
			// map to the electricity-meter category.
			case COMPTEUR_ELECTRIQUE:
			case ENERGIE_ELECTRIQUE:
			case INTENSITE:
			case TENSION:
			case FREQUENCE_ELECTRIQUE:
			case TELEINFO:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_ELEC;
				
			case CONSOMMATION_DE_CARBURANT:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_FUEL;
				
			case CONSOMMATION_DE_GAZ:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_GAZ;	
			
			// All three Netatmo types use one category whose icon never changes with state.
			case CENTRALE_NETATMO:
			case MODULE_NETATMO:
			case HOME_COACH_NETATMO:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_NETATMO;	
			
			// The universal water-treatment, consumption, sensor and ventilation types fall back
			// to the flow icon. VENTILATION_UNIVERSEL does not get the VMC category.
			case TRAITEMENT_EAU_UNIVERSEL:
			case CONSUMPTION_UNIVERSEL:
			case SENSOR_UNIVERSEL:
			case VENTILATION_UNIVERSEL:
				return DeviceDisplayCategory.CATEGORY_CAPTEUR_FLOW;
				
			// Both VMC types map to CATEGORY_VMC. The two-argument overload draws it as icon_vmc,
			// and the three-argument one draws ventilation on/off icons.
			case VMC_HELIOS:
			case VMC:
				return DeviceDisplayCategory.CATEGORY_VMC;	
				
			case GESTIONNAIRE_ENERGIE:
				return DeviceDisplayCategory.CATEGORY_STATS;
			
			case FILTRATION_PISCINE:
				return DeviceDisplayCategory.CATEGORY_FILTRE_PISCINE;
			
			case ELECTROLYSEUR:
				return DeviceDisplayCategory.CATEGORY_ELECTROLYSEUR;
			
			case REGULATEUR_PH:
				return DeviceDisplayCategory.CATEGORY_REGULATEUR_PH;
			// Lighting and dimmer types land on the lamp category explicitly. The same result is
			// also the fallback for null and unmapped types.
			case ECLAIRAGE:
			case LIGHTING_UNIVERSEL:
			case VARIATEUR_1_10V:
			case VARIATEUR_230V:
				return DeviceDisplayCategory.CATEGORY_LAMPE;		
				
			case DETECTEUR_DE_PLUIE:
				return DeviceDisplayCategory.CATEGORY_DETECTEUR_PLUIE;

				
			// Remote-control, receiver and audio/video types all map to CATEGORY_AUX_DEFAUT. The
			// three-argument overload shows them as a remote when the value is 0 or below.
			case TELECOMMANDE_DIM_UPDOWN:
			case TELECOMMANDE_1BYTE:
			case TELECOMMANDE_2BYTE:
			case	TELECOMMANDE_UNIVERSELLE:
			case TELECOMMANDE_PULSE:
			case TELECOMMANDE_POUSSOIR:
			case TELECOMMANDE_POUSSOIR_ON:
			case TELECOMMANDE_POUSSOIR_OFF:
			case TELECOMMANDE_POUSSOIR_TOGGLE:
			case	RECEIVER:
			case VIDEO_PROJ:
			case DUNEHD:
			case REMOTE_UNIVERSEL:
			case SONOS:
			case	TELEVISION:
			case	SMART_TV:
			case	LECTEUR_DVD:
			case	XBMC:
			case AUDIOVIDEO_UNIVERSEL:
			case MULTIROOM:
			case PLEX:
				return DeviceDisplayCategory.CATEGORY_AUX_DEFAUT;		
				
			// Clock and date/time types share the calendar category, whose icon never varies.
			case STATION_D_HORLOGE:
			case DATE:
			case HEURE:
				return DeviceDisplayCategory.CATEGORY_CALENDAR;
				
				                     
			// Miscellaneous alert-style types, including solar irradiance, use the generic
			// detector category. It shows icon_detecteur_on when the value is above zero and
			// icon_detecteur otherwise.
			case APPEL_D_URGENCE:
			case POIGNEE_DE_FENETRE:
			case DETECTOR_UNIVERSEL:
			case CHUTE:
			case IRRADIANCE_SOLAIRE:
			case DETECTEUR_DE_VIBRATION:
				return DeviceDisplayCategory.CATEGORY_DETECTEUR_DEFAUT;
			
				
			case BRIS_DE_GLACE:
				return DeviceDisplayCategory.CATEGORY_BRIS_GLACE;
				
			case FERMETURE:
				return DeviceDisplayCategory.CATEGORY_FERMETURE;	
				
			case FOND_DE_PORTE:
				return DeviceDisplayCategory.CATEGORY_FOND_PORTE;
			
			// FLAG is grouped with the fuel, water and liquid leak types under the liquid-leak
			// category.
			case FUITE_DE_CARBURANT:
			case FUITE_D_EAU:
			case FUITE_DE_LIQUIDE:
			case FLAG:
				return DeviceDisplayCategory.CATEGORY_FUITE_LIQUIDE;
			
			case FUITE_DE_GAZ:
				return DeviceDisplayCategory.CATEGORY_FUITE_GAZ;	
				
			case FUMEE_FEU:
				return DeviceDisplayCategory.CATEGORY_FUMEE_FEU;		
				
			case MOUVEMENT:
				return DeviceDisplayCategory.CATEGORY_MOUVEMENT;	
			
			case OUVERTURE:	
				return DeviceDisplayCategory.CATEGORY_OUVERTURE;		
			
			case PRESENCE:
				return DeviceDisplayCategory.CATEGORY_PRESENCE;				
			// Scenes and URL-scheme entries each have a category whose icon ignores the state
			// value.
			case SCENE_SCENARIO:
				return CATEGORY_SCENE;	
			case MOBILE_SCHEME:
				return CATEGORY_URL_SCHEME;
			// Any DeviceTypeEnum value without a case above reaches here. The caller gets the same
			// lamp category as for a null type.
			default:
				return DeviceDisplayCategory.CATEGORY_LAMPE;
		}
		
	}

	
	/**
	 * Sets a fixed, state-free icon for the category. For most switchable equipment and detectors
	 * this is the off variant, and for covers the down/closed variant. A null view or null
	 * category throws NullPointerException, and the switch on a null enum throws before the view
	 * is touched.
	 */
	static public final void setImageViewContent(ImageView view, DeviceDisplayCategory deviceCategory) {
		switch (deviceCategory) {
		
		case CATEGORY_RADIATEUR :
			view.setImageResource(R.drawable.icon_radiateur_off);
			break;
			
		case CATEGORY_SECHE_SERVIETTE :
			view.setImageResource(R.drawable.icon_secheserviettes_off);
			break;
			
		case CATEGORY_CHAUDIERE :
			view.setImageResource(R.drawable.icon_chaudiere_off);
			break;
			
		case CATEGORY_PRISE_ELECTRIQUE :
			view.setImageResource(R.drawable.icon_prises_off);
			break;
			
		case CATEGORY_ELECTROVANNE :
			view.setImageResource(R.drawable.icon_electrovanne_off);
			break;
		case CATEGORY_CUMULUS :
			view.setImageResource(R.drawable.cumulus_off);
			break;
		case CATEGORY_PLANCHER_CHAUFFANT :
			view.setImageResource(R.drawable.plancher_chauffant_off);
			break;
		case CATEGORY_PORTAIL_ELECTRIQUE :
			view.setImageResource(R.drawable.icon_portail_off);
			break;
		case CATEGORY_PORTE_ELECTRIQUE :
			view.setImageResource(R.drawable.icon_porte_off);
			break;
			
		// This overload uses the warn variant for Simon Voss. The three-argument overload never
		// uses it and shows only deft or locked.
		case CATEGORY_SIMON_VOSS:
			view.setImageResource(R.drawable.icon_simon_voss_warn);
			break;
			
		// The neutral deft icon is used here. The three-argument overload shows only locked or
		// unlocked for this category.
		case CATEGORY_SERRURE_CONNECTEE:
			view.setImageResource(R.drawable.icon_serrure_connectee_deft);
			break;
			
		case CATEGORY_NAGE_CONTRE_COURANT :
			view.setImageResource(R.drawable.icon_nagecontrecourant_off);
			break;
		case CATEGORY_DESHUMIDIFICATEUR :
			view.setImageResource(R.drawable.icon_deshumidificateur_off);
			break;
		case CATEGORY_FILTRE_PISCINE :
			view.setImageResource(R.drawable.icon_filtrepiscine_off);
			break;
		case CATEGORY_ELECTROLYSEUR :
			view.setImageResource(R.drawable.icon_electrolyseur_off);
			break;
		case CATEGORY_REGULATEUR_PH :
			view.setImageResource(R.drawable.icon_regulateurph_off);
			break;
		// The lamp has no _off suffix. icon_lampe is also the image the three-argument overload
		// uses for a lamp whose value is 0 or below.
		case CATEGORY_LAMPE :
			view.setImageResource(R.drawable.icon_lampe);
			break;
			
			
		// Covers are drawn in their down/closed position by default. This matches what the
		// three-argument overload shows for value 1.
		case CATEGORY_VOLET_ROULANT :
			view.setImageResource(R.drawable.icon_voletroulant_down);
			break;
			
		// The cinema screen shows the same icon that the three-argument overload uses for any
		// value other than 0.
		case CATEGORY_ECRAN_CINEMA :
			view.setImageResource(R.drawable.icon_cinema);
			break;
	
		case CATEGORY_PORTE_GARAGE :
			view.setImageResource(R.drawable.icon_garage_down);
			break;
			
		case CATEGORY_STORE_BANNE :
			view.setImageResource(R.drawable.icon_storebanne_down);
			break;
			
		case CATEGORY_VOLET_PISCINE :
			view.setImageResource(R.drawable.icon_voletbassin_down);
			break;
			
		case CATEGORY_STORE:
			view.setImageResource(R.drawable.icon_storevenitien_down);
			break;
				
		case CATEGORY_STORE_RIDEAU_H:
			view.setImageResource(R.drawable.icon_rideaux_closed);
			break;
			
		case CATEGORY_STORE_BATEAU_V:
			view.setImageResource(R.drawable.icon_storebateau_down);
			break;
			
		case CATEGORY_VOLET_BATTANT:
			view.setImageResource(R.drawable.icon_voletbattant_closed);
			break;
			
		case CATEGORY_VELUX:
			view.setImageResource(R.drawable.icon_velux);
			break;	
			
		// The glass-break detector uses icon_detecteurbrisdevitre here. The three-argument
		// overload uses a different pair, icon_bris_de_vitre_on/off.
		case CATEGORY_BRIS_GLACE:
			view.setImageResource(R.drawable.icon_detecteurbrisdevitre);
			break;
			
		case CATEGORY_DETECTEUR_NEIGE:
			view.setImageResource(R.drawable.icon_detecteurneige);
			break;
		case CATEGORY_DETECTEUR_PLUIE:				
			view.setImageResource(R.drawable.icon_detecteurpluie);
			break;
			
		case CATEGORY_FERMETURE:
			view.setImageResource(R.drawable.icon_detecteur_fermeture_off);
			break;
			
		case CATEGORY_FOND_PORTE:
			view.setImageResource(R.drawable.icon_detecteur_fond_de_porte_off);
			break;
		
		case CATEGORY_FUITE_GAZ:
			view.setImageResource(R.drawable.icon_detecteurgaz_off);
			break;
			
		case CATEGORY_FUITE_LIQUIDE:
			view.setImageResource(R.drawable.icon_detecteurfuiteeau_off);
			break;
		
		case CATEGORY_FUMEE_FEU:
			view.setImageResource(R.drawable.icon_detecteurfumee_off);
			break;
			
		case CATEGORY_MOUVEMENT:
			view.setImageResource(R.drawable.icon_detecteurmouvement_off);
			break;
			
		case CATEGORY_OUVERTURE:
			view.setImageResource(R.drawable.icon_detecteur_ouverture_off);
			break;
		
		case CATEGORY_PRESENCE:
			view.setImageResource(R.drawable.icon_detecteurpresence_off);
			break;
		
		case CATEGORY_DETECTEUR_DEFAUT :
			view.setImageResource(R.drawable.icon_detecteur);
			break;
		
		
		case CATEGORY_CAPTEUR_DEFAUT :
			view.setImageResource(R.drawable.icon_capteur);
			break;
			
		case CATEGORY_AUX_DEFAUT :
			view.setImageResource(R.drawable.icon_aux);
			break;
			
		case CATEGORY_SCENE :
			view.setImageResource(R.drawable.icon_scenes);
			break;
			
		case CATEGORY_URL_SCHEME :
			view.setImageResource(R.drawable.icon_urlscheme);
			break;
			
		// The LED category is drawn in its on variant here, unlike most switchable categories,
		// which start on off.
		case CATEGORY_LED :
			view.setImageResource(R.drawable.icon_led_on);
			break;
			
		case CATEGORY_PHILIPSHUE :
			view.setImageResource(R.drawable.philips_hue_off);
			break;
		case CATEGORY_CAPTEUR_ANEMOMETER:
			view.setImageResource(R.drawable.icon_anemometre_off);
			break;
			
		case CATEGORY_CAPTEUR_BRIGHTNESS:
			view.setImageResource(R.drawable.icon_brightness_off);
			break;
		
		case CATEGORY_CAPTEUR_CHLORINE:
			view.setImageResource(R.drawable.icon_chlorine_level_off);
			break;
			
		case CATEGORY_CAPTEUR_ELEC:
			view.setImageResource(R.drawable.icon_compteur_elec_off);
			break;
			
		case CATEGORY_CAPTEUR_FUEL:
			view.setImageResource(R.drawable.icon_compteur_fuel_off);
			break;
			
		case CATEGORY_CAPTEUR_GAZ:
			view.setImageResource(R.drawable.icon_compteur_gaz_off);
			break;
		case CATEGORY_CAPTEUR_LIQUIDE:
			view.setImageResource(R.drawable.icon_compteur_liquide_off);
			break;
			
		case CATEGORY_CAPTEUR_FILLING:
			view.setImageResource(R.drawable.icon_filling_level_off);
			break;
		
		case CATEGORY_CAPTEUR_FLOW:		
			view.setImageResource(R.drawable.icon_flow_volume_off);
			break;
			
		case CATEGORY_STATS:		
			view.setImageResource(R.drawable.icon_stats);
			break;
			
		case CATEGORY_CAPTEUR_HYGROSTAT:
			view.setImageResource(R.drawable.icon_hygrostat_icon_off);
			break;
				
		case CATEGORY_CAPTEUR_PH:
			view.setImageResource(R.drawable.icon_ph_level_off);
			break;
		
		// Thermometers show icon_thermostat here. The three-argument overload switches between
		// icon_thermometre_on and icon_thermometre_off instead.
		case CATEGORY_CAPTEUR_THERMOMETER:
			view.setImageResource(R.drawable.icon_thermostat);
			break;
			
		case CATEGORY_CAPTEUR_AZIMUT:
			view.setImageResource(R.drawable.icon_sun_azimuth_off);
			break;
			
		case CATEGORY_CALENDAR:
			view.setImageResource(R.drawable.icon_calendrier_horloges);
			break;
			
		case CATEGORY_CAPTEUR_BRUIT:
			view.setImageResource(R.drawable.icon_noise_level);
			break;
			
		case CATEGORY_CAPTEUR_CO2:
			view.setImageResource(R.drawable.icon_co2_level);
			break;
			
		case CATEGORY_CAPTEUR_NETATMO:
			view.setImageResource(R.drawable.icon_list_netatmo);
			break;
			
		case CATEGORY_VMC:
			view.setImageResource(R.drawable.icon_vmc);
			break;
		
		case CATEGORY_VARUNA:
			view.setImageResource(R.drawable.icon_varuna);
			break;
			
		// With the constants as declared, every one has a case above. This branch only catches a
		// constant without one and draws the lamp icon.
		default:
			view.setImageResource(R.drawable.icon_lampe);
			break;
		}
	}
	
	/**
	 * Sets the icon that matches a state value. On/off categories treat anything above zero as on;
	 * locks and gates compare against 1; covers map 0, 1 and other values to three positions.
	 * Categories with a single icon ignore the value. A null category throws NullPointerException
	 * from the switch.
	 */
	static public final void setImageViewContent(ImageView view, DeviceDisplayCategory deviceCategory, int valueToDisplay) {
		switch (deviceCategory) {
		
		// The on/off rule used by most categories below: e.g. 3 shows the on icon, while 0 and -1
		// both show off.
		case CATEGORY_RADIATEUR :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_radiateur_on);
			} else {
				view.setImageResource(R.drawable.icon_radiateur_off);
			}
			break;
			
		case CATEGORY_SECHE_SERVIETTE :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_secheserviettes_on);
			} else {
				view.setImageResource(R.drawable.icon_secheserviettes_off);
			}
			break;
			
		case CATEGORY_CHAUDIERE :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_chaudiere_on);
			} else {
				view.setImageResource(R.drawable.icon_chaudiere_off);
			}
			break;
			
		// The on image for sockets is icon_prises with no suffix. The off image keeps the _off
		// suffix that the two-argument overload also uses.
		case CATEGORY_PRISE_ELECTRIQUE :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_prises);
			} else {
				view.setImageResource(R.drawable.icon_prises_off);
			}
			break;
			
		case CATEGORY_ELECTROVANNE :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_electrovanne_on);
			} else {
				view.setImageResource(R.drawable.icon_electrovanne_off);
			}
			break;
		
		
		case CATEGORY_CUMULUS :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.cumulus_on);
			} else {
				view.setImageResource(R.drawable.cumulus_off);
			}
			break;
			
		case CATEGORY_PLANCHER_CHAUFFANT :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.plancher_chauffant_on);
			} else {
				view.setImageResource(R.drawable.plancher_chauffant_off);
			}
			break;
		
		// Only the exact value 1 gives the off image. 0, 2 and -1 all show icon_portail_on, so
		// this test is not the same as the > 0 rule above.
		case CATEGORY_PORTAIL_ELECTRIQUE :
			if (valueToDisplay != 1) {
				view.setImageResource(R.drawable.icon_portail_on);
			} else {
				view.setImageResource(R.drawable.icon_portail_off);
			}
			break;
			
		case CATEGORY_PORTE_ELECTRIQUE :
			if (valueToDisplay != 1) {
				view.setImageResource(R.drawable.icon_porte_on);
			} else {
				view.setImageResource(R.drawable.icon_porte_off);
			}
			break;
			
		// A value of 1 shows the locked icon, and any other value, e.g. 0, shows deft.
		case CATEGORY_SIMON_VOSS:
			if (valueToDisplay != 1) {
				view.setImageResource(R.drawable.icon_simon_voss_deft);
			} else {
				view.setImageResource(R.drawable.icon_simon_voss_locked);
			}
			break;
			
		// As with Simon Voss, 1 means locked. Every other value, including negatives, shows
		// unlocked.
		case CATEGORY_SERRURE_CONNECTEE:
			if (valueToDisplay != 1) {
				view.setImageResource(R.drawable.icon_serrure_connectee_unlocked);
			} else {
				view.setImageResource(R.drawable.icon_serrure_connectee_locked);
			}
			break;
			
		case CATEGORY_NAGE_CONTRE_COURANT :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_nagecontrecourant_on);
			} else {
				view.setImageResource(R.drawable.icon_nagecontrecourant_off);
			}
			break;
		case CATEGORY_DESHUMIDIFICATEUR :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_deshumidificateur_on);
			} else {
				view.setImageResource(R.drawable.icon_deshumidificateur_off);
			}
			break;
		case CATEGORY_FILTRE_PISCINE :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_filtrepiscine_on);
			} else {
				view.setImageResource(R.drawable.icon_filtrepiscine_off);
			}
			break;
		case CATEGORY_ELECTROLYSEUR :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_electrolyseur_on);
			} else {
				view.setImageResource(R.drawable.icon_electrolyseur_off);
			}
			break;
		case CATEGORY_REGULATEUR_PH :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_regulateurph_on);
			} else {
				view.setImageResource(R.drawable.icon_regulateurph_off);
			}
			break;
		// The lamp's off state reuses the plain icon_lampe drawable, so it matches the
		// two-argument overload.
		case CATEGORY_LAMPE :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_lampe_on);
			} else {
				view.setImageResource(R.drawable.icon_lampe);
			}
			break;
			
			
		// Three-position rule for covers: 0 gives up, 1 gives down, and any other value, e.g. 50
		// or -1, gives intermediate. Callers must pass exactly 0 or 1 for the end positions.
		case CATEGORY_VOLET_ROULANT :
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_voletroulant_up);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_voletroulant_down);
			} else {
				view.setImageResource(R.drawable.icon_voletroulant_intermediate);
			}
			break;
			
		// The cinema screen has only two images: 0 shows it raised, and every other value,
		// including intermediate ones, shows icon_cinema.
		case CATEGORY_ECRAN_CINEMA :
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_cinema_up);
			} else  {
				view.setImageResource(R.drawable.icon_cinema);
			}
			break;
	
		case CATEGORY_PORTE_GARAGE :
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_garage_up);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_garage_down);
			} else {
				view.setImageResource(R.drawable.icon_garage_intermediate);
			}
			break;
			
		case CATEGORY_STORE_BANNE :
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_storebanne_up);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_storebanne_down);
			} else {
				view.setImageResource(R.drawable.icon_storebanne_intermediate);
			}
			break;
			
		case CATEGORY_VOLET_PISCINE :
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_voletbassin_up);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_voletbassin_down);
			} else {
				view.setImageResource(R.drawable.icon_voletbassin_intermediate);
			}
			break;

		case CATEGORY_STORE:
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_storevenitien_up);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_storevenitien_down);
			} else {
				view.setImageResource(R.drawable.icon_storevenitien_intermediate);
			}
			break;
				
		// There is no intermediate curtain image. A value such as 50 falls into the last branch
		// and shows the opened curtains, the same as 0.
		case CATEGORY_STORE_RIDEAU_H:
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_rideaux_opened);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_rideaux_closed);
			} else {
				view.setImageResource(R.drawable.icon_rideaux_opened);
			}
			break;
			
		case CATEGORY_STORE_BATEAU_V:
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_storebateau_up);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_storebateau_down);
			} else {
				view.setImageResource(R.drawable.icon_storebateau_intermediate);
			}
			break;
			
		// Swing shutters follow the three-position rule, with opened for 0 and closed for 1.
		case CATEGORY_VOLET_BATTANT:
		if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_voletbattant_opened);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_voletbattant_closed);
			} else {
				view.setImageResource(R.drawable.icon_voletbattant_intermediate);
			}
			break;
			
		case CATEGORY_VELUX:
			if(valueToDisplay == 0){
				view.setImageResource(R.drawable.icon_velux_opened);
			} else if (valueToDisplay == 1) {
				view.setImageResource(R.drawable.icon_velux_closed);
			} else {
				view.setImageResource(R.drawable.icon_velux_intermediate);
			}
			break;	
			
		// Detectors from here down use the > 0 rule. A value of 0 or below shows the off variant.
		case CATEGORY_BRIS_GLACE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_bris_de_vitre_on);
			} else {
				view.setImageResource(R.drawable.icon_bris_de_vitre_off);
			}
			break;
			
		case CATEGORY_DETECTEUR_NEIGE:
			if(valueToDisplay > 0){
				view.setImageResource(R.drawable.icon_detecteurneige_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteurneige_off);
			}
			break;
			
		// The rain detector's off state is the unsuffixed icon_detecteurpluie, the same drawable
		// the two-argument overload uses.
		case CATEGORY_DETECTEUR_PLUIE:				
			if(valueToDisplay > 0){
				view.setImageResource(R.drawable.icon_detecteurpluie_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteurpluie);
			}
			break;
			
		case CATEGORY_FERMETURE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteur_fermeture_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteur_fermeture_off);
			}
			break;
			
		case CATEGORY_FOND_PORTE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteur_fond_de_porte_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteur_fond_de_porte_off);
			}
			break;
		
		case CATEGORY_FUITE_GAZ:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteurgaz_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteurgaz_off);
			}
			break;
			
		case CATEGORY_FUITE_LIQUIDE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteurfuiteeau_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteurfuiteeau_off);
			}
			break;
		
		case CATEGORY_FUMEE_FEU:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteurfumee_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteurfumee_off);
			}
			break;
			
		case CATEGORY_MOUVEMENT:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteurmouvement_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteurmouvement_off);
			}
			break;
			
		case CATEGORY_OUVERTURE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteur_ouverture_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteur_ouverture_off);
			}
			break;
					
		case CATEGORY_PRESENCE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteurpresence_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteurpresence_off);
			}
			break;
			
			
		// The generic detector's off state is the plain icon_detecteur. This matches the
		// two-argument overload.
		case CATEGORY_DETECTEUR_DEFAUT :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_detecteur_on);
			} else {
				view.setImageResource(R.drawable.icon_detecteur);
			}
			break;
			
			
			
		// The generic sensor ignores the value and always shows icon_capteur.
		case CATEGORY_CAPTEUR_DEFAUT :
			view.setImageResource(R.drawable.icon_capteur);
			break;
			
		// For the auxiliary category a value above zero shows icon_aux, the icon the two-argument
		// overload always uses. A value of 0 or below shows a remote-control icon instead.
		case CATEGORY_AUX_DEFAUT :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_aux);
			} else {
				view.setImageResource(R.drawable.icon_telecommande);
			}
			break;
			
		// Scenes and URL schemes below ignore the value and show the same icon as the two-argument
		// overload.
		case CATEGORY_SCENE :
			view.setImageResource(R.drawable.icon_scenes);
			break;
			
		case CATEGORY_URL_SCHEME :
			view.setImageResource(R.drawable.icon_urlscheme);
			break;
			
		case CATEGORY_LED :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_led_on);
			} else {
				view.setImageResource(R.drawable.icon_led_off);
			}
			break;
			
		case CATEGORY_PHILIPSHUE :
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.philips_hue_on);
			} else {
				view.setImageResource(R.drawable.philips_hue_off);
			}
			break;
			
		// Measurement sensors from here on also use the > 0 rule. A reading of exactly 0 or a
		// negative reading selects the off variant.
		case CATEGORY_CAPTEUR_ANEMOMETER:		
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_anemometre_on);
			} else {
				view.setImageResource(R.drawable.icon_anemometre_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_BRIGHTNESS:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_brightness_on);
			} else {
				view.setImageResource(R.drawable.icon_brightness_off);
			}
			break;
		case CATEGORY_CAPTEUR_CHLORINE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_chlorine_level_on);
			} else {
				view.setImageResource(R.drawable.icon_chlorine_level_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_ELEC:			
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_compteur_elec_on);
			} else {
				view.setImageResource(R.drawable.icon_compteur_elec_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_FUEL:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_compteur_fuel_on);
			} else {
				view.setImageResource(R.drawable.icon_compteur_fuel_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_GAZ:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_compteur_gaz_on);
			} else {
				view.setImageResource(R.drawable.icon_compteur_gaz_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_LIQUIDE:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_compteur_liquide_on);
			} else {
				view.setImageResource(R.drawable.icon_compteur_liquide_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_FILLING:		
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_filling_level_on);
			} else {
				view.setImageResource(R.drawable.icon_filling_level_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_FLOW:			
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_flow_volume_on);
			} else {
				view.setImageResource(R.drawable.icon_flow_volume_off);
			}
			break;
			
		// Stats ignore the value.
		case CATEGORY_STATS:		
			view.setImageResource(R.drawable.icon_stats);
			break;
			
		case CATEGORY_CAPTEUR_HYGROSTAT:
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_hygrostat_icon_on);
			} else {
				view.setImageResource(R.drawable.icon_hygrostat_icon_off);
			}
			break;
				
		case CATEGORY_CAPTEUR_PH:		
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_ph_level_on);
			} else {
				view.setImageResource(R.drawable.icon_ph_level_off);
			}
			break;
		
		// Readings at or below zero show icon_thermometre_off. The two-argument overload shows
		// icon_thermostat for this category instead.
		case CATEGORY_CAPTEUR_THERMOMETER:		
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_thermometre_on);
			} else {
				view.setImageResource(R.drawable.icon_thermometre_off);
			}
			break;
			
		case CATEGORY_CAPTEUR_AZIMUT:			
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_sun_azimuth_on);
			} else {
				view.setImageResource(R.drawable.icon_sun_azimuth_off);
			}
			break;
			
		// The calendar ignores the value.
		case CATEGORY_CALENDAR:			
			view.setImageResource(R.drawable.icon_calendrier_horloges);
			break;
			
			
		// Noise and CO2 below use their unsuffixed base icon for 0 or below, the same drawable the
		// two-argument overload shows.
		case CATEGORY_CAPTEUR_BRUIT:			
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_noise_level_on);
			} else {
				view.setImageResource(R.drawable.icon_noise_level);
			}
			break;
			
		case CATEGORY_CAPTEUR_CO2:			
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_co2_level_on);
			} else {
				view.setImageResource(R.drawable.icon_co2_level);
			}
			break;
			
		// The Netatmo category always shows its list icon.
		case CATEGORY_CAPTEUR_NETATMO:			
			view.setImageResource(R.drawable.icon_list_netatmo);
			break;	
			
		// The VMC category uses the ventilation on/off pair. The two-argument overload shows
		// icon_vmc instead.
		case CATEGORY_VMC:			
			if (valueToDisplay > 0) {
				view.setImageResource(R.drawable.icon_ventilations_on);
			} else {
				view.setImageResource(R.drawable.icon_ventilations_off);
			}
			break;
		
		// Varuna ignores the value and always shows icon_varuna.
		case CATEGORY_VARUNA:			
				view.setImageResource(R.drawable.icon_varuna);
			
			break;
			
		// Unlike the two-argument overload, the fallback here sets no image, so the view keeps
		// whatever it showed before. With the constants as declared every one has a case, so this
		// branch is only reached by a constant without one.
		default:
			break;
		}
	}
	
	
}
