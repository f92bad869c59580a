/*
 * Supplies the rows of a device list to an Android AdapterView: rows whose element is a
 * StockedDevice are matched to a DeviceDescriptor, given one of six view types, inflated from the
 * layout for that type and handed to a list-item controller chosen by device type. getView reuses
 * the holder kept in a recycled view's tag, copies the adapter's edit, sort, room-display and
 * checked-position state into it, then either updates the controller already kept for that
 * position, when its class fits, or builds a new one, and stores it back in an array indexed by
 * position. That array is allocated by refreshAdapter, which also keeps a checked position in
 * range on large landscape screens. Start and end events from the controllers are relayed to the
 * adapter's own listeners.
 */
package com.belritix.smartlib.activities.adapter.zone;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.airtreatment.HygrostatListItemController;
import com.belritix.smartlib.business.ui.airtreatment.VMCListItemController;
import com.belritix.smartlib.business.ui.audiovideo.AudiovideoListItemController;
import com.belritix.smartlib.business.ui.consumption.ConsumptionListItemController;
import com.belritix.smartlib.business.ui.detector.DetectorListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.CentralUnitListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ClimatisationListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatUnivListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatVirtuelListItemController;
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
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedDevice;

import java.util.Date;
import java.util.List;

import model.action.IActionDescriptor;
import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;

/**
 * Acts as the data source and also as a click and touch listener whose bodies do nothing. The
 * element and descriptor lists are held by reference, so changes made through insert and remove
 * also reach the caller's lists.
 */
public class ContentZoneListingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnTouchListener {
    public static final double HALF_CIRCLE_DEGREE = 180.0;
    public static final double RANGE = 256.0;
    /**
     * Must equal the number of distinct values getItemViewType can return, here the six constants
     * 0 through 5 below, because an Android list adapter has to report view types in the range 0
     * to getViewTypeCount() minus one; adding a layout means raising this count.
     */
    private static final int TYPE_COUNT = 6;
    /**
     * Each type constant indexes one pool of recycled rows. TYPE_ON_OFF (0) and TYPE_MULTIROOM (5)
     * both use ViewHolderOnOff, with different layouts. TYPE_CONSIGNE (1) uses ViewHolderConsigne,
     * TYPE_UP_DOWN_STOP (2) uses ViewHolderUpDownStop, TYPE_ON_OFF_DIMMER (3) uses
     * ViewHolderOnOffDimmer and TYPE_PHILIPSHUE (4) uses ViewHolderPhilipsHue.
     */
    private static final int TYPE_MULTIROOM = 5;
    private static final int TYPE_PHILIPSHUE = 4;
    /**
     * TYPE_ON_OFF is also the fallback for any element that is not a StockedDevice and for any
     * category and device type pair without a dedicated layout.
     */
    private static final int TYPE_ON_OFF = 0;
    private static final int TYPE_ON_OFF_DIMMER = 3;
    private static final int TYPE_UP_DOWN_STOP = 2;
    private static final int TYPE_CONSIGNE = 1;

    /**
     * Holds one controller slot per row position. getView fills it through setController and reads
     * it back on the next bind of the same position, so a controller of the right class is updated
     * rather than rebuilt. Null until refreshAdapter allocates it, and reset to null when
     * refreshAdapter receives a null list.
     */
    private BaseListItemController[] controllers = null;

    /**
     * Holder for the TYPE_ON_OFF and TYPE_MULTIROOM layouts. It is created once per inflated row
     * and kept in the view's tag, so later binds skip the findViewById lookups. The adapter field
     * points back to the adapter that created it.
     */
    public static class ViewHolderOnOff {
        public ContentZoneListingAdapter adapter;
        public View vBackground;
        public ImageButton ibBackground;
        public ImageView image;
        public TextView name;
        public TextView valeur;
        public ImageButton ibImageButton;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public ImageView ivAction3;
        public ImageView ivEdit_button;
        public ImageView ivAlarme;

        /**
         * Copies of the adapter's flags, written by getView from the adapter's fields each time
         * the row is bound and before the controller is updated or built.
         */
        public boolean editMode = false;
        public boolean sortMode = false;
        public boolean displayRoom = false;
    }

    /**
     * Holder for the TYPE_ON_OFF_DIMMER layout. Besides the on/off fields it keeps the seekbar,
     * its container and the increase and decrease buttons. getView passes it to
     * VARLightListItemController or LEDListItemController.
     */
    public static class ViewHolderOnOffDimmer {
        public ContentZoneListingAdapter adapter;
        public View vBackground;
        public ImageButton ibBackground;
        public ImageView image;
        public TextView name;
        public TextView valeur;
        public SeekBar seekbar;
        public ImageButton ibImageButton;
        public RelativeLayout device_container_intensite;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public ImageView ivAction3;
        public ImageView ivIncrease_button;
        public ImageView ivDecrease_button;
        public ImageView ivEdit_button;
        public ImageView ivAlarme;

        public boolean editMode = false;
        public boolean sortMode = false;
        public boolean displayRoom = false;
    }

    /**
     * Holder for the TYPE_PHILIPSHUE layout. It adds image_mask over the device image and has no
     * ivAlarme field, and getView pairs it only with HueListItemController.
     */
    public static class ViewHolderPhilipsHue {
        public ContentZoneListingAdapter adapter;
        public View vBackground;
        public ImageButton ibBackground;
        public ImageView image;
        public ImageView image_mask;
        public TextView name;
        public TextView valeur;
        public SeekBar seekbar;
        public ImageButton ibImageButton;
        public RelativeLayout device_container_intensite;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public ImageView ivAction3;
        public ImageView ivEdit_button;

        public boolean editMode = false;
        public boolean sortMode = false;
        public boolean displayRoom = false;
    }

    /**
     * Holder for the TYPE_UP_DOWN_STOP layout. It has no ibImageButton, and its edit button is
     * typed ImageButton, so the layout's ivEdit_button view has to be an ImageButton for the cast
     * in getView to succeed.
     */
    public static class ViewHolderUpDownStop {
        public ContentZoneListingAdapter adapter;
        public View vBackground;
        public ImageButton ibBackground;
        public ImageView image;
        public TextView name;
        public TextView valeur;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public ImageView ivAction3;
        public ImageButton ivEdit_button;
        public ImageView ivAlarme;

        public boolean editMode = false;
        public boolean sortMode = false;
        public boolean displayRoom = false;
    }

