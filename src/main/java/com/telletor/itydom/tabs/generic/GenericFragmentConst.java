/*
 * Holds shared string constants in two families: FRAGMENT_* keys that name values passed into
 * screens, most with a trailing comment giving the value's type, and TAG_* labels that start with
 * one fixed prefix followed by a component name. The class has no methods and no state. Every
 * field is a compile-time constant String, so the Java compiler copies its text into each class
 * that reads it, and any changed value takes effect only once those classes are rebuilt.
 */
package com.telletor.itydom.tabs.generic;

public class GenericFragmentConst {

	/**
	 * The code that stores a value under this key and the code that reads it must agree on the
	 * String type noted at the end of the line.
	 */
	static public final String FRAGMENT_TITLE_BAR_TEXT = 			"TitleBarText"; 			// Text (String)
	/**
	 * The five title bar action keys from here down are each noted as carrying a boolean, so each
	 * action has its own flag under its own key.
	 */
	static public final String FRAGMENT_TITLE_BAR_NEXT_ACTION = 	"TitleBarNextAction"; 		// Action (boolean)
	static public final String FRAGMENT_TITLE_BAR_PREVIOUS_ACTION = "TitleBarPreviousAction"; 	// Action (boolean)
	static public final String FRAGMENT_TITLE_BAR_CONFIRM_ACTION = 	"TitleBarConfirmAction"; 	// Action (boolean)
	static public final String FRAGMENT_TITLE_BAR_HELP_ACTION = 	"TitleBarHelpAction"; 		// Action (boolean)
	static public final String FRAGMENT_TITLE_BAR_SETTINGS_ACTION =	"TitleBarSettingsAction"; 	// Action (boolean)
	
	/**
	 * The device and scenario keys are noted as carrying a URI held as text, not a URI object.
	 */
	static public final String FRAGMENT_DEVICE_URI = 				"DeviceUri"; 				// Uri (String)
	static public final String FRAGMENT_DEVICE_SCENARIO_URI = 		"DeviceScenarioUri"; 		// Scenario Uri (String)
	/**
	 * The stored key text is "ModifyMode", not "SettingsMode", so any code that matches keys by
	 * their text must use that exact string; going through the constant avoids the mismatch.
	 */
	static public final String FRAGMENT_SETTINGS_MODE = 			"ModifyMode"; 				// Mode (boolean)
	static public final String FRAGMENT_HELP_TEXT = 				"HelpText"; 				// Help text (String)
	static public final String FRAGMENT_DRAGNDROP_MODE = 			"DragAndDropMode"; 			// Mode (boolean)
	/**
	 * Unlike the single URI keys above, this key is noted as carrying a list of URI strings, so
	 * its readers expect a list, which may be empty, rather than one string.
	 */
	static public final String FRAGMENT_DEVICES_URI_LIST = 			"DevicesUriList"; 			// List of Uri (String List)
	/**
	 * This is the only key here noted as carrying an AlarmZone object rather than a String,
	 * boolean or list, so whatever holds the value must be able to carry that type.
	 */
	static public final String FRAGMENT_ALARM_ZONE = 		"AlarmZone"; 		// Alarm zone (AlarmZone)
	/**
	 * This key is noted as a network name, though its key text says "chosen"; the two keys below
	 * it carry no type note, so check their users before relying on a value type.
	 */
	static public final String FRAGMENT_NETWORK_CHOSEN = 			"NetworkChosen"; 			// Network name
	static public final String FRAGMENT_NETWORK_NAME = 				"NetworkName";
	static public final String FRAGMENT_NETWORK_TOPOLOGY = 			"NetworkTopology";
	/**
	 * The trailing note gives a choice between a simple and an advanced product mode; the value
	 * type is not stated here.
	 */
	static public final String FRAGMENT_THERMIC_PRODUCT = 			"ThermicProductChoice"; 	// Simple or Advanced product mode
	
