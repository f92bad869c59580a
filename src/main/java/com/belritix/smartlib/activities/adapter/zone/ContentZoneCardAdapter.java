package com.belritix.smartlib.activities.adapter.zone;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.airtreatment.HygrostatListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.CentralUnitListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ClimatisationListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatUnivListItemController;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatVirtuelListItemController;
import com.belritix.smartlib.business.ui.sensor.NetatmoListItemController;
import com.belritix.smartlib.business.ui.universal.UniversalControlerListItemController;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import java.util.List;

import core.LocaleManager;

import holders.lighting.LightingStateHolder;
import holders.motor.MotorStateHolder;

import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;
import model.state.PosStateEnum;

/**
 * Suppresses the unused-member and redundant-if inspections for the whole adapter.
 */
@SuppressWarnings({ "unused", "RedundantIfStatement" })
public class ContentZoneCardAdapter extends RecyclerView.Adapter<ContentZoneCardAdapter.ViewHolder> {

    /** Representation of belritix devices */
    private List<Object> elements;
    // Indexed either by list position or by a StockedDevice's category number or number, depending
    // on the display flags; see getDeviceItem.
    private List<DeviceDescriptor> devices;

    /** Controllers to manage device state */
    private BaseListItemController[] controllers = null;

    /* Object to lock when add or remove item */
    private final Object lock = new Object();

    /** <code>true</code> if devices represent a site room, finder otherwise. */
    private boolean displayRoom;
    private boolean customDisplayOrder = false;

    /** Inflater from parent activity */
    private LayoutInflater inflater;

    /** Parent activity */
    private AppCompatActivity activity;

    /** OnItemClickListener allow to link a listener to recycler view's item */
    private OnItemClickListener mItemClickListener;

    /** Position of checked item */
    private int checkedItemPosition = RecyclerView.NO_POSITION;

    /** CheckedItemPositionListener allow to link a listener to checkedItemPosition */
    private OnCheckedItemPositionChangedListener checkedItemPositionChangedListener = null;

    /** Detail view group */
    private ViewGroup detailViewGroup;


    // Define view type
    private static final int TYPE_ON_OFF = 0;
    // The TYPE_ values returned by getItemViewType must match the cases in onCreateViewHolder, or
    // rows fall through to the default card layout.
    private static final int TYPE_CONSIGNE = 1;
    private static final int TYPE_UP_DOWN_STOP = 2;
    private static final int TYPE_ON_OFF_DIMMER = 3;
    private static final int TYPE_PHILIPSHUE = 4;
    private static final int TYPE_COUNT = 5;

    /** Interface to implement for set a listener on checked change listener. */
    public interface OnCheckedItemPositionChangedListener{
        /**
         * Called when the checked item position changed.
         * @param position Int representing item position.
         */
        void onCheckedItemPositionChangedListener(int position);
    }

    /** Interface to implement for set a listener on click listener. */
    public interface OnItemClickListener {
        /**
         * Called when an item is clicked.
         * @param view View of clicked item.
         * @param position Int representing item position.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Create a new object ContentZoneCardAdapter.
     * @param activity Parent activity.
     * @param elements List of display elements.
     * @param devices List of device descriptor.
     * @param displayRoom <code>true</code> if devices represent a site room, finder otherwise.
     * @param isDashboardFragment Unused.
     * @param customDisplayOrder <code>true</code> if you have set your own displayed order.
     * @param isCatgDisplay <code>true</code> to look up devices by category number.
     */
    public ContentZoneCardAdapter(AppCompatActivity activity, List<Object> elements, List<DeviceDescriptor> devices, Boolean displayRoom, boolean isDashboardFragment, boolean customDisplayOrder, boolean isCatgDisplay) {
        // A null displayRoom is treated as false.
        this.activity=activity;
        this.elements = elements;
        this.devices = devices;
        this.inflater = LayoutInflater.from(activity);
        this.displayRoom = false;
        if(displayRoom != null && displayRoom){
            this.displayRoom = true;
        }
        this.customDisplayOrder = customDisplayOrder;
        this.isCatgDisplay = isCatgDisplay;
    }