    /**
     * Holder for the TYPE_CONSIGNE layout, shared by several controllers that getView chooses by
     * device type. The consigne text is made visible once at inflation, while ivStateIconFlagOver
     * is hidden again on each bind before the controller is updated.
     */
    public static class ViewHolderConsigne {
        public ContentZoneListingAdapter adapter;
        public View vBackground;
        public ImageButton ibBackground;
        public ImageView image;
        public ImageView image_mask;
        public TextView name;
        public TextView valeur;
        public TextView consigne;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public ImageView ivAction3;
        public ImageButton ivEdit_button;
        public ImageView ivAlarme;
        public ImageView ivStateIconFlagOver;

        public boolean editMode = false;
        public boolean sortMode = false;
        public boolean displayRoom = false;
    }

    /**
     * Passed to each controller only through its constructor; update does not receive it. A
     * controller therefore holds the value this field had when that controller was built.
     */
    private ViewGroup detailViewGroup;

    private AppCompatActivity activity;
    /**
     * Rows whose element is a StockedDevice become devices; any other object gets TYPE_ON_OFF. The
     * list is shared with the caller, not copied.
     */
    private List<Object> elements = null;
    /**
     * Entries are indexed either by row position or by a number stored on each StockedDevice,
     * depending on customDisplayOrder and isCatgDisplay. getDeviceItem accepts an entry only when
     * its device key matches the row's key.
     */
    private List<DeviceDescriptor> devices = null;
    private LayoutInflater inflater;
    private boolean displayRoom = false;
    private boolean editMode = false;
    private boolean sortMode = false;
    private float mDownX;
    private float mDownY;
    private boolean hasMoved;
    private Date downDate = null;
    /**
     * Guards only the add and remove calls in insert and remove; getCount, getItem and getView
     * read the lists without taking it.
     */
    private final Object lock = new Object();
    /**
     * When true, refreshAdapter keeps checkedItemPosition on an existing row; the flag is also
     * passed to each new controller.
     */
    private boolean isLargeAndLandscapeScreen = false;
    /**
     * With customDisplayOrder set, getDeviceItem indexes devices by a number carried on the
     * StockedDevice instead of the row position. isCatgDisplay then picks getCategoryNumber over
     * getNumber.
     */
    private boolean customDisplayOrder = false;
    private boolean isCatgDisplay;
    /**
     * The value -1 means no row is checked. The row at this position shows its vBackground and the
     * others hide it. setCheckedItemPosition stores it directly and refreshAdapter adjusts it.
     */
    private int checkedItemPosition = -1;

    /**
     * Each listener is single and replaced by its setter. The wrappers that getView installs on
     * controllers read these fields at the moment an event fires, so a listener set after rows are
     * bound still receives events, and a null listener turns the event into a no-op.
     */
    private OnActionStartListener actionStartListener = null;
    private OnActionEndedListener actionEndedListener = null;
    private OnCheckedItemPositionChangedListener checkedItemPositionChangedListener = null;
    private boolean isPushValid;

    /**
     * Only stores its arguments. controllers stays null until refreshAdapter is called with a
     * non-null list, so getController returns null for every position before then.
     */
    public ContentZoneListingAdapter(
            AppCompatActivity activity,
            List<Object> objects,
            List<DeviceDescriptor> devices,
            Boolean displayRoom,
            boolean isLargeAndLandscapeScreen,
            boolean customDisplayOrder,
            boolean isCatgDisplay)
    {
        super();
        this.activity = activity;
        this.elements = objects;
        this.devices = devices;
        // The inflater is taken from the activity, so inflated rows use that activity's context
        // and theme.
        this.inflater = LayoutInflater.from(activity);
        // A null Boolean is treated as false rather than unboxed, which would throw a
        // NullPointerException.
        this.displayRoom = (displayRoom != null && displayRoom);
        this.isLargeAndLandscapeScreen = isLargeAndLandscapeScreen;
        this.customDisplayOrder = customDisplayOrder;
        this.isCatgDisplay = isCatgDisplay;
    }

    public void setOnActionStartListener(OnActionStartListener listener) {
        actionStartListener = listener;
    }

    public void setOnActionEndedListener(OnActionEndedListener listener) {
        actionEndedListener = listener;
    }

    /**
     * The listener is called by setCheckedItemPosition on every call, and by refreshAdapter when
     * it moves the selection to row 0.
     */
    public void setOnCheckedItemPositionChangedListener(OnCheckedItemPositionChangedListener listener) {
        checkedItemPositionChangedListener = listener;
    }

    /**
     * Returns -1 when no row is checked.
     */
    public int getCheckedItemPosition() {
        return checkedItemPosition;
    }

    /**
     * There is no range check, so any value is stored. The list is then redrawn so each visible
     * row re-evaluates its highlight, and the listener is told even when the value did not change.
     */
    public void setCheckedItemPosition(int checkedItemPosition) {
        this.checkedItemPosition = checkedItemPosition;
        this.notifyDataSetChanged();
        if (checkedItemPositionChangedListener != null) {
            checkedItemPositionChangedListener.onCheckedItemPositionChangedListener(checkedItemPosition);
        }
    }

    public void setDetailViewGroup(ViewGroup detailViewGroup) {
        this.detailViewGroup = detailViewGroup;
    }

    /**
     * Returns the live list, so a caller that changes it should redraw through
     * notifyDataSetChanged or refreshAdapter.
     */
    public List<Object> getElements() {
        return elements;
    }

    public List<DeviceDescriptor> getDevices() {
        return devices;
    }

    /**
     * A null list counts as empty, so no rows are shown before refreshAdapter runs or after it is
     * given null.
     */
    @Override
    public int getCount() {
        return (elements == null ? 0 : elements.size());
    }

    /**
     * Returns null when there is no list; a position outside the list still throws from List.get.
     */
    @Override
    public Object getItem(int position) {
        return (elements == null ? null : elements.get(position));
    }