	/**
	 * Every TAG_* value from here down starts with the same ten-character prefix, hyphen included,
	 * then a component name; this one is 10 + 21 = 31 characters. Keep the prefix when adding a
	 * tag so that the one prefix still matches every tag.
	 */
	static public final String TAG_GENERIC_FRAGMENT_DIALOG = 				"TYDOM2000-GenericFragmentDialog";
	static public final String TAG_GENERIC_FRAGMENT = 					"TYDOM2000-GenericFragment";
	static public final String TAG_PHOTO_LAYOUT = 						"TYDOM2000-PhotoLayout";
	static public final String TAG_PHOTO_BUTTON = 						"TYDOM2000-PhotoButton";
	static public final String TAG_PHOTO_ID = 							"TYDOM2000-PhotoId";
	static public final String TAG_PHOTO_ACTION = 						"TYDOM2000-PhotoAction";
	/**
	 * The text ends in "PhotoFragement", spelled differently from the constant name, so anything
	 * that matches this tag by text must use the string exactly as written.
	 */
	static public final String TAG_PHOTO_FRAGMENT = 					"TYDOM2000-PhotoFragement";
	static public final String TAG_COUNTER_FRAGMENT = 					"TYDOM2000-CounterFragment";
	static public final String TAG_GENERIC_CHART = 						"TYDOM2000-GenericChart";
	static public final String TAG_CHOOSE_NETWORK_FRAGMENT = 			"TYDOM2000-ChooseNetworkFragment";
	static public final String TAG_ZIP_DIRECTORY = 						"TYDOM2000-ZipDirectory";
	static public final String TAG_SITE_MAP_FRAGMENT = 					"TYDOM2000-SiteMapFragment";
	static public final String TAG_HOME_SCROLL_VIEW = 					"TYDOM2000-HomeScrollView";

	/**
	 * The speech tags are split between two places in this class, here and just after the Tools
	 * group, so check both when looking for one.
	 */
	static public final String TAG_SPEECH_ALARM = 						"TYDOM2000-SpeechAlarm";
	static public final String TAG_SPEECH_FRAGMENT = 					"TYDOM2000-SpeechFragment";
	static public final String TAG_DEVICE_GRID_ITEM = 					"TYDOM2000-DeviceGridItem";
	static public final String TAG_DEVICE_APP_TOOLBOX = 				"TYDOM2000-DeviceAppToolbox";

	// Tools
	static public final String TAG_SCREEN_PROPERTIES_UTIL = 			"TYDOM2000-ScreenPropertiesUtil";

	/**
	 * The tags from here to the Managers group cover commands, comparators, slider and card views,
	 * layouts and a config, all grouped under one heading.
	 */
	static public final String TAG_SPEECH_SITE = 						"TYDOM2000-SpeechSite";
	static public final String TAG_SPEECH_GROUP_LIGHT = 				"TYDOM2000-SpeechGroupLight";
	static public final String TAG_DEVICE_METADATA_STRING_COMPARATOR = 	"TYDOM2000-DeviceMetadataStringComparator";
	static public final String TAG_DEVICE_METADATA_INTEGER_COMPARATOR = "TYDOM2000-DeviceMetadataIntegerComparator";
	static public final String TAG_COUNTER_VALUES = 					"TYDOM2000-CounterValues";
	static public final String TAG_GET_KEY_SAVING_INFORMATION_COMMAND = "TYDOM2000-GetKeySavingInformationCommand";
	static public final String TAG_SET_KEY_SAVING_INFORMATION_COMMAND = "TYDOM2000-SetKeySavingInformationCommand";
	static public final String TAG_SET_PARAMS_CONNEXION_COMMAND = 		"TYDOM2000-SetParamsConnexionCommand";
	static public final String TAG_NETBIOS_CLIENT = 					"TYDOM2000-NetbiosClient";
	static public final String TAG_LIGHT_TEST_DISCOVERY = 				"TYDOM2000-LightTestDiscovery";
	static public final String TAG_COMMAND_SLIDER_VIEW = 				"TYDOM2000-CommandSliderView";
	static public final String TAG_COMMAND_SLIDER_THERMIC_VIEW = 		"TYDOM2000-CommandSliderThermicView";
	static public final String TAG_COMMAND_SLIDER_THERMIC_SET_POINT = 	"TYDOM2000-CommandSliderThermicSetPoint";
	static public final String TAG_COMMAND_SLIDER_THERMIC_LEVEL = 		"TYDOM2000-CommandSliderThermicLevel";
	static public final String TAG_COMMAND_SLIDER_THERMIC_DIRECT = 		"TYDOM2000-CommandSliderThermicDirect";
	static public final String TAG_COMMAND_INFO_CARD_FLIP_VIEW = 		"TYDOM2000-CommandInfoCardFlipView";
	static public final String TAG_CONSUMPTION_ENERGY_LAYOUT = 			"TYDOM2000-ConsumptionEnergyLayout";
    static public final String TAG_HISTORIC_VIEW_LAYOUT = 				"TYDOM2000-HistoricViewLayout";
    static public final String TAG_HISTORIC_ITEM = 						"TYDOM2000-HistoricItem";
    static public final String TAG_DISTRIBUTION_VIEW_LAYOUT = 			"TYDOM2000-DistributionViewLayout";
	static public final String TAG_TELLETOR_APP_CONFIG = 				"TYDOM2000-TelletorAppConfig";