    /**
     * Set an OnItemClickListener to ContentZoneAdapter class.
     * @param mItemClickListener Specified OnItemClickListener object.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return elements == null ? 0 : elements.size();
    }

    public Object getItem(int i) {
        return elements == null ? null : elements.get(i);
    }

    // Ids are positions, so an item's id changes whenever items are inserted or removed before it.
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Set the displayed view for each item.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Non-StockedDevice elements, a null list and every category/type pair not listed below
        // all get TYPE_ON_OFF. For example, a LIGHTING device of type PHILIPS_HUE gets
        // TYPE_PHILIPSHUE, while a LIGHTING device of any unlisted type gets TYPE_ON_OFF.
        if (elements != null && elements.get(position) instanceof StockedDevice)
        {
            DeviceCategoryEnum device_category_enum = Global.getEnumFromString(DeviceCategoryEnum.class, ((StockedDevice) elements.get(position)).getCategoryClsid());
            DeviceTypeEnum device_type_enum = Global.getEnumFromString(DeviceTypeEnum.class, ((StockedDevice) elements.get(position)).getDeviceType());
            if (device_category_enum == null || device_type_enum == null)
                return TYPE_ON_OFF;

            switch (device_category_enum)
            {
                case LIGHTING:
                    switch (device_type_enum)
                    {
                        case VARIATEUR_230V:
                        case VARIATEUR_1_10V:
                        case LED_RVB:
                            return TYPE_ON_OFF_DIMMER;

                        case PHILIPS_HUE:
                            return TYPE_PHILIPSHUE;
                    }
                    return TYPE_ON_OFF;
                case MOTOR:
                    switch (device_type_enum)
                    {
                        case PORTE_ELECTRIQUE:
                        case PORTAIL_ELECTRIQUE:
                        case RIDEAU_VERTICAL:
                        case VOLET_BATTANT:
                        case VELUX:
                        case PORTE_DE_GARAGE:
                        case ECRAN_DE_CINEMA:
                        case VOLET_DE_PISCINE:
                        case VOLET_ROULANT:
                        case RIDEAU_HORIZONTAL:
                        case STORE_BANNE:
                        case STORE:
                            return TYPE_UP_DOWN_STOP;
                    }
                    return TYPE_ON_OFF;
                case HEATING_COOLING:
                    switch (device_type_enum)
                    {
                        case CENTRALE_THERMOREGULATION:
                        case CLIMATISATION:
                        case THERMOSTAT_D_AMBIANCE:
                        case THERMOSTAT_VIRTUEL:
                            return TYPE_CONSIGNE;
                    }
                    return TYPE_ON_OFF;
                case AIR_TREATMENT:
                    switch (device_type_enum)
                    {
                        case HYGROSTAT:
                            return TYPE_CONSIGNE;
                    }
                    return TYPE_ON_OFF;
                case SENSOR:
                    switch (device_type_enum)
                    {
                        case CENTRALE_NETATMO:
                        case MODULE_NETATMO:
                        case HOME_COACH_NETATMO:
                            return TYPE_CONSIGNE;
                    }
                    // SENSOR and UNIVERSAL devices of other types break out to the final
                    // TYPE_ON_OFF.
                    break;
                case UNIVERSAL:
                    switch (device_type_enum)
                    {
                        case UNIVERSAL_CONTROL:
                            return TYPE_CONSIGNE;
                    }
                    break;
            }
        }
        return TYPE_ON_OFF;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;

        switch (viewType) {
            case TYPE_ON_OFF:
                // Inflated without a parent, so the root's layout_ attributes are not applied; the
                // lint warning for that is suppressed on each inflate.
                @SuppressLint("InflateParams") View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_on_off, null);
                vh = new ViewHolderOnOff(v1, this);
                break;
            case TYPE_CONSIGNE:
                @SuppressLint("InflateParams") View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_consigne, null);
                vh = new ViewHolderConsigne(v2, this);
                break;
            case TYPE_ON_OFF_DIMMER:
                // Dimmer and Hue rows reuse the on/off layout and differ only in which holder
                // binds it, so that layout must hold the views both holders look up.
                @SuppressLint("InflateParams") View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_on_off, null);
                vh = new ViewHolderOnOffDimmer(v3, this);
                break;
            case TYPE_PHILIPSHUE:
                @SuppressLint("InflateParams") View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_on_off, null);
                vh = new ViewHolderPhilipsHue(v4, this);
                break;
            case TYPE_UP_DOWN_STOP:
                @SuppressLint("InflateParams") View v5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_updownstop, null);
                vh = new ViewHolderUpDownStop(v5, this);
                break;
            default:
                @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_card_deft, null);
                vh = new ViewHolder(v, this);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // Holders are recycled, so the click listener is reassigned on every bind to pick up the
        // adapter's current one.
        holder.setOnItemClickListener(mItemClickListener);
        if (getItem(position) instanceof StockedDevice) {
            StockedDevice item = (StockedDevice) getItem(position);
            DeviceDescriptor device = getDeviceItem(position);
            if (holder instanceof ViewHolderConsigne) {
                bindAsListRow(((ViewHolderConsigne) holder).row, position, item, device);
                return;
            }
            // Bound as the list rows bind them: the name (display name, else label, else server
            // name) with the room when asked, the category's picture (a motor's from its position, as
            // MotorListItemController picks it) and the on/off or open state (else the position, e.g. "40%" or "LOW").
            LightingStateHolder state = new LightingStateHolder();
            state.stateManagement(device);
            String name = item.getDisplayName() != null && !item.getDisplayName().isEmpty() ? item.getDisplayName() : device != null ? device.getLabel() : item.getServerName();
            holder.name.setText(LocaleManager.getLocalizedString(name, activity) + (displayRoom && device != null && device.getRoom_label() != null ? " - " + device.getRoom_label() : ""));
            DeviceDisplayCategory category = Global.getEnumFromString(DeviceDisplayCategory.class, item.getDisplayCategoryType());
            if (category == null)
                category = DeviceDisplayCategory.getDefaultCategory(device != null ? device.getDevc_clsid() : Global.getEnumFromString(DeviceTypeEnum.class, item.getDeviceType()));
            // A motor without a percentage is placed, as its row places it, by its three-position or
            // up/down state: low or down (true) is 100, the middle 50, high or up 0.
            MotorStateHolder motor = new MotorStateHolder();
            motor.stateManagement(device);
            Integer place = motor.posState == null && motor.isUp == null ? motor.percentage : (Integer) (motor.posState == PosStateEnum.POSSTATE_LOW || Boolean.FALSE.equals(motor.isUp) ? 100 : motor.posState == PosStateEnum.POSSTATE_INTERMEDIATE ? 50 : 0);
            if (holder instanceof ViewHolderUpDownStop && place != null)
                DeviceDisplayCategory.setImageViewContent(holder.image, category, place == 0 ? 0 : place == 100 ? 1 : 2);
            else
                DeviceDisplayCategory.setImageViewContent(holder.image, category, Boolean.TRUE.equals(state.isOn) || Boolean.TRUE.equals(state.isOpened) ? 1 : 0);
            if (state.isOn != null)
                holder.valeur.setText(activity.getString(state.isOn ? R.string.devices_on : R.string.devices_off).toUpperCase());
            else if (state.isOpened != null)
                holder.valeur.setText(activity.getString(state.isOpened ? R.string.state_open : R.string.state_close).toUpperCase());
            else if (holder instanceof ViewHolderUpDownStop && motor.posState != null)
                holder.valeur.setText(activity.getString(place == 50 ? R.string.state_intermediate : device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_HORIZONTAL ? (place == 100 ? R.string.state_close : R.string.state_open) : place == 100 ? R.string.state_low : R.string.state_high).toUpperCase());
            else if (holder instanceof ViewHolderUpDownStop && motor.isUp != null)
                holder.valeur.setText(activity.getString(motor.isUp == (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) ? R.string.state_close : R.string.state_open).toUpperCase());
            else
                holder.valeur.setText(state.percentage == null ? null : state.percentage + (state.percentage_unity == null ? "" : state.percentage_unity));
        }
    }

    /**
     * A set-point card shows what its family's list row shows (picture, reading, set-point): the
     * controller of that row, picked as ContentZoneListingAdapter picks it, reads the device with
     * its state holder and draws on the card.
     */
    private void bindAsListRow(ContentZoneListingAdapter.ViewHolderConsigne row, int position, StockedDevice item, DeviceDescriptor device) {
        row.displayRoom = displayRoom;
        // A recycled card keeps the heating flag of its last device: only a heating virtual thermostat's controller shows it.
        row.ivStateIconFlagOver.setVisibility(View.GONE);
        switch (Global.getEnumFromString(DeviceTypeEnum.class, item.getDeviceType())) {
            case THERMOSTAT_VIRTUEL:
                new ThermostatVirtuelListItemController(position, activity, detailViewGroup, item, device, row, false);
                break;
            case CLIMATISATION:
                new ClimatisationListItemController(position, activity, detailViewGroup, item, device, row, false);
                break;
            case HYGROSTAT:
                new HygrostatListItemController(position, activity, detailViewGroup, item, device, row, false);
                break;
            case CENTRALE_THERMOREGULATION:
                new CentralUnitListItemController(position, activity, detailViewGroup, item, device, row, false);
                break;
            case HOME_COACH_NETATMO:
            case CENTRALE_NETATMO:
            case MODULE_NETATMO:
                new NetatmoListItemController(position, activity, detailViewGroup, item, device, row, false);
                break;
            case UNIVERSAL_CONTROL:
                new UniversalControlerListItemController(position, activity, detailViewGroup, item, device, row, false);
                break;
            default:
                if ("CLSID-CONN-P-BUS-UNIVERSAL".equals(item.getConn_clsid_cdata()))
                    new ThermostatUnivListItemController(position, activity, detailViewGroup, item, device, row, false);
                else
                    new ThermostatListItemController(position, activity, detailViewGroup, item, device, row, false);
                break;
        }
    }