    /**
     * Resolves the descriptor for a StockedDevice row and returns null for any other element. It
     * first picks a candidate from devices by index and keeps it only if its device key equals the
     * row's key; otherwise it looks the key up in ResourcesSingleton. The index is only a fast
     * path, and a mismatch falls back to the lookup by key.
     */
    public DeviceDescriptor getDeviceItem(int position) {
        DeviceDescriptor deviceDescriptor = null;

        if (getItem(position) instanceof StockedDevice) {
            DeviceDescriptor foundByPosition = null;
            StockedDevice item = (StockedDevice)getItem(position);
            // Example: with customDisplayOrder set and isCatgDisplay false, a StockedDevice whose
            // getNumber is 7 reads devices.get(7) when devices has at least 8 entries. With only 5
            // entries no candidate is taken, and the key lookup below decides.
            if (customDisplayOrder) {
                if (isCatgDisplay) {
                    if (item != null && item.getCategoryNumber() != null && devices != null && devices.size() > item.getCategoryNumber()) {
                        foundByPosition = devices.get(item.getCategoryNumber());
                    }
                }else {
                    if (item != null && item.getNumber() != null && devices != null && devices.size() > item.getNumber()) {
                        foundByPosition = devices.get(item.getNumber());
                    }
                }
            } else {
                // Without a custom order the row position is the index. For example, row 3 reads
                // devices.get(3) when devices holds 4 or more entries.
                if (devices != null && devices.size() > position) {
                    foundByPosition = devices.get(position);
                }
            }
            // A candidate is kept only when its device key equals the row's key; a mismatch leaves
            // deviceDescriptor null for the lookup below.
            if (item != null && foundByPosition != null) {
                if (foundByPosition.getDevice_key().equals(item.getDeviceKey())) {
                    deviceDescriptor = foundByPosition;
                }
            }
            if (deviceDescriptor == null) {
                // The item cannot be null here, because instanceof is false for null. The lookup's
                // result, null included, is returned as it is.
                deviceDescriptor = ResourcesSingleton.getInstance().getDevice(item.getDeviceKey());
            }
        }

        return deviceDescriptor;
    }