	// Managers
	static public final String TAG_NETWORK_MANAGER = 					"TYDOM2000-NetworkManager";
	static public final String TAG_SITE_MANAGER = 						"TYDOM2000-SiteManager";

	// XML Parsers
	static public final String TAG_SITES_PARSER = 						"TYDOM2000-SitesParser";
	static public final String TAG_ROOMS_PARSER = 						"TYDOM2000-RoomsParser";
	static public final String TAG_GROUPS_PARSER = 						"TYDOM2000-GroupsParser";
	static public final String TAG_SCENARIOS_PARSER = 					"TYDOM2000-ScenariosParser";
	static public final String TAG_DEVICES_PARSER = 					"TYDOM2000-DevicesParser";
	static public final String TAG_PHOTOS_PARSER = 						"TYDOM2000-PhotosParser";
	static public final String TAG_ALARM_PARSER = 						"TYDOM2000-AlarmParser";
	static public final String TAG_TELLETOR_XML_PARSER = 				"TYDOM2000-TelletorXmlParser";

	// XML Writer
	static public final String TAG_SITES_LIST_WRITER = 					"TYDOM2000-SitesListWriter";

	// Activities
	static public final String TAG_TELLETOR_ACTIVITY = 				"TYDOM2000-TelletorActivity";
	static public final String TAG_TELLETOR_TAB_ACTIVITY = 			"TYDOM2000-TelletorTabActivity";
	static public final String TAG_LOAD_ACTIVITY = 						"TYDOM2000-LoadActivity";

    //Fragments
    static public final String TAG_HOME_FRAGMENT = 						"TYDOM2000-HomeFragment";
    /**
     * Only two fragment tags sit under this heading; many other fragment tags are in the Misc
     * group below.
     */
    static public final String TAG_CONTAINER_FRAGMENT = 				"TYDOM2000-ContainerFragment";

    // Misc
	static public final String TAG_DELETE_PRODUCTS_FRAGMENT = 					"TYDOM2000-DeleteProductsFragment";
	/**
	 * The delete tags come in pairs, each name matched by a Confirm variant, for plain and alarm
	 * products; the delete-all tag stands alone further down.
	 */
	static public final String TAG_DELETE_PRODUCTS_CONFIRM_FRAGMENT = 			"TYDOM2000-DeleteProductsConfirmFragment";

	static public final String TAG_DELETE_ALARM_PRODUCTS_FRAGMENT = 			"TYDOM2000-DeleteAlarmProductsFragment";
	static public final String TAG_DELETE_ALARM_PRODUCTS_CONFIRM_FRAGMENT = 	"TYDOM2000-DeleteAlarmProductsConfirmFragment";
	static public final String TAG_ALARM_LIBELLE_PERSO_FRAGMENT = 				"TYDOM2000-AlarmLibellePersoFragment";
	static public final String TAG_ALARM_DOWNLOAD_FRAGMENT = 					"TYDOM2000-AlarmDownloadFragment";
	static public final String TAG_ALARM_SETTINGS = 							"TYDOM2000-AlarmSettings";
	static public final String TAG_ALARM_LIBELLE_PREDEFINED_FRAGMENT = 			"TYDOM2000-AlarmLibellePredefinedFragment";
	static public final String TAG_MODIFY_MENU_ALARM_FRAGMENT = 				"TYDOM2000-ModifyMenuAlarmFragment";
	static public final String TAG_SAVE_ON_MAIL_FRAGMENT = 						"TYDOM2000-SaveOnMailFragment";
	static public final String TAG_SAVE_GATEWAY_FRAGMENT = 						"TYDOM2000-SaveGatewayFragment";
	static public final String TAG_RESTORE_GATEWAY_FRAGMENT = 					"TYDOM2000-RestoreGatewayFragment";
	static public final String TAG_NETWORK_MAINTENANCE_FRAGMENT = 				"TYDOM2000-NetworkMaintenanceFragment";
	static public final String TAG_NETWORK_MAINTENANCE_ITEM = 					"TYDOM2000-NetworkMaintenanceItem";
	static public final String TAG_FRAGMENT_UTILS = 							"TYDOM2000-FragmentUtils";