    /**
     * Set the method that you want to be run when the checked item position changes.
     * @param checkedItemPositionChangedListener Listener to notify.
     */
    public void setOnCheckedItemPositionChangedListener(OnCheckedItemPositionChangedListener checkedItemPositionChangedListener) {
        this.checkedItemPositionChangedListener = checkedItemPositionChangedListener;
    }

    /**
     * Get the current checked item position. If position is <code>RecyclerView.NO_POSITION</code>, it mean that no item is checked.
     * @return Position of the checked item, or <code>RecyclerView.NO_POSITION</code>
     */
    public int getCheckedItemPosition() {
        return checkedItemPosition;
    }

    /**
     * Change user checked item.
     * @param checkedItemPosition The item to set as checked. Use <code>RecyclerView.NO_POSITION</code> if none item is checked.
     */
    public void setCheckedItemPosition(int checkedItemPosition) {
        // Every row is rebound, then the listener is called, even when the position did not
        // change.
        this.checkedItemPosition = checkedItemPosition;
        notifyDataSetChanged();

        if (checkedItemPositionChangedListener != null) {
            checkedItemPositionChangedListener.onCheckedItemPositionChangedListener(checkedItemPosition);
        }
    }

    /**
     * Set the detail view group.
     * @param detailViewGroup ViewGroup representing detail card.
     */
    public void setDetailViewGroup(ViewGroup detailViewGroup) {
        this.detailViewGroup = detailViewGroup;
    }