    /**
     * Chooses the layout from the category and device type parsed from the StockedDevice's
     * strings, and a device type gets a special layout only under the category where it is listed.
     * For example, HYGROSTAT under AIR_TREATMENT gives TYPE_CONSIGNE (1), while UNIVERSAL_CONTROL
     * gets TYPE_CONSIGNE only under UNIVERSAL and falls to TYPE_ON_OFF under any other category.
     */
    @Override
    public int getItemViewType(int position) {
        // Reads elements.get directly, so an out-of-range position throws. A non-StockedDevice
        // element skips to the TYPE_ON_OFF return at the end.
        if (elements != null && elements.get(position) instanceof StockedDevice) {
            DeviceCategoryEnum devcCatgClsid = Global.getEnumFromString(DeviceCategoryEnum.class, ((StockedDevice) elements.get(position)).getCategoryClsid());
            DeviceTypeEnum classType = Global.getEnumFromString(DeviceTypeEnum.class, ((StockedDevice) elements.get(position)).getDeviceType());

            // A Java switch on a null enum throws NullPointerException, so an item whose lookups
            // above do not resolve is shown as TYPE_ON_OFF. Any category or device type not matched
            // below falls through to TYPE_ON_OFF.
            if (devcCatgClsid == null || classType == null) {
                return TYPE_ON_OFF;
            }
            // Each inner switch returns on a match; otherwise it breaks out of both levels to the
            // final TYPE_ON_OFF return.
            switch (devcCatgClsid) {
                // The twelve MOTOR types listed here are the same twelve that getView sends to
                // MotorListItemController.
                case MOTOR :
                    switch (classType) {
                        /* store */
                        case STORE_BANNE:
                        case RIDEAU_HORIZONTAL:
                        case VOLET_ROULANT:
                        case VOLET_DE_PISCINE :
                        case ECRAN_DE_CINEMA :
                        case PORTE_DE_GARAGE :
                        case VELUX :
                        case VOLET_BATTANT :
                        case STORE :
                        case RIDEAU_VERTICAL :
                        case PORTAIL_ELECTRIQUE :
                        case PORTE_ELECTRIQUE :
                            return TYPE_UP_DOWN_STOP;
                        default :
                            break;
                    }
                    break;

                case HEATING_COOLING:
                    /* consigne */
                    switch (classType) {
                        case CLIMATISATION :
                        case CENTRALE_THERMOREGULATION :
                        case THERMOSTAT_D_AMBIANCE :
                        case THERMOSTAT_VIRTUEL :
                            return TYPE_CONSIGNE;
                        default :
                            break;
                    }
                    break;
                case UNIVERSAL:
                    switch (classType) {
                        case UNIVERSAL_CONTROL:
                            return TYPE_CONSIGNE;
                        default:
                            break;
                    }
                    break;
                // VARIATEUR_230V, VARIATEUR_1_10V and LED_RVB share the dimmer layout and
                // PHILIPS_HUE has its own; any other type in this category gets TYPE_ON_OFF.
                case LIGHTING:
                    /* pastille on/off */
                    switch (classType) {
                        case VARIATEUR_230V:
                        case VARIATEUR_1_10V:
                        case LED_RVB: {
                            return TYPE_ON_OFF_DIMMER;
                        }
                        case PHILIPS_HUE: {
                            return TYPE_PHILIPSHUE;
                        }
                        default :
                            break;
                    }
                    break;
                // SONOS and MULTIROOM get TYPE_MULTIROOM, which differs from TYPE_ON_OFF only in
                // the layout file; both bind through ViewHolderOnOff.
                case AUDIOVIDEO:
                    switch (classType) {
                        /* pastille on/off */
                        case SONOS :
                        case MULTIROOM :
                            return TYPE_MULTIROOM;
                        default :
                            break;
                    }
                    break;
                case AIR_TREATMENT :
                    switch (classType) {
                        /* consigne */
                        case HYGROSTAT :
                            return TYPE_CONSIGNE;
                        default :
                            break;
                    }
                    break;
                // These three types get TYPE_CONSIGNE only under the SENSOR category. Under any
                // other category they fall to TYPE_ON_OFF, and getView then binds them with
                // DetectorListItemController.
                case SENSOR:
                    switch (classType) {
                        /* consigne */
                        case HOME_COACH_NETATMO :
                        case CENTRALE_NETATMO :
                        case MODULE_NETATMO :
                            return TYPE_CONSIGNE;
                        default :
                            break;
                    }
                    break;
                default :
                    break;
            }
       }
        return TYPE_ON_OFF;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * The position doubles as the id, so ids shift when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for -1, the value checkedItemPosition holds when nothing is checked, and also
     * before the array exists or for a position past its end.
     */
    public BaseListItemController getController(int position) {
        BaseListItemController result = null;

        if (position != -1 && controllers != null && controllers.length > position) {
            result = controllers[position];
        }
        return result;
    }

    /**
     * Writes without bounds or null checks, so it needs the array allocated by refreshAdapter with
     * more slots than position; getView calls it inside its try block.
     */
    public void setController(int position, BaseListItemController controller) {
        controllers[position] = controller;
    }

    /**
     * Binds a row in two phases. First it gets or creates the holder for the row's view type.
     * Then, inside one try block, it refreshes the holder's flags, highlight and sort icon and
     * updates or creates the controller that fills the holder. The holder class picks the branch
     * and the device type picks the controller, and the result is stored so the next bind at this
     * position can reuse it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        Object viewHolder = null;
        StockedDevice item = null;
        DeviceDescriptor deviceItem = null;

        // For an element that is not a StockedDevice, item and deviceItem stay null.
        if (getItem(position) instanceof StockedDevice) {
            item = (StockedDevice)getItem(position);
            deviceItem = getDeviceItem(position);
        }

        // Because getViewTypeCount reports TYPE_COUNT types, the list hands back only a
        // convertView of this same type, so the holder in its tag has the class the branches below
        // expect.
        int type = getItemViewType(position);

        if (view != null ) {
            // A recycled view is not inflated again; its holder comes from the tag set when the
            // view was created.
            viewHolder = view.getTag();
        } else {
            switch (type)
            {
                case TYPE_ON_OFF_DIMMER:
                    // Inflating with attachToRoot false applies the parent's layout parameters
                    // without adding the row to the parent; the list adds the returned view
                    // itself.
                    view = inflater.inflate(R.layout.device_on_off_dimmer, parent, false);
                    viewHolder = new ViewHolderOnOffDimmer();
                    ((ViewHolderOnOffDimmer)viewHolder).adapter = this;
                    ((ViewHolderOnOffDimmer)viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderOnOffDimmer)viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderOnOffDimmer)viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderOnOffDimmer)viewHolder).ibImageButton = (ImageButton) view.findViewById(R.id.ibImageButton);
                    ((ViewHolderOnOffDimmer)viewHolder).device_container_intensite = (RelativeLayout) view.findViewById(R.id.device_container_intensite);
                    ((ViewHolderOnOffDimmer)viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderOnOffDimmer)viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderOnOffDimmer)viewHolder).seekbar = (SeekBar) view.findViewById(R.id.device_seekbar);
                    ((ViewHolderOnOffDimmer)viewHolder).ivIncrease_button = (ImageView) view.findViewById(R.id.ivIncrease_button);
                    ((ViewHolderOnOffDimmer)viewHolder).ivDecrease_button = (ImageView) view.findViewById(R.id.ivDecrease_button);
                    ((ViewHolderOnOffDimmer)viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderOnOffDimmer)viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderOnOffDimmer)viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    ((ViewHolderOnOffDimmer)viewHolder).ivEdit_button = (ImageView) view.findViewById(R.id.ivEdit_button);
                    ((ViewHolderOnOffDimmer)viewHolder).ivAlarme = (ImageView) view.findViewById(R.id.ivAlarme);
                    break;

                case TYPE_PHILIPSHUE:
                    view = inflater.inflate(R.layout.device_philipshue, parent, false);
                    viewHolder = new ViewHolderPhilipsHue();
                    ((ViewHolderPhilipsHue) viewHolder).adapter = this;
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

                case TYPE_UP_DOWN_STOP:
                    view = inflater.inflate(R.layout.device_updownstop, parent, false);
                    viewHolder = new ViewHolderUpDownStop();
                    ((ViewHolderUpDownStop) viewHolder).adapter = this;
                    ((ViewHolderUpDownStop) viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderUpDownStop) viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderUpDownStop) viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderUpDownStop) viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderUpDownStop) viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderUpDownStop) viewHolder).ivEdit_button = (ImageButton) view.findViewById(R.id.ivEdit_button);
                    ((ViewHolderUpDownStop) viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderUpDownStop) viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderUpDownStop) viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    ((ViewHolderUpDownStop) viewHolder).ivAlarme = (ImageView) view.findViewById(R.id.ivAlarme);
                    break;

                // The adapter makes this layout's consigne text visible only once, here at
                // inflation.
                case TYPE_CONSIGNE:
                    view = inflater.inflate(R.layout.device_consigne, parent, false);
                    viewHolder = new ViewHolderConsigne();
                    ((ViewHolderConsigne) viewHolder).adapter = this;
                    ((ViewHolderConsigne) viewHolder).vBackground = view.findViewById(R.id.vBackground);
                    ((ViewHolderConsigne) viewHolder).ibBackground = (ImageButton) view.findViewById(R.id.ibBackground);
                    ((ViewHolderConsigne) viewHolder).image = (ImageView) view.findViewById(R.id.device_image);
                    ((ViewHolderConsigne) viewHolder).image_mask = (ImageView) view.findViewById(R.id.device_image_mask);
                    ((ViewHolderConsigne) viewHolder).name = (TextView) view.findViewById(R.id.device_name);
                    ((ViewHolderConsigne) viewHolder).valeur = (TextView) view.findViewById(R.id.device_etat);
                    ((ViewHolderConsigne) viewHolder).consigne = (TextView) view.findViewById(R.id.device_consigne);
                    ((ViewHolderConsigne) viewHolder).ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
                    ((ViewHolderConsigne) viewHolder).ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
                    ((ViewHolderConsigne) viewHolder).ivAction3 = (ImageView) view.findViewById(R.id.ivAction3);
                    ((ViewHolderConsigne) viewHolder).ivEdit_button = (ImageButton) view.findViewById(R.id.ivEdit_button);
                    ((ViewHolderConsigne) viewHolder).ivAlarme = (ImageView) view.findViewById(R.id.ivAlarme);
                    ((ViewHolderConsigne) viewHolder).ivStateIconFlagOver = (ImageView) view.findViewById(R.id.ivStateIconFlagOver);
                    ((ViewHolderConsigne) viewHolder).consigne.setVisibility(View.VISIBLE);
                    break;

                // Multiroom rows reuse ViewHolderOnOff, so below they take the same binding branch
                // as on/off rows and are routed by device type.
                case TYPE_MULTIROOM:
                    view = inflater.inflate(R.layout.device_on_off_multiroom, parent, false);
                    viewHolder = new ViewHolderOnOff();
                    ((ViewHolderOnOff) viewHolder).adapter = this;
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

                // Any unexpected view type also lands here.
                case TYPE_ON_OFF:
                default:
                    view = inflater.inflate(R.layout.device_on_off, parent, false);
                    viewHolder = new ViewHolderOnOff();
                    ((ViewHolderOnOff) viewHolder).adapter = this;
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

            }
            // Stores the holder in the row view, so a later getView with this view as convertView
            // can skip inflation and lookups.
            view.setTag(viewHolder);
        }

        // Any exception during binding is printed, and the inflated or recycled view is still
        // returned, possibly only partly bound.
        try {
            // The controller left at this position by the previous bind, or null. It is reused
            // only if its class fits the row's device type.
            BaseListItemController controller = getController(position);
            DeviceTypeEnum classType = null;
            // Set to 1 by the TELECOMMANDE_UNIVERSELLE case when the descriptor lists an action
            // that matches the string checked there.
            int hasAVAction = 0;

            // The descriptor's type takes precedence; without a descriptor, the type string of the
            // StockedDevice is parsed. A classType that stays null sends the row to the final else
            // branch.
            if (deviceItem != null) {
                classType = deviceItem.getDevc_clsid();
            } else {
                classType = Global.getEnumFromString(DeviceTypeEnum.class, ((StockedDevice)elements.get(position)).getDeviceType());
            }
            // The holder class, and so the view type from getItemViewType, picks the branch;
            // classType picks the case in its inner switch. A device type that matches no case in
            // its branch leaves controller as it was read from the array.
            if (classType != null && viewHolder instanceof ViewHolderOnOffDimmer) {
                ((ViewHolderOnOffDimmer) viewHolder).editMode = this.editMode;
                ((ViewHolderOnOffDimmer) viewHolder).sortMode = this.sortMode;
                ((ViewHolderOnOffDimmer) viewHolder).displayRoom = this.displayRoom;
                if (((ViewHolderOnOffDimmer) viewHolder).vBackground != null) {
                    // Only the checked row shows vBackground. INVISIBLE, unlike GONE, keeps the
                    // same layout size in both states.
                    if (checkedItemPosition == position) {
                        ((ViewHolderOnOffDimmer) viewHolder).vBackground.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolderOnOffDimmer) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                    }
                }
                // In sort mode the first action icon becomes a list icon; otherwise it is a right
                // chevron. It is set on every bind because the view may be recycled from a row
                // drawn in the other mode.
                if (sortMode == true) {
                    ((ViewHolderOnOffDimmer) viewHolder).ivAction1.setImageResource(R.drawable.icon_list);
                } else {
                    ((ViewHolderOnOffDimmer) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                }
                // Every case below follows the same update-or-build rule. A controller of the
                // matching class is rebound with update to the new position, item, descriptor and
                // holder. Otherwise a new one is built with the activity, detailViewGroup and
                // screen flag, and it replaces any controller of another class in the array.
                switch (classType) {
                    case VARIATEUR_230V:
                    case VARIATEUR_1_10V:
                        if (controller instanceof VARLightListItemController) {
                            ((VARLightListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOffDimmer) viewHolder);
                        } else {
                            controller = new VARLightListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOffDimmer) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case LED_RVB:
                        if (controller instanceof LEDListItemController) {
                            ((LEDListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOffDimmer) viewHolder);
                        } else {
                            controller = new LEDListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOffDimmer) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    default:
                        break;
                }
            } else if (classType != null && viewHolder instanceof ViewHolderPhilipsHue) {
                ((ViewHolderPhilipsHue) viewHolder).editMode = this.editMode;
                ((ViewHolderPhilipsHue) viewHolder).sortMode = this.sortMode;
                ((ViewHolderPhilipsHue) viewHolder).displayRoom = this.displayRoom;
                if (((ViewHolderPhilipsHue) viewHolder).vBackground != null) {
                    if (checkedItemPosition == position) {
                        ((ViewHolderPhilipsHue) viewHolder).vBackground.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolderPhilipsHue) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                    }
                }
                if (sortMode == true) {
                    ((ViewHolderPhilipsHue) viewHolder).ivAction1.setImageResource(R.drawable.icon_list);
                } else {
                    ((ViewHolderPhilipsHue) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                }
                // Any device type that reaches the TYPE_PHILIPSHUE holder gets
                // HueListItemController, without a switch on classType.
                if (controller instanceof HueListItemController) {
                    ((HueListItemController) controller).update(position, item, deviceItem, (ViewHolderPhilipsHue) viewHolder);
                } else {
                    controller = new HueListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderPhilipsHue) viewHolder, isLargeAndLandscapeScreen);
                }
            } else if (classType != null && viewHolder instanceof ViewHolderConsigne) {
                ((ViewHolderConsigne) viewHolder).editMode = this.editMode;
                ((ViewHolderConsigne) viewHolder).sortMode = this.sortMode;
                ((ViewHolderConsigne) viewHolder).displayRoom = this.displayRoom;
                if (((ViewHolderConsigne) viewHolder).vBackground != null) {
                    if (checkedItemPosition == position) {
                        ((ViewHolderConsigne) viewHolder).vBackground.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolderConsigne) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                    }
                }
                if (sortMode == true) {
                    ((ViewHolderConsigne) viewHolder).ivAction1.setImageResource(R.drawable.icon_list);
                } else {
                    ((ViewHolderConsigne) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                }
                ((ViewHolderConsigne) viewHolder).ivStateIconFlagOver.setVisibility(View.GONE);
                // ivStateIconFlagOver is hidden just before this switch, so a controller that
                // needs it has to show it again on each bind.
                switch (classType) {
                    case THERMOSTAT_UNIVERSEL:
                    case THERMOSTAT_D_AMBIANCE:
                        // A controller of either thermostat class is kept as it is; the connector
                        // string below is consulted only when a new controller has to be built.
                        if (controller instanceof ThermostatUnivListItemController) {
                            ((ThermostatUnivListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else if (controller instanceof ThermostatListItemController) {
                            ((ThermostatListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else {
                            // A StockedDevice whose connector string equals this literal gets
                            // ThermostatUnivListItemController. A null item, a null connector or
                            // any other value gets ThermostatListItemController.
                            if (item != null && item.getConn_clsid_cdata() != null && item.getConn_clsid_cdata().equals("CLSID-CONN-P-BUS-UNIVERSAL")) {
                                controller = new ThermostatUnivListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                            } else {
                                controller = new ThermostatListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                            }
                        }
                        break;
                    case THERMOSTAT_VIRTUEL:
                        if (controller instanceof ThermostatVirtuelListItemController) {
                            ((ThermostatVirtuelListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new ThermostatVirtuelListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case CLIMATISATION:
                        if (controller instanceof ClimatisationListItemController) {
                            ((ClimatisationListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new ClimatisationListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case HYGROSTAT:
                        if (controller instanceof HygrostatListItemController) {
                            ((HygrostatListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new HygrostatListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case CENTRALE_THERMOREGULATION:
                        if (controller instanceof CentralUnitListItemController) {
                            ((CentralUnitListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new CentralUnitListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case HOME_COACH_NETATMO:
                    case CENTRALE_NETATMO:
                    case MODULE_NETATMO:
                        if (controller instanceof NetatmoListItemController) {
                            ((NetatmoListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new NetatmoListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case UNIVERSAL_CONTROL :
                        if (controller instanceof UniversalControlerListItemController) {
                            ((UniversalControlerListItemController) controller).update(position, item, deviceItem, (ViewHolderConsigne) viewHolder);
                        } else {
                            controller = new UniversalControlerListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderConsigne) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    default:
                        break;
                }
            } else if (classType != null && viewHolder instanceof ViewHolderUpDownStop) {
                ((ViewHolderUpDownStop) viewHolder).editMode = this.editMode;
                ((ViewHolderUpDownStop) viewHolder).sortMode = this.sortMode;
                ((ViewHolderUpDownStop) viewHolder).displayRoom = this.displayRoom;
                if (((ViewHolderUpDownStop) viewHolder).vBackground != null) {
                    if (checkedItemPosition == position) {
                        ((ViewHolderUpDownStop) viewHolder).vBackground.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolderUpDownStop) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                    }
                }
                if (sortMode == true) {
                    ((ViewHolderUpDownStop) viewHolder).ivAction1.setImageResource(R.drawable.icon_list);
                } else {
                    ((ViewHolderUpDownStop) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                }
                // These twelve types match those that getItemViewType maps to TYPE_UP_DOWN_STOP
                // under the MOTOR category.
                switch (classType) {
                    /* store */
                    case STORE_BANNE:
                    case RIDEAU_HORIZONTAL:
                    case VOLET_ROULANT:
                    case VOLET_DE_PISCINE :
                    case ECRAN_DE_CINEMA :
                    case PORTE_DE_GARAGE :
                    case VELUX :
                    case VOLET_BATTANT :
                    case STORE :
                    case RIDEAU_VERTICAL :
                    case PORTAIL_ELECTRIQUE :
                    case PORTE_ELECTRIQUE :
                        if (controller instanceof MotorListItemController) {
                            ((MotorListItemController) controller).update(position, item, deviceItem, (ViewHolderUpDownStop) viewHolder);
                        } else {
                            controller = new MotorListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderUpDownStop) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    default:
                        break;
                }
            } else if (classType != null && viewHolder instanceof ViewHolderOnOff) {
                ((ViewHolderOnOff) viewHolder).editMode = this.editMode;
                ((ViewHolderOnOff) viewHolder).sortMode = this.sortMode;
                ((ViewHolderOnOff) viewHolder).displayRoom = this.displayRoom;
                if (((ViewHolderOnOff) viewHolder).vBackground != null) {
                    if (checkedItemPosition == position) {
                        ((ViewHolderOnOff) viewHolder).vBackground.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolderOnOff) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                    }
                }
                if (sortMode == true) {
                    ((ViewHolderOnOff) viewHolder).ivAction1.setImageResource(R.drawable.icon_list);
                } else {
                    ((ViewHolderOnOff) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                }
                // These types go to TORLightListItemController. None of them has its own view type
                // in getItemViewType, so they reach this branch through TYPE_ON_OFF.
                switch (classType) {
                    case SCENE_SCENARIO :
                    case MOBILE_SCHEME :
                    case PRISES_ELECTRIQUES :
                    case ECLAIRAGE :
                    case SWITCH :
                    case DESHUMIDIFICATEUR :
                    case RADIATEUR :
                    case VANNE_KIEBACK_N_PETER :
                    case CHAUDIERE :
                    case SECHE_SERVIETTE :
                    case FILTRATION_PISCINE :
                    case ELECTROLYSEUR :
                    case ELECTROVANNE :
                    case CONTRE_COURANT :
                    case REGULATEUR_PH :
                    case CUMULUS :
                    case PLANCHER_CHAUFFANT :
                    case SERRURE_CONNECTEE :
                    case SIMONS_VOSS :
                        if (controller instanceof TORLightListItemController) {
                            ((TORLightListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new TORLightListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    // These types are bound with RemoteListItemController, the same class the
                    // final else branch uses when classType is null.
                    case SATELLITE :
                    case AUDIOVIDEO_UNIVERSEL :
                    case RECEIVER :
                    case VIDEO_PROJ :
                    case PLEX :
                    case TELEVISION :
                    case SMART_TV :
                    case LECTEUR_DVD :
                    case DUNEHD :
                    case XBMC :
                    case POPCORN :
                    case TUNER :
                        if (controller instanceof RemoteListItemController) {
                            ((RemoteListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new RemoteListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    // The first three types here get TYPE_CONSIGNE under the SENSOR category and
                    // are then bound in the ViewHolderConsigne branch with
                    // NetatmoListItemController. With the on/off holder they share
                    // DetectorListItemController with the rest of this list.
                    case CENTRALE_NETATMO :
                    case MODULE_NETATMO :
                    case HOME_COACH_NETATMO :
                    case CONSOMMATION_D_EAU :
                    case CONSOMMATION_DE_LIQUIDE :
                    case COMPTEUR_ELECTRIQUE :
                    case ENERGIE_ELECTRIQUE :
                    case INTENSITE :
                    case TENSION :
                    case FREQUENCE_ELECTRIQUE :
                    case GESTIONNAIRE_ENERGIE :
                    case CONSOMMATION_DE_GAZ :
                    case CONSOMMATION_DE_CARBURANT :
                    case ANEMOMETRE :
                    case DENSITE_DE_L_AIR :
                    case ENTHALPIE :
                    case HUMIDITE_DE_L_AIR :
                    case HUMIDITE_DU_SOL :
                    case LUMINOSITE :
                    case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT :
                    case NIVEAU_DE_BRUIT :
                    case NIVEAU_CO2 :
                    case NIVEAU_DE_CHLORE :
                    case NIVEAU_PH :
                    case NIVEAU_DE_REMPLISSAGE :
                    case PRECIPITATIONS :
                    case PRESSION_ATMOSPHERIQUE :
                    case THERMOMETRE :
                    case AZIMUT_SOLAIRE :
                    case ELEVATION_DU_SOLEIL :
                    case DETECTEUR_DE_VIBRATION :
                    case IRRADIANCE_SOLAIRE :
                    case BRIS_DE_GLACE :
                    case FERMETURE :
                    case FOND_DE_PORTE :
                    case FUITE_DE_GAZ :
                    case FUITE_D_EAU :
                    case FUITE_DE_CARBURANT :
                    case FUITE_DE_LIQUIDE :
                    case FUMEE_FEU :
                    case MOUVEMENT :
                    case OUVERTURE :
                    case PRESENCE :
                    case CHUTE :
                    case APPEL_D_URGENCE :
                    case DETECTEUR_DE_PLUIE :
                    case DETECTEUR_DE_NEIGE :
                    case POIGNEE_DE_FENETRE :
                    case FLAG :
                    case DATE :
                    case HEURE :
                    case STATION_D_HORLOGE :
                    case THERMOSTAT_UNIVERSEL :
                    case DETECTOR_UNIVERSEL :
                    case SENSOR_UNIVERSEL :
                    case CONSUMPTION_UNIVERSEL :
                    case VENTILATION_UNIVERSEL :
                    case TRAITEMENT_EAU_UNIVERSEL :
                    case REMOTE_UNIVERSEL :
                    case MOTOR_UNIVERSEL :
                    case LIGHTING_UNIVERSEL :
                    case PROTECTION_UNIVERSEL :
                        if (controller instanceof DetectorListItemController) {
                            ((DetectorListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new DetectorListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case TELECOMMANDE_UNIVERSELLE :
                        // A universal remote with an audio/video action is shown as a remote, otherwise as a detector
                        if (deviceItem != null && deviceItem.getActions() != null) {
                            // Stops at the first action whose class string equals the literal.
                            // equals is called on the literal, so an action with a null class
                            // string does not throw.
                            for (IActionDescriptor actionItem : deviceItem.getActions()) {
                                if ("CLSID-ACTION-AV".equals(actionItem.getAction_clsid_cdata())) {
                                    hasAVAction = 1;
                                    break;
                                }
                            }
                        }
                        // Example: a descriptor with several other actions and one matching action
                        // gives hasAVAction 1 and a RemoteListItemController. A missing
                        // descriptor, no actions or no match gives DetectorListItemController.
                        if (hasAVAction != 0) {
                            if (controller instanceof RemoteListItemController) {
                                ((RemoteListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                            } else {
                                controller = new RemoteListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                            }
                        } else {
                            if (controller instanceof DetectorListItemController) {
                                ((DetectorListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                            } else {
                                controller = new DetectorListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                            }
                        }
                        break;
                    // Each remaining case maps its device types to one controller class under the
                    // same update-or-build rule.
                    case TELECOMMANDE_POUSSOIR :
                    case TELECOMMANDE_POUSSOIR_OFF :
                    case TELECOMMANDE_POUSSOIR_ON :
                    case TELECOMMANDE_POUSSOIR_TOGGLE :
                    case TELECOMMANDE_PULSE :
                    case TELECOMMANDE_DIM_UPDOWN :
                    case TELECOMMANDE_1BYTE :
                    case TELECOMMANDE_2BYTE :
                        if (controller instanceof RemotePushListItemController) {
                            ((RemotePushListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new RemotePushListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case CENTRALE_ALARM_KNX :
                        if (controller instanceof KNXAlarmListItemController) {
                            ((KNXAlarmListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new KNXAlarmListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case SONOS :
                    case MULTIROOM :
                        if (controller instanceof AudiovideoListItemController) {
                            ((AudiovideoListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new AudiovideoListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case VMC_HELIOS :
                    case VMC :
                        if (controller instanceof VMCListItemController) {
                            ((VMCListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new VMCListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case ALARME_TYXAL_PLUS:
                        if (controller instanceof AlarmTyxalListItemController) {
                            ((AlarmTyxalListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new AlarmTyxalListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case VARUNA:
                        if (controller instanceof VarunaListItemController) {
                            ((VarunaListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new VarunaListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    // These types reuse DetectorListItemController, like the large group above.
                    case TYWATT:
                    case EIS:
                    case RADON:
                    case PARTICLE:
                    case O3:
                    case VOC:
                        if (controller instanceof DetectorListItemController) {
                            ((DetectorListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new DetectorListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    case TELEINFO :
                        if (controller instanceof ConsumptionListItemController) {
                            ((ConsumptionListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                        } else {
                            controller = new ConsumptionListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                        }
                        break;
                    // An unlisted type keeps the controller read for this position, which may be
                    // null or of another class, and it is stored back unchanged.
                    default:
                        break;
                }
            } else {
                // Unknown device type: shown as a remote
                ((ViewHolderOnOff) viewHolder).editMode = this.editMode;
                ((ViewHolderOnOff) viewHolder).sortMode = this.sortMode;
                ((ViewHolderOnOff) viewHolder).displayRoom = this.displayRoom;
                // Reached when classType is null. getItemViewType returns TYPE_ON_OFF when its own
                // lookups fail, and that view type uses a ViewHolderOnOff.
                if (((ViewHolderOnOff) viewHolder).vBackground != null) {
                    if (checkedItemPosition == position) {
                        ((ViewHolderOnOff) viewHolder).vBackground.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolderOnOff) viewHolder).vBackground.setVisibility(View.INVISIBLE);
                    }
                }
                if (sortMode == true) {
                    ((ViewHolderOnOff) viewHolder).ivAction1.setImageResource(R.drawable.icon_list);
                } else {
                    ((ViewHolderOnOff) viewHolder).ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                }
                if (controller instanceof RemoteListItemController) {
                    ((RemoteListItemController) controller).update(position, item, deviceItem, (ViewHolderOnOff) viewHolder);
                } else {
                    controller = new RemoteListItemController(position, this.activity, this.detailViewGroup, item, deviceItem, (ViewHolderOnOff) viewHolder, isLargeAndLandscapeScreen);
                }
            }
            // New wrapper listeners are created on each bind. They read actionStartListener and
            // actionEndedListener only when fired, so the adapter's listeners can be changed at
            // any time without binding the rows again.
            if (controller != null) {
                controller.setOnControllerActionStartListener(new BaseListItemController.OnControllerActionStartListener() {
                    @Override
                    public void onActionStartListener() {
                        if (actionStartListener != null) {
                            actionStartListener.onActionStartListener();
                        }
                    }
                });
                controller.setOnControllerActionEndedListener(new BaseListItemController.OnControllerActionEndedListener() {
                    @Override
                    public void onActionEndedListener() {
                        if (actionEndedListener != null) {
                            actionEndedListener.onActionEndedListener();
                        }
                    }
                });
            }
            // Stores the controller, which is null when the row's type has no case and none was
            // kept, so getController and checkItemSelected see the latest one.
            setController(position, controller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Does nothing with the click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Returning false leaves the touch event unconsumed, so the view's normal touch handling still
     * runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Replaces both lists and redraws. A null list clears controllers and the checked position
     * without telling the position listener.
     */
    public void refreshAdapter(List<Object> objects, List<DeviceDescriptor> equipements)
    {
        if (objects == null) {
            this.controllers = null;
            checkedItemPosition = -1;

            // devices can still be non-null while elements is null; getCount then reports 0.
            this.elements = objects;
            this.devices = equipements;
            notifyDataSetChanged();
        } else {
            // The controller array is reallocated only when the row count changes. After a refresh
            // of equal size, each position keeps its controller, and getView updates it if its
            // class still fits. For example, going from 4 rows to 4 keeps them, while going from 4
            // rows to 5 gives five empty slots.
            if (this.elements == null || this.elements.size() != objects.size()) {
                this.controllers = new BaseListItemController[objects.size()];
            }
            this.elements = objects;
            this.devices = equipements;

            // On large landscape screens a row is kept checked. An empty list clears the selection
            // without notifying the listener. A missing or out-of-range selection moves to row 0
            // and the listener gets 0: a checked 6 with 4 new rows becomes 0, while a checked 2
            // stays 2.
            if (isLargeAndLandscapeScreen) {

                if (objects.size() == 0) {

                    checkedItemPosition = -1;
                } else if (checkedItemPosition == -1 || checkedItemPosition >= objects.size()) {
                    // Assigned directly rather than through setCheckedItemPosition, so only the
                    // single notifyDataSetChanged below runs.
                    checkedItemPosition = 0;
                    if (checkedItemPositionChangedListener != null) {
                        checkedItemPositionChangedListener.onCheckedItemPositionChangedListener(0);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adds to elements under lock, and does nothing when elements is null. List.add throws for a
     * position below 0 or above the size. Pass notify as false to make several changes and redraw
     * once.
     */
    public void insert(Object item, int position, boolean notify)
    {
        if (this.elements != null) {
            synchronized (this.lock) {
                this.elements.add(position, item);
            }
            if (notify)
                notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element equal to item, if any. notifyDataSetChanged runs on request even
     * when nothing was removed.
     */
    public void remove(Object item, boolean notify)
    {
        if (this.elements != null) {
            synchronized (this.lock) {
                this.elements.remove(item);
            }

            if (notify)
                notifyDataSetChanged();
        }
    }

    /**
     * Java picks between the insert and remove overloads at compile time from the argument's
     * static type. A DeviceDescriptor therefore goes to devices here, and has to be cast to Object
     * to be added to elements instead.
     */
    public void insert(DeviceDescriptor item, int position, boolean notify)
    {
        if (this.devices != null) {
            synchronized (this.lock) {
                this.devices.add(position, item);
            }
            if (notify)
                notifyDataSetChanged();
        }
    }

    /**
     * Same as the element remove, but on devices. Removing a descriptor shifts the
     * position-indexed candidates in getDeviceItem, where the key check then falls back to the
     * lookup in ResourcesSingleton.
     */
    public void remove(DeviceDescriptor item, boolean notify)
    {
        if (this.devices != null) {
            synchronized (this.lock) {
                this.devices.remove(item);
            }

            if (notify)
                notifyDataSetChanged();
        }
    }

    public boolean getEditMode()
    {
        return editMode;
    }

    /**
     * Redraws only when the value changes; holders receive the new flag at their next bind.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;

            notifyDataSetChanged();
        }
    }

    public void toggleEditMode() {
        // XOR with true flips the flag, and unlike setEditMode the list is redrawn every time.
        editMode ^= true;

        notifyDataSetChanged();
    }

    public boolean getSortMode() {
        return sortMode;
    }

    /**
     * Same rule as setEditMode; a change redraws the rows so each one swaps its first action icon.
     */
    public void setSortMode(boolean sortMode) {
        if (this.sortMode != sortMode) {
            this.sortMode = sortMode;
            notifyDataSetChanged();
        }
    }

    public void toggleSortMode() {
        // Flips sortMode and redraws unconditionally.
        sortMode ^= true;

        notifyDataSetChanged();
    }
    /**
     * Forwards to the controller stored at position 0, not at checkedItemPosition. Does nothing
     * when the array is missing or empty, or when that slot is null.
     */
    public void checkItemSelected() {
        BaseListItemController controller = null;

        if (controllers != null && controllers.length > 0) {
            controller = controllers[0];
        }
        if (controller != null) {
            controller.checkItemSelected();
        }
    }

        /**
         * Receives the end events that getView relays from any row's controller.
         */
        public static abstract interface OnActionEndedListener {
        public abstract void onActionEndedListener();
    }

    /**
     * Receives the start events that getView relays from any row's controller.
     */
    public static abstract interface OnActionStartListener {
        public abstract void onActionStartListener();
    }

    /**
     * Receives the new checked position from setCheckedItemPosition and from refreshAdapter's move
     * to 0.
     */
    public static abstract interface OnCheckedItemPositionChangedListener {
        public abstract void onCheckedItemPositionChangedListener(int checkedItemPosition);
    }
}