	static public final String TAG_X2DGATEWAY =     							"TYDOM2000-X2DGateway";

	static public final String TAG_DELETE_ALL_PRODUCTS_FRAGMENT = 				"TYDOM2000-DeleteAllProductsFragment";

	static public final String TAG_APPLICATION_PARSER = 						"TYDOM2000-ApplicationParser";

	static public final String TAG_TELLETOR_ADAPTER = 							"TYDOM2000-TelletorAdapter";
	static public final String TAG_METER_DATA = 								"TYDOM2000-MeterData";
	
	// Logviewer
	static public final String TAG_EEPPARSER = 							"TYDOM2000-EEPParser"; 
	/**
	 * The EEP tags are spread over this Logviewer group and the last line of the class, so search
	 * the whole class before adding an EEP tag to avoid a duplicate.
	 */
	static public final String TAG_EEPLUN_READER = 						"TYDOM2000-EEPLunReader";
	static public final String TAG_EEPLUN = 							"TYDOM2000-EEPLun";
	static public final String TAG_TELLETOR_DOCUMENT_MANAGER = 		"TYDOM2000-TelletorDocumentManager";
	static public final String TAG_EEPWRITER = 							"TYDOM2000-EEPWriter";
	static public final String TAG_EEPUTILS = 							"TYDOM2000-EEPUtils";


    // Usermanagement
    static public final String TAG_TELLETOR_WRITER = 							"TYDOM2000-TelletorWriter";
    /**
     * The second first-connection tag below is among the longest values here: 10 + 41 = 51
     * characters.
     */
    static public final String TAG_FIRST_CONNECTION_CHANGE_PASSWORD_VIEW_ACTIVITY = "TYDOM2000-FirstConnectionChangePasswordViewActivity";
    static public final String TAG_FIRST_CONNECTION_VIEW_ACTIVITY = "TYDOM2000-FirstConnectionViewActivity";

    //Network management
    static public final String TAG_CLIENT_SOCKET = "TYDOM2000-ClientSocket";
    static public final String TAG_LOCALIZATION_IP = "TYDOM2000-LocalizationIP";

    //TrustManager
    static public final String TAG_MY_TRUST_MANAGER = "TYDOM2000-MyTrustManager";

    //Consumptions
    static public final String TAG_CONSUMPTION_DASHBOARD_FRAGMENT = "TYDOM2000-ConsumptionDashboardFragment";
    /**
     * Consumption and thermic tags share this last group; the order of the fields has no effect on
     * their values, so new tags can go in any group.
     */
    static public final String TAG_THERMIC_ADD_METER_FRAGMENT = "TYDOM2000-ThermicAddMeterFragment";
    static public final String TAG_MODIFY_PICTO_FRAGMENT = "TYDOM2000-ModifyPictoFragment";
    static public final String TAG_CONSUMPTION_DELETE_METER_FRAGMENT = "TYDOM2000-ConsumptionDeleteMeterFragment";
    static public final String TAG_THERMIC_UTILS = "TYDOM2000-ThermicUtils";
    static public final String TAG_THERMIC_ADD_DIRECT_THERMOSTAT_FRAGMENT = "TYDOM2000-ThermicAddDirectThermostatFragment";
    static public final String TAG_THERMIC_CONFIRM_REFERENCE_FRAGMENT = "TYDOM2000-ThermicConfirmReferenceFragment";
    static public final String TAG_EEPLUN_WRITER = "TYDOM2000-EEPLunWriter";

}