    /**
     * Get display elements.
     * @return List of Device.
     */
    public List<Object> getElements(){
        return this.elements;
    }

    /**
     * Get site devices.
     * @return List of Devices.
     */
    public List<DeviceDescriptor> getDevices(){
        return this.devices;
    }

    /**
     * Get DeviceDescriptor associated to an item.
     * @param position Integer representing item position.
     * @return DeviceDescriptor
     */
    public DeviceDescriptor getDeviceItem(int position) {
        if (getItem(position) instanceof StockedDevice) {
            StockedDevice d = (StockedDevice) getItem(position);
            DeviceDescriptor device = null;

            // With a custom order, elements and devices are not aligned by position. The
            // descriptor is then looked up by the element's category number or number. For
            // example, an element at position 3 with number 7 and a 10-entry devices list reads
            // devices.get(7). A null number or an index past the end leaves device null.
            if (customDisplayOrder) {
                if (isCatgDisplay) {
                    if (d != null && d.getCategoryNumber() != null && devices != null && devices.size() > d.getCategoryNumber()) {
                        device = devices.get(d.getCategoryNumber());
                    }
                }
                else {
                    if (d != null && d.getNumber() != null && devices != null && devices.size() > d.getNumber()) {
                        device = devices.get(d.getNumber());
                    }
                }
            }
            else {
                if (devices != null && devices.size() > position) {
                    device = devices.get(position);
                }
            }

            // Fall back to the site device when none was found or its key does not match
            if (device != null && (d == null || device.getDevice_key().equals(d.getDeviceKey()))) {
                return device;
            }

            return ResourcesSingleton.getInstance().getDevice(d.getDeviceKey());
        }
        // Null for positions whose element is not a StockedDevice.
        return null;
    }

