/*
 * Binds a list of DeviceGroup entries to list rows, giving each entry one of five row layouts and
 * a per-row controller that fills and drives that row. getItemViewType maps an entry's device
 * class to a layout type. getView inflates that layout for a fresh row, or reuses the holder
 * tagged on a recycled one, then either updates the controller already stored for that position or
 * builds a new one, and stores it back through setController. refreshAdapter is the only way a
 * list is supplied, and it also sizes the controllers array. Start and end events from every bound
 * controller are passed on to the two listeners set on the adapter.
 */
package com.belritix.smartlib.business.ui.group;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter.ViewHolderConsigne;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter.ViewHolderOnOff;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter.ViewHolderOnOffDimmer;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter.ViewHolderPhilipsHue;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter.ViewHolderUpDownStop;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.airtreatment.HygrostatListItemController;
import com.belritix.smartlib.business.ui.airtreatment.VMCListItemController;
import com.belritix.smartlib.business.ui.detector.DetectorListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.CentralUnitListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ClimatisationListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatListItemController;
import com.belritix.smartlib.business.ui.lighting.HueListItemController;
import com.belritix.smartlib.business.ui.lighting.LEDListItemController;
import com.belritix.smartlib.business.ui.lighting.TORLightListItemController;
import com.belritix.smartlib.business.ui.lighting.VARLightListItemController;
import com.belritix.smartlib.business.ui.motor.MotorListItemController;
import com.belritix.smartlib.business.ui.protection.knxalarm.KNXAlarmListItemController;
import com.belritix.smartlib.business.ui.protection.tyxalplus.AlarmTyxalListItemController;
import com.belritix.smartlib.business.ui.protection.varuna.VarunaListItemController;
import com.belritix.smartlib.business.ui.remotecontrol.RemotePushListItemController;
import com.belritix.smartlib.business.ui.sensor.NetatmoListItemController;
import com.belritix.smartlib.business.ui.universal.RemoteListItemController;
import com.belritix.smartlib.business.ui.universal.UniversalControlerListItemController;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import model.device.DeviceTypeEnum;
import model.group.DeviceGroup;

/**
 * Rows come in five layouts, each with its own holder class. The holder for a row and the
 * controller bound to it are matched by class before any cast, so a recycled row is rebound rather
 * than rebuilt when the types agree.
 */
public class GroupeDevicesAdapter extends BaseAdapter {
    /**
     * View type values must run from 0 up to getViewTypeCount() minus one, because the list view
     * uses them as indexes into its recycling pools. These five constants are 0 to 4.
     */
    private static final int TYPE_ON_OFF = 0;
    private static final int TYPE_CONSIGNE = 1;
    private static final int TYPE_UP_DOWN_STOP = 2;
    private static final int TYPE_ON_OFF_DIMMER = 3;
    private static final int TYPE_PHILIPSHUE = 4;

    /**
     * Must equal the number of TYPE_ constants above. Adding a sixth layout means raising this to
     * 6, or the list view may be handed a type outside its pool range.
     */
    private static final int TYPE_COUNT = 5;

    /**
     * Handed to every controller built in getView, and used once by the constructor to obtain the
     * inflater.
     */
    private AppCompatActivity activity;
    /**
     * Created once in the constructor and reused for every row inflated in getView.
     */
    private LayoutInflater inflater;

    /**
     * Holds the caller's list by reference, not a copy, so later changes to that list show up
     * here. Null is treated as an empty list by getCount and getItem.
     */
    private List<DeviceGroup> devices = null;
    /**
     * Parallel to devices: the slot at index i holds the controller last bound to row i, or null
     * if that row has not been drawn since the array was allocated. refreshAdapter keeps this
     * non-null whenever devices is non-null, and null when devices is null.
     */
    private BaseListItemController[] controllers = null;

    private Date downDate = null;
    private float mDownX;
    private float mDownY;
    private boolean hasMoved;
    private boolean isPushValid;


    private final Object lock = new Object();

    // Listener appelé lorsqu'une action est enclenchée et non encore complétée.
    private ContentZoneListingAdapter.OnActionStartListener actionStartListener = null;

    // Listener appelé lorsqu'une action est terminée avec succès ou avec un message d'erreur
    private ContentZoneListingAdapter.OnActionEndedListener actionEndedListener = null;