    /**
     * Get controller from position.
     * @param position Integer representing position.
     * @return BaseListItemController
     */
    public BaseListItemController getController(int position) {
        // Returns null for NO_POSITION, before any controller array exists, or past its length.
        if (position != RecyclerView.NO_POSITION && controllers != null && controllers.length > position) {
            return controllers[position];
        }
        return null;
    }

    /**
     * Set controller for a specific position in the controllers array.
     * @param position Integer representing position.
     * @param controller BaseListItemController to set.
     */
    public void setController(int position, BaseListItemController controller) {
        // Needs the array created by refreshAdapter with a non-null list and a position below its
        // length. Otherwise, this throws.
        controllers[position] = controller;
    }

    /**
     * Inform current controller that item is currently checked.
     */
    public void checkItemSelected() {
        // Only the controller at index 0 is informed, whatever the checked position.
        BaseListItemController firstController = null;

        if (controllers != null && controllers.length > 0)
            firstController = controllers[0];

        if (firstController != null)
            firstController.checkItemSelected();
    }

    /**
     * Update the elements array with the new device list and zones. Permit to refresh the ContentZoneCardAdapter.
     * @param newElements New device list.
     * @param newDevices New zones.
     */
    public void refreshAdapter(List<Object> newElements, List<DeviceDescriptor> newDevices){
        // A null list clears the controllers and the checked position.
        if (newElements == null) {
            this.controllers = null;
            this.checkedItemPosition = RecyclerView.NO_POSITION;
            this.elements = newElements;
            this.devices = newDevices;
            notifyDataSetChanged();
        }
        else {
            // If elements is null or elements and newElements are of different size, we need to recreate the controllers array
            if (this.elements == null || this.elements.size() != newElements.size()) {
                this.controllers = new BaseListItemController[newElements.size()];
            }

            this.elements = newElements;
            this.devices = newDevices;
            notifyDataSetChanged();
        }
    }

    /**
     * Add a device into the list at the specified position.
     * @param elem Device element to insert.
     * @param position The index at which to insert the specified object.
     * @param notify <code>true</code> to notify the inserted item to add in the list displayed.
     */
    public void insert(Object elem, int position, boolean notify) {
        // The lock covers only the list mutation; notification happens outside it. The controller
        // array is not resized here.
        if (elements != null) {
            synchronized (lock) {
                elements.add(position, elem);
            }
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Remove a device to the list.
     * @param elem The object to remove.
     * @param notify  <code>true</code> to notify the removed item to remove from the list displayed.
     */
    public void remove(Object elem, boolean notify) {
        if (elements != null) {
            synchronized (lock) {
                elements.remove(elem);
            }
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Add a device into the devices list at the specified position.
     * @param device DeviceDescriptor to insert.
     * @param position The index at which to insert the specified object.
     * @param notify <code>true</code> to notify the inserted item to add in the list displayed.
     */
    public void insert(DeviceDescriptor device, int position, boolean notify) {
        // Overloads resolve on the static type, so a DeviceDescriptor held in an Object variable
        // goes to elements, not devices.
        if (devices != null) {
            synchronized (lock) {
                devices.add(position, device);
            }
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Remove a device from the devices list.
     * @param device The object to remove.
     * @param notify <code>true</code> to notify the removed item to remove from the list displayed.
     */
    public void remove(DeviceDescriptor device, boolean notify) {
        if (devices != null) {
            synchronized (lock) {
                devices.remove(device);
            }
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    // When customDisplayOrder is set, true selects lookup by category number and false selects
    // lookup by number.
    private boolean isCatgDisplay;

    /** Displayed component with normal row template. */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public boolean editMode = false;
        public boolean sortMode = false;
        public boolean displayRoom = false;

        public ImageButton ibBackground;
        public ImageButton ibImageButton;
        public ImageView image;
        public TextView name;
        public TextView valeur;
        public ImageView rightIcon;
        public ImageButton ibSecAction1;
        public ImageButton ibSecAction2;
        public ImageView ivEdit;
        public ImageView ivEdit_button;
        public ContentZoneCardAdapter adapter;

        public ViewGroup vMainViewGroup;
        public View vBackground;

        private OnItemClickListener mItemClickListener;

        public ViewHolder(View itemView, ContentZoneCardAdapter adapter) {
            super(itemView);
            this.adapter = adapter;

            vMainViewGroup = (ViewGroup) itemView.findViewById(R.id.vMainViewGroup);
            vBackground    = itemView.findViewById(R.id.vBackground);

            ibBackground = (ImageButton) itemView.findViewById(R.id.ibBackground);

            image = (ImageView) itemView.findViewById(R.id.device_image);
            name = (TextView) itemView.findViewById(R.id.device_name);
            valeur = (TextView) itemView.findViewById(R.id.device_etat);
            ivEdit = (ImageView) itemView.findViewById(R.id.ivEdit);
            ivEdit_button = (ImageButton) itemView.findViewById(R.id.ivEdit_button);

            // Looks up the same id as ivEdit, so both fields reference one view.
            rightIcon = (ImageView) itemView.findViewById(R.id.ivEdit);

            ibSecAction1 = (ImageButton) itemView.findViewById(R.id.ibSecAction1);
            ibSecAction2 = (ImageButton) itemView.findViewById(R.id.ibSecAction2);

            // Clicks are wired only when the layout has vMainViewGroup.
            if(vMainViewGroup != null) {
                vMainViewGroup.setOnClickListener(this);
            }
        }

        /**
         * Set an OnItemClickListener to ViewHolder class.
         * @param mItemClickListener Specified OnItemClickListener object.
         */
        public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if(mItemClickListener != null){
                // getAdapterPosition can be NO_POSITION while the adapter is being updated, so
                // listeners must handle it.
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    public static class ViewHolderOnOff extends ViewHolder
    {
        public ImageView ivAlarme;

        public ViewHolderOnOff(View itemView, ContentZoneCardAdapter adapter)
        {
            super(itemView, adapter);

            ivAlarme = (ImageView) itemView.findViewById(R.id.ivAlarme);
        }
    }

    public static class ViewHolderConsigne extends ViewHolder
    {
        public TextView consigne;
        /** The card's views as the family's list row holds them, for that row's controller. */
        public ContentZoneListingAdapter.ViewHolderConsigne row = new ContentZoneListingAdapter.ViewHolderConsigne();

        public ViewHolderConsigne(View itemView, ContentZoneCardAdapter adapter)
        {
            super(itemView, adapter);

            consigne = (TextView) itemView.findViewById(R.id.device_consigne);
            // Forced visible regardless of the layout's own setting.
            consigne.setVisibility(View.VISIBLE);
            row.image = image;
            row.image_mask = (ImageView) itemView.findViewById(R.id.device_image_mask);
            row.ivStateIconFlagOver = (ImageView) itemView.findViewById(R.id.ivStateIconFlagOver);
            row.ivAlarme = (ImageView) itemView.findViewById(R.id.ivAlarme);
            row.name = name;
            row.valeur = valeur;
            row.consigne = consigne;
            row.ivAction1 = (ImageView) itemView.findViewById(R.id.ivAction1);
            row.ibBackground = ibBackground;
            // The row's edit button opens the detail screen in the dashboard's frame, which the
            // room screen lacks: the controller gets one of its own, off the card.
            row.ivEdit_button = new ImageButton(itemView.getContext());
        }
    }

    public static class ViewHolderUpDownStop extends ViewHolder
    {
        public ImageView ivAction1;
        public ImageView ivAction2;
        public ImageView ivAction3;


        public ViewHolderUpDownStop(View itemView, ContentZoneCardAdapter adapter)
        {
            super(itemView, adapter);

            ivAction1  = (ImageView) itemView.findViewById(R.id.ivAction1);
            ivAction2  = (ImageView) itemView.findViewById(R.id.ivAction2);
            ivAction3  = (ImageView) itemView.findViewById(R.id.ivAction3);
        }
    }

    public static class ViewHolderOnOffDimmer extends ViewHolder
    {
        public RelativeLayout device_container_intensite;
        public SeekBar seekbar;

        public ImageView ivIncrease_button;
        public ImageView ivDecrease_button;

        public ViewHolderOnOffDimmer(View itemView, ContentZoneCardAdapter adapter)
        {
            super(itemView, adapter);

            device_container_intensite = (RelativeLayout) itemView.findViewById(R.id.device_container_intensite);
            seekbar = (SeekBar) itemView.findViewById(R.id.device_seekbar);

            ivIncrease_button = (ImageView) itemView.findViewById(R.id.ivIncrease_button);
            ivDecrease_button = (ImageView) itemView.findViewById(R.id.ivDecrease_button);

            // The secondary action buttons are forced visible, so the on/off layout must contain
            // ibSecAction1 and ibSecAction2.
            ibSecAction1.setVisibility(View.VISIBLE);
            ibSecAction2.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolderPhilipsHue extends ViewHolder
    {
        public RelativeLayout device_container_intensite;
        public SeekBar seekbar;
        public ImageView image_mask;

        public ViewHolderPhilipsHue(View itemView, ContentZoneCardAdapter adapter)
        {
            super(itemView, adapter);

            image_mask = (ImageView) itemView.findViewById(R.id.device_image_mask);
            device_container_intensite = (RelativeLayout) itemView.findViewById(R.id.device_container_intensite);
            seekbar = (SeekBar) itemView.findViewById(R.id.device_seekbar);
        }
    }

    public static final double HALF_CIRCLE_DEGREE = 180;
    public static final double RANGE = 256.;

}