    /**
     * Only stores the activity and derives the inflater. No data is shown until refreshAdapter
     * supplies a list.
     */
    public GroupeDevicesAdapter(AppCompatActivity activity) {
        super();

        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * May be called before or after rows are bound. The forwarding listeners that getView attaches
     * read this field only when they fire, so a later replacement still takes effect.
     */
    public void setOnActionStartListener(ContentZoneListingAdapter.OnActionStartListener listener) {
        this.actionStartListener = listener;
    }

    /**
     * As with the start listener, the field is read when a controller reports completion, not when
     * the row was bound. Null means completion events are dropped.
     */
    public void setOnActionEndedListener(ContentZoneListingAdapter.OnActionEndedListener listener) {
        this.actionEndedListener = listener;
    }


    /**
     * Get the devices
     */
    public List<DeviceGroup> getDevices() {
        // Returns the same list instance that was passed to refreshAdapter, or null if none was
        // given or the last call passed null.
        return this.devices;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return. That method only ever yields one of
        // the five TYPE_ constants.
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // Zero when no list has been supplied, so the list view never calls getView or getItem
        // with a null list.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int i) {
        // Position is not range-checked here. The list view only asks for positions below
        // getCount().
        return devices == null ? null : devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return i;
    }

    // Permet de lister les différents types de lignes qui vont apparaître dans la liste
    @Override
    public int getItemViewType(int position) {
        // Every path below assigns one of the five TYPE_ constants, so the result is always within
        // 0 to 4.
        int viewType;

        // A missing list or a device without a class falls back to the plain on/off row. getView
        // relies on this, because its last else branch casts the holder to ViewHolderOnOff.
        if (devices != null && devices.get(position).getDevc_clsid() != null) {
            // En fonction du type de peripherique on choisit l'affichage
            DeviceTypeEnum deviceType = devices.get(position).getDevc_clsid();
            // Only device classes listed here are routed away from the on/off layout. Any class
            // not named, such as the alarm, scene, remote-push or audio-video classes, falls to
            // the default and gets TYPE_ON_OFF. getView's on/off branch then chooses their
            // controller.
            switch (deviceType) {
                // Devices OFF-ON
                case CONSOMMATION_D_EAU:
                case CONSOMMATION_DE_LIQUIDE:
                case COMPTEUR_ELECTRIQUE:
                case ENERGIE_ELECTRIQUE:
                case INTENSITE:
                case TENSION:
                case FREQUENCE_ELECTRIQUE:
                case GESTIONNAIRE_ENERGIE:
                case CONSOMMATION_DE_GAZ:
                case CONSOMMATION_DE_CARBURANT:
                case ANEMOMETRE:
                case DENSITE_DE_L_AIR:
                case ENTHALPIE:
                case HUMIDITE_DE_L_AIR:
                case HUMIDITE_DU_SOL:
                case LUMINOSITE:
                case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
                case NIVEAU_DE_BRUIT:
                case NIVEAU_CO2:
                case NIVEAU_DE_CHLORE:
                case NIVEAU_PH:
                case NIVEAU_DE_REMPLISSAGE:
                case PRECIPITATIONS:
                case PRESSION_ATMOSPHERIQUE:
                case THERMOMETRE:
                case AZIMUT_SOLAIRE:
                case ELEVATION_DU_SOLEIL:
                case DETECTEUR_DE_VIBRATION:
                case IRRADIANCE_SOLAIRE:
                case BRIS_DE_GLACE:
                case FERMETURE:
                case FOND_DE_PORTE:
                case FUITE_DE_GAZ:
                case FUITE_D_EAU:
                case FUITE_DE_CARBURANT:
                case FUITE_DE_LIQUIDE:
                case FUMEE_FEU:
                case MOUVEMENT:
                case OUVERTURE:
                case PRESENCE:
                case CHUTE:
                case APPEL_D_URGENCE:
                case DETECTEUR_DE_PLUIE:
                case DETECTEUR_DE_NEIGE:
                case POIGNEE_DE_FENETRE:
                case FLAG:
                case DATE:
                case HEURE:
                case STATION_D_HORLOGE:
                case THERMOSTAT_UNIVERSEL:
                case LIGHTING_UNIVERSEL:
                case MOTOR_UNIVERSEL:
                case REMOTE_UNIVERSEL:
                case TRAITEMENT_EAU_UNIVERSEL:
                case VENTILATION_UNIVERSEL:
                case CONSUMPTION_UNIVERSEL:
                case SENSOR_UNIVERSEL:
                case DETECTOR_UNIVERSEL:
                case PROTECTION_UNIVERSEL:
                case VOC:
                case O3:
                case PARTICLE:
                case RADON:
                case EIS:
                case TELECOMMANDE_UNIVERSELLE:
                    // For example, a THERMOMETRE or a TELECOMMANDE_UNIVERSELLE entry lands here.
                    // It gets the on/off layout, and in getView a DetectorListItemController.
                    viewType = TYPE_ON_OFF;
                    break;

                // Devices avec plus d'informations
                case CENTRALE_THERMOREGULATION:
                case THERMOSTAT_D_AMBIANCE:
                case THERMOSTAT_VIRTUEL:
                case CLIMATISATION:
                case HYGROSTAT:
                case CENTRALE_NETATMO:
                case MODULE_NETATMO:
                case HOME_COACH_NETATMO:
                case UNIVERSAL_CONTROL:
                    // The consigne layout adds a setpoint text view. Netatmo classes are routed
                    // here, so in getView they reach the consigne branch and its
                    // NetatmoListItemController.
                    viewType = TYPE_CONSIGNE;
                    break;

                // Devices with up/down/stop
                case STORE_BANNE:
                case RIDEAU_HORIZONTAL:
                case VOLET_ROULANT:
                case VOLET_DE_PISCINE:
                case ECRAN_DE_CINEMA:
                case PORTE_DE_GARAGE:
                case VELUX:
                case VOLET_BATTANT:
                case STORE:
                case RIDEAU_VERTICAL:
                case PORTAIL_ELECTRIQUE:
                case PORTE_ELECTRIQUE:
                    // Covers motorised openings. The up/down/stop layout has no on/off image
                    // button, and getView binds a MotorListItemController to these rows.
                    viewType = TYPE_UP_DOWN_STOP;
                    break;

                // Devices on/off avec seekbar (intensité)
                case VARIATEUR_230V:
                case VARIATEUR_1_10V:
                case LED_RVB:
                    // Dimmable lights get the layout with a seek bar and increase/decrease
                    // buttons. In getView, the two variators map to VARLightListItemController and
                    // LED_RVB maps to LEDListItemController.
                    viewType = TYPE_ON_OFF_DIMMER;
                    break;

                case PHILIPS_HUE:
                    // Only PHILIPS_HUE uses this layout. It adds an image mask over the device
                    // image.
                    viewType = TYPE_PHILIPSHUE;
                    break;

                default:
                    // Catches every enum value not named in the cases above.
                    viewType = TYPE_ON_OFF;
                    break;
            }
        } else {
            // Reached when the list is null or the entry's device class is null.
            viewType = TYPE_ON_OFF;
        }

        return viewType;
    }

    /**
     * Get the controller
     */
    public BaseListItemController getController(int id) {
        // Returns null for id -1, before any list is supplied, or when id is past the array. For
        // example, with an array of length 3, id 3 gives null, and getView then builds a fresh
        // controller.
        if (id != -1 && controllers != null && controllers.length > id) {
            return controllers[id];
        }
        return null;
    }

    /**
     * Set the controller
     */
    public void setController(int id, BaseListItemController controller) {
        // Expects the array allocated by refreshAdapter, and grows it when id is past its end, as
        // when the held list has grown. getView calls this inside its try block, so a failure
        // there is only printed.
        if (id >= controllers.length) {
            // Arrays.copyOf keeps existing controllers and pads with nulls. For example, a
            // length-2 array with id 2 and getCount() of 4 becomes length 4, so the next positions
            // fit without another copy.
            controllers = Arrays.copyOf(controllers, Math.max(id + 1, getCount()));
        }
        // Overwrites the slot even when the controller is null, which clears any controller
        // previously held for that position.
        controllers[id] = controller;
    }

    // Layout a afficher dans la liste
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view type is worked out before the recycled view is inspected. The list view only
        // passes a convertView of the same type, so the tagged holder is the class this type calls
        // for.
        View view = convertView;
        int viewType = getItemViewType(position);

        // Structure utilisé pour stocker la référence sur les différents éléments du layout
        Object viewHolder = null;
        // Read before binding. Only the branches below use it, and any failure while binding is
        // caught and printed.
        DeviceGroup device = (DeviceGroup) getItem(position);

        // A recycled row already carries the holder set on it when it was first inflated, so no
        // layout lookups are repeated.
        if (convertView != null) {
            viewHolder = view.getTag();
        } else {
            // Sinon on va attaché notre layout à notre listview
            switch (viewType) {
                // Only a newly created row reaches this switch. Each case inflates a layout and
                // caches its child views in a holder, so later binds skip findViewById.
                case TYPE_ON_OFF:
                    // attachToRoot is false because the list view adds the row itself. The parent
                    // is still passed so the layout parameters resolve against it.
                    view = inflater.inflate(R.layout.device_on_off, parent, false);

                    viewHolder = new ViewHolderOnOff();
                    ((ViewHolderOnOff) viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderOnOff) viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderOnOff) viewHolder).ibImageButton = (ImageButton) view.findViewById(R.id.ibImageButton);
                    ((ViewHolderOnOff) viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderOnOff) viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderOnOff) viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderOnOff) viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderOnOff) viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderOnOff) viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    ((ViewHolderOnOff) viewHolder).ivEdit_button = (ImageView) view.findViewById(R.id.ivEdit_button);
                    ((ViewHolderOnOff) viewHolder).ivAlarme = (ImageView) view.findViewById(R.id.ivAlarme);
                    break;

                case TYPE_CONSIGNE:
                    // Unlike the on/off holder, this one has no ibImageButton and no alarm icon.
                    // It gains a consigne text view for the setpoint.
                    view = inflater.inflate(R.layout.device_consigne, parent, false);

                    viewHolder = new ViewHolderConsigne();
                    ((ViewHolderConsigne) viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderConsigne) viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderConsigne) viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderConsigne) viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderConsigne) viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderConsigne) viewHolder).consigne = (TextView) view.findViewById(R.id.device_consigne);
                    ((ViewHolderConsigne) viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderConsigne) viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderConsigne) viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    ((ViewHolderConsigne) viewHolder).ivEdit_button = (ImageButton) view.findViewById(R.id.ivEdit_button);
                    break;

                case TYPE_UP_DOWN_STOP:
                    // The up/down/stop holder has no ibImageButton. Its three action icons are
                    // left for the motor controller to use.
                    view = inflater.inflate(R.layout.device_updownstop, parent, false);

                    viewHolder = new ViewHolderUpDownStop();
                    ((ViewHolderUpDownStop) viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderUpDownStop) viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderUpDownStop) viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderUpDownStop) viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderUpDownStop) viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderUpDownStop) viewHolder).ivEdit_button = (ImageButton) view.findViewById(R.id.ivEdit_button);
                    ((ViewHolderUpDownStop) viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderUpDownStop) viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderUpDownStop) viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    break;

                case TYPE_ON_OFF_DIMMER:
                    // The dimmer holder caches the intensity container, the seek bar and the
                    // increase/decrease buttons that the variator and LED controllers need.
                    view = inflater.inflate(R.layout.device_on_off_dimmer, parent, false);

                    viewHolder = new ViewHolderOnOffDimmer();
                    ((ViewHolderOnOffDimmer) viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderOnOffDimmer) viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderOnOffDimmer) viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderOnOffDimmer) viewHolder).ibImageButton = (ImageButton) view.findViewById(R.id.ibImageButton);
                    ((ViewHolderOnOffDimmer) viewHolder).device_container_intensite = (RelativeLayout) view.findViewById(R.id.device_container_intensite);
                    ((ViewHolderOnOffDimmer) viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderOnOffDimmer) viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderOnOffDimmer) viewHolder).seekbar = (SeekBar) view.findViewById(R.id.device_seekbar);
                    ((ViewHolderOnOffDimmer) viewHolder).ivIncrease_button = (ImageView) view.findViewById(R.id.ivIncrease_button);
                    ((ViewHolderOnOffDimmer) viewHolder).ivDecrease_button = (ImageView) view.findViewById(R.id.ivDecrease_button);
                    ((ViewHolderOnOffDimmer) viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderOnOffDimmer) viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderOnOffDimmer) viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    ((ViewHolderOnOffDimmer) viewHolder).ivEdit_button = (ImageView) view.findViewById(R.id.ivEdit_button);
                    break;

                case TYPE_PHILIPSHUE:
                    // The Hue holder has the seek bar but no increase/decrease buttons, and adds
                    // the image mask view.
                    view = inflater.inflate(R.layout.device_philipshue, parent, false);

                    viewHolder = new ViewHolderPhilipsHue();
                    ((ViewHolderPhilipsHue) viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderPhilipsHue) viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderPhilipsHue) viewHolder).image_mask = (ImageView) view.findViewById(R.id.device_image_mask);
                    ((ViewHolderPhilipsHue) viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderPhilipsHue) viewHolder).ibImageButton = (ImageButton) view.findViewById(R.id.ibImageButton);
                    ((ViewHolderPhilipsHue) viewHolder).device_container_intensite = (RelativeLayout) view.findViewById(R.id.device_container_intensite);
                    ((ViewHolderPhilipsHue) viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderPhilipsHue) viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderPhilipsHue) viewHolder).seekbar = (SeekBar) view.findViewById(R.id.device_seekbar);
                    ((ViewHolderPhilipsHue) viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderPhilipsHue) viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderPhilipsHue) viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    ((ViewHolderPhilipsHue) viewHolder).ivEdit_button = (ImageView) view.findViewById(R.id.ivEdit_button);
                    break;
            }

            // On stocke le viewHolder dans le view
            view.setTag(viewHolder);
        }

        // Everything from here to setController is wrapped so that an exception during binding is
        // printed, and the row is still returned.
        try {
            // Récupération du controller
            BaseListItemController controller = getController(position);

            // On initie différents écouteurs (actions sur les différents composants)
            DeviceTypeEnum deviceType = device.getDevc_clsid();
            // The holder's class follows from the view type, so these branches mirror
            // getItemViewType. Whenever deviceType is set, one of the five holder branches
            // matches. The last else is therefore reached only for a null device class, whose row
            // is always an on/off one.
            if (deviceType != null && viewHolder instanceof ViewHolderOnOff) {
                ((ViewHolderOnOff) viewHolder).displayRoom = true;
                // These three settings are applied on every bind, not only at inflation, so a
                // recycled row gets them too. The background view is optional in the layout, hence
                // the null check.
                if (((ViewHolderOnOff) viewHolder).vBackground != null) {
                    ((ViewHolderOnOff) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                }
                ((ViewHolderOnOff) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                // Each case follows one pattern. If the stored controller is already of the needed
                // class, it is updated with the new position, device and holder. Otherwise a new
                // one is built and replaces it.
                switch (deviceType) {
                    // Devices OFF-ON
                    case CENTRALE_NETATMO:
                    case MODULE_NETATMO:
                    case HOME_COACH_NETATMO:
                    case CONSOMMATION_D_EAU:
                    case CONSOMMATION_DE_LIQUIDE:
                    case COMPTEUR_ELECTRIQUE:
                    case ENERGIE_ELECTRIQUE:
                    case INTENSITE:
                    case TENSION:
                    case FREQUENCE_ELECTRIQUE:
                    case GESTIONNAIRE_ENERGIE:
                    case CONSOMMATION_DE_GAZ:
                    case CONSOMMATION_DE_CARBURANT:
                    case ANEMOMETRE:
                    case DENSITE_DE_L_AIR:
                    case HUMIDITE_DE_L_AIR:
                    case HUMIDITE_DU_SOL:
                    case LUMINOSITE:
                    case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
                    case NIVEAU_DE_BRUIT:
                    case NIVEAU_CO2:
                    case NIVEAU_DE_CHLORE:
                    case NIVEAU_PH:
                    case NIVEAU_DE_REMPLISSAGE:
                    case PRECIPITATIONS:
                    case PRESSION_ATMOSPHERIQUE:
                    case THERMOMETRE:
                    case AZIMUT_SOLAIRE:
                    case ELEVATION_DU_SOLEIL:
                    case ENTHALPIE:
                    case IRRADIANCE_SOLAIRE:
                    case DETECTEUR_DE_VIBRATION:
                    case BRIS_DE_GLACE:
                    case FERMETURE:
                    case FOND_DE_PORTE:
                    case FUITE_DE_GAZ:
                    case FUITE_D_EAU:
                    case FUITE_DE_LIQUIDE:
                    case FUITE_DE_CARBURANT:
                    case FUMEE_FEU:
                    case MOUVEMENT:
                    case OUVERTURE:
                    case PRESENCE:
                    case CHUTE:
                    case APPEL_D_URGENCE:
                    case DETECTEUR_DE_PLUIE:
                    case DETECTEUR_DE_NEIGE:
                    case POIGNEE_DE_FENETRE:
                    case FLAG:
                    case DATE:
                    case HEURE:
                    case STATION_D_HORLOGE:
                    case THERMOSTAT_UNIVERSEL:
                    case LIGHTING_UNIVERSEL:
                    case MOTOR_UNIVERSEL:
                    case REMOTE_UNIVERSEL:
                    case TRAITEMENT_EAU_UNIVERSEL:
                    case VENTILATION_UNIVERSEL:
                    case CONSUMPTION_UNIVERSEL:
                    case SENSOR_UNIVERSEL:
                    case DETECTOR_UNIVERSEL:
                    case PROTECTION_UNIVERSEL:
                    case VOC:
                    case O3:
                    case PARTICLE:
                    case RADON:
                    case EIS:
                        // Measurement, detector, date and universal classes all share the detector
                        // controller. This reuse avoids building a new controller each time a row
                        // scrolls back into view.
                        if (controller instanceof DetectorListItemController) {
                            ((DetectorListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new DetectorListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;

                    // Gestion de l'alarme
                    case CENTRALE_ALARM_KNX:
                        // KNX alarm panels keep their own controller class. Since the class check
                        // comes first, a slot holding some other controller type is replaced here,
                        // not updated.
                        if (controller instanceof KNXAlarmListItemController) {
                            ((KNXAlarmListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new KNXAlarmListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;
                    case ALARME_TYXAL_PLUS:
                        // The Tyxal alarm class is not named in getItemViewType, so it arrives
                        // here through that method's default TYPE_ON_OFF.
                        if (controller instanceof AlarmTyxalListItemController) {
                            ((AlarmTyxalListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new AlarmTyxalListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;

                    // Devices ONOFF
                    case SCENE_SCENARIO:
                    case PRISES_ELECTRIQUES:
                    case ECLAIRAGE:
                    case SWITCH:
                    case DESHUMIDIFICATEUR:
                    case RADIATEUR:
                    case VANNE_KIEBACK_N_PETER:
                    case CHAUDIERE:
                    case SECHE_SERVIETTE:
                    case FILTRATION_PISCINE:
                    case ELECTROLYSEUR:
                    case ELECTROVANNE:
                    case CONTRE_COURANT:
                    case REGULATEUR_PH:
                    case CUMULUS:
                    case PLANCHER_CHAUFFANT:
                    case SERRURE_CONNECTEE:
                    case SIMONS_VOSS:
                        // Switchable loads, scenes, heating relays, pool equipment and locks are
                        // all driven by the on/off light controller.
                        if (controller instanceof TORLightListItemController) {
                            ((TORLightListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new TORLightListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;

                    // Devices avec télécommande
                    case TELECOMMANDE_UNIVERSELLE:
                        // This remote class is bound to the same detector controller as the sensor
                        // cases above.
                        if (controller instanceof DetectorListItemController) {
                            ((DetectorListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new DetectorListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;

                    // Devices VMC
                    case VMC_HELIOS:
                    case VMC:
                        // Both ventilation classes share one controller class.
                        if (controller instanceof VMCListItemController) {
                            ((VMCListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new VMCListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;
                    // Device VARUNA
                    case VARUNA:
                        // VARUNA has its own controller class, following the same reuse-or-build
                        // pattern.
                        if (controller instanceof VarunaListItemController) {
                            ((VarunaListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new VarunaListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;

                    case TELECOMMANDE_POUSSOIR:
                    case TELECOMMANDE_POUSSOIR_OFF:
                    case TELECOMMANDE_POUSSOIR_ON:
                    case TELECOMMANDE_POUSSOIR_TOGGLE:
                    case TELECOMMANDE_PULSE:
                    case TELECOMMANDE_DIM_UPDOWN:
                    case TELECOMMANDE_1BYTE:
                    case TELECOMMANDE_2BYTE:
                        // Every push, pulse, dim and byte remote variant uses one controller
                        // class.
                        if (controller instanceof RemotePushListItemController) {
                            ((RemotePushListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new RemotePushListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;

                    // Device univers audio vidéo
                    case DUNEHD:
                    case TELEVISION:
                    case SMART_TV:
                    case LECTEUR_DVD:
                    case SONOS:
                    case XBMC:
                    case POPCORN:
                    case TUNER:
                    case SATELLITE:
                    case RECEIVER:
                    case VIDEO_PROJ:
                    case AUDIOVIDEO_UNIVERSEL:
                        // Audio-video classes use the remote list controller. It is the same class
                        // the null-class fallback at the end of this chain uses.
                        if (controller instanceof RemoteListItemController) {
                            ((RemoteListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new RemoteListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                        }
                        break;

                    // A class with no case keeps whatever getController returned, which is either
                    // the controller left from an earlier bind of this position or null. It is
                    // then rebound and stored unchanged.
                    default:
                        break;
                }
            } else if (deviceType != null && viewHolder instanceof ViewHolderOnOffDimmer) {
                ((ViewHolderOnOffDimmer) viewHolder).displayRoom = true;
                if (((ViewHolderOnOffDimmer) viewHolder).vBackground != null) {
                    ((ViewHolderOnOffDimmer) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                }
                ((ViewHolderOnOffDimmer) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                // Only the three dimmable classes are routed to this holder by getItemViewType.
                switch (deviceType) {
                    case VARIATEUR_230V:
                    case VARIATEUR_1_10V:
                        // Both variator classes share one controller, updated in place when the
                        // slot already holds one.
                        if (controller instanceof VARLightListItemController) {
                            ((VARLightListItemController) controller).update(position, null, device, (ViewHolderOnOffDimmer) viewHolder);
                        } else {
                            controller = new VARLightListItemController(position, activity, null, null, device, (ViewHolderOnOffDimmer) viewHolder, false);
                        }
                        break;
                    // LED_RVB shares the dimmer layout but has its own controller class.
                    case LED_RVB:
                        if (controller instanceof LEDListItemController) {
                            ((LEDListItemController) controller).update(position, null, device, (ViewHolderOnOffDimmer) viewHolder);
                        } else {
                            controller = new LEDListItemController(position, activity, null, null, device, (ViewHolderOnOffDimmer) viewHolder, false);
                        }
                        break;
                    // A dimmer-layout class not named here keeps the existing controller, or null.
                    default:
                        break;
                }
            } else if (deviceType != null && viewHolder instanceof ViewHolderPhilipsHue) {
                ((ViewHolderPhilipsHue) viewHolder).displayRoom = true;
                // Hue rows need no device-class switch, because PHILIPS_HUE is the only class
                // given this layout.
                if (((ViewHolderPhilipsHue) viewHolder).vBackground != null) {
                    ((ViewHolderPhilipsHue) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                }
                ((ViewHolderPhilipsHue) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                // The stored Hue controller is updated in place when present. Otherwise a new one
                // replaces whatever the slot held.
                if (controller instanceof HueListItemController) {
                    ((HueListItemController) controller).update(position, null, device, (ViewHolderPhilipsHue) viewHolder);
                } else {
                    controller = new HueListItemController(position, activity, null, null, device, (ViewHolderPhilipsHue) viewHolder, false);
                }
            }  else if (deviceType != null && viewHolder instanceof ViewHolderConsigne) {
                ((ViewHolderConsigne) viewHolder).displayRoom = true;
                if (((ViewHolderConsigne) viewHolder).vBackground != null) {
                    ((ViewHolderConsigne) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                }
                ((ViewHolderConsigne) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                // Setpoint rows are split by device class into thermostat, air conditioning,
                // central unit, hygrostat, Netatmo and universal control.
                switch (deviceType) {
                    case THERMOSTAT_UNIVERSEL:
                    case THERMOSTAT_VIRTUEL:
                    case THERMOSTAT_D_AMBIANCE:
                        // Three thermostat classes share one controller.
                        if (controller instanceof ThermostatListItemController) {
                            ((ThermostatListItemController) controller).update(position, null, device, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new ThermostatListItemController(position, activity, null, null, device, (ViewHolderConsigne) viewHolder, false);
                        }
                        break;
                    // Air conditioning has its own controller on the consigne holder.
                    case CLIMATISATION:
                        if (controller instanceof ClimatisationListItemController) {
                            ((ClimatisationListItemController) controller).update(position, null, device, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new ClimatisationListItemController(position, activity, null, null, device, (ViewHolderConsigne) viewHolder, false);
                        }
                        break;
                    // The central thermoregulation unit gets its own controller class.
                    case CENTRALE_THERMOREGULATION:
                        if (controller instanceof CentralUnitListItemController) {
                            ((CentralUnitListItemController) controller).update(position, null, device, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new CentralUnitListItemController(position, activity, null, null, device, (ViewHolderConsigne) viewHolder, false);
                        }
                        break;

                    // The hygrostat uses the same reuse-or-build pattern on the consigne holder.
                    case HYGROSTAT:
                        if (controller instanceof HygrostatListItemController) {
                            ((HygrostatListItemController) controller).update(position, null, device, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new HygrostatListItemController(position, activity, null, null, device, (ViewHolderConsigne) viewHolder, false);
                        }
                        break;

                    case MODULE_NETATMO:
                    case CENTRALE_NETATMO:
                    case HOME_COACH_NETATMO:
                        // The three Netatmo classes are mapped to TYPE_CONSIGNE by
                        // getItemViewType, so this is where their rows are bound.
                        if (controller instanceof NetatmoListItemController) {
                            ((NetatmoListItemController) controller).update(position, null, device, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new NetatmoListItemController(position, activity, null, null, device, (ViewHolderConsigne) viewHolder, false);
                        }
                        break;

                    // The universal control class gets its own controller on the consigne holder.
                    case UNIVERSAL_CONTROL:
                        if (controller instanceof UniversalControlerListItemController) {
                            ((UniversalControlerListItemController) controller).update(position, null, device, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new UniversalControlerListItemController(position, activity, null, null, device, (ViewHolderConsigne) viewHolder, false);
                        }
                        break;
                    // A consigne-layout class with no case keeps the controller already held for
                    // the position, or null.
                    default:
                        break;
                }
            } else if (deviceType != null && viewHolder instanceof ViewHolderUpDownStop) {
                ((ViewHolderUpDownStop) viewHolder).displayRoom = true;
                if (((ViewHolderUpDownStop) viewHolder).vBackground != null) {
                    ((ViewHolderUpDownStop) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                }
                ((ViewHolderUpDownStop) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                // All twelve motorised classes that getItemViewType sends to TYPE_UP_DOWN_STOP are
                // listed here.
                switch (deviceType) {
                    case STORE_BANNE:
                    case RIDEAU_HORIZONTAL:
                    case VOLET_ROULANT:
                    case VOLET_DE_PISCINE:
                    case ECRAN_DE_CINEMA:
                    case PORTE_DE_GARAGE:
                    case VELUX:
                    case VOLET_BATTANT:
                    case STORE:
                    case RIDEAU_VERTICAL:
                    case PORTAIL_ELECTRIQUE:
                    case PORTE_ELECTRIQUE:
                        // The motor controller is updated in place when the slot already holds
                        // one. Otherwise a new one is built.
                        if (controller instanceof MotorListItemController) {
                            ((MotorListItemController) controller).update(position, null, device, (ViewHolderUpDownStop) viewHolder);
                        } else {
                            controller = new MotorListItemController(position, activity, null, null, device, (ViewHolderUpDownStop) viewHolder, false);
                        }
                        break;
                    // Unreachable for classes routed by getItemViewType, since every class it
                    // sends to this layout is named above.
                    default:
                        break;
                }
            } else {
                ((ViewHolderOnOff) viewHolder).displayRoom = true;
                // Reached only for entries without a device class. Their row has the on/off
                // layout, which makes the cast above it hold.
                if (((ViewHolderOnOff) viewHolder).vBackground != null) {
                    ((ViewHolderOnOff) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                }
                ((ViewHolderOnOff) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                // Class-less entries are bound to the remote list controller, updated when the
                // slot already holds one.
                if (controller instanceof RemoteListItemController) {
                    ((RemoteListItemController) controller).update(position, null, device, (ViewHolderOnOff) viewHolder);
                } else {
                    controller = new RemoteListItemController(position, activity, null, null, device, (ViewHolderOnOff) viewHolder, false);
                }
            }

            // On lie le controlleur
            if (controller != null) {
                // The forwarding listeners are set on every bind, so a reused controller is wired
                // again too. They check the adapter's field at the moment of the event, so nothing
                // happens while no listener is set.
                controller.setOnControllerActionStartListener(new BaseListItemController.OnControllerActionStartListener() {
                    @Override
                    public void onActionStartListener() {
                        if (actionStartListener != null) {
                            actionStartListener.onActionStartListener();
                        }
                    }
                });
                // Completion is forwarded the same way. The field is read when the event fires.
                controller.setOnControllerActionEndedListener(new BaseListItemController.OnControllerActionEndedListener() {
                    @Override
                    public void onActionEndedListener() {
                        if (actionEndedListener != null) {
                            actionEndedListener.onActionEndedListener();
                        }
                    }
                });
            }

            // On remplace le controller de la liste
            setController(position, controller);
        } catch (Exception e) {
            // Binding failures are only printed. The row keeps whatever state it had before, and
            // the controllers slot for this position is not rewritten.
            e.printStackTrace();
        }

        // Returned even when binding failed, so the list view always receives a row for the
        // position.
        return view;
    }

    /**
     * Rafraîchie l'adapteur
     */
    public void refreshAdapter(List<DeviceGroup> devices) {
        // Si null on réinitialise les variables et on notifie la vues
        if (devices == null) {
            // Clearing both fields keeps them null together. getCount then reports 0, and
            // getController returns null.
            this.controllers = null;
            this.devices = devices;
            notifyDataSetChanged();
        } else {
            // The array is only reallocated when there was no list before or the size changed. For
            // example, swapping 3 devices for 3 others keeps the old controllers, which are
            // updated or replaced by class on the next bind. Going from 3 to 5 gives a fresh array
            // of five nulls, so every row gets a new controller.
            if(this.devices == null || this.devices.size() != devices.size()) {
                this.controllers = new BaseListItemController[devices.size()];
            }
            // The caller's list is kept by reference, so rows reflect its contents whenever the
            // list view next binds them.
            this.devices = devices;
            // Tells the list view to rebind visible rows. That calls getView again, which reuses
            // or replaces the controllers in the array chosen above.
            notifyDataSetChanged();
        }
    }
}
