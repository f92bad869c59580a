/*
 * Fills one list row for a motor-driven device and wires up its buttons. The constructor and
 * update bind a row holder, copy its edit, sort and room flags, then run authorizationManagement,
 * refreshView and refreshViewAction in that order. getActionPermHolder hands the base class
 * actionPermHolderMotor, whose flags refreshViewAction and the button listeners read. refreshView
 * turns the device's position or movement state into the row's name, status text and image.
 * refreshViewAction shows up, down, stop, chevron and edit controls that send motor actions or
 * open a details fragment. onItemSelect builds a detail view into a container and refreshes the
 * row whenever that view reports a device change.
 */
package com.belritix.smartlib.business.ui.motor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;
import model.state.ValueDescriptor;

public class MotorListItemController extends BaseListItemController {
    /**
     * Row views this controller writes to. It is replaced on every update, and click listeners
     * read it at tap time, so they always see the row of the latest binding.
     */
    private ContentZoneListingAdapter.ViewHolderUpDownStop holder;


    /**
     * Last derived position: 0, 50 or 100 for three-position states, the rounded number for
     * numeric states, 0 or 100 for boolean states, and the raw movement code when only a motor
     * action state exists. It keeps its previous value when refreshView finds nothing to map, and
     * it picks the row image.
     */
    private int positionValue = 0;
    /**
     * Blade tilt as a whole number, with its unit kept in angle_unit, taken from the first tilt
     * state present on the device.
     */
    private int angle = 0;
    /**
     * True when the device has no usable position value but does have a motor action state. In
     * that case positionValue holds a movement code rather than a position.
     */
    private boolean isMyHome = false;
    private String angle_unit = "";
    /**
     * Status text shown in the row. Like positionValue, it is left unchanged when a state value
     * matches none of the cases.
     */
    private String positionLabel = "";

    /**
     * Copies the row's edit, sort and room-display flags from the holder before filling the row,
     * since refreshView and refreshViewAction read those flags.
     */
    public MotorListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderUpDownStop holder, boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);

        this.holder=holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Rebinds this controller to a recycled row and possibly another device. The base update takes
     * the new position and devices, then the holder and its flags are swapped and the
     * constructor's three steps run again in the same order.
     */
    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderUpDownStop holder) {
        update(position, stockedDevice, device);

        this.holder=holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Supplies the motor permission holder declared further down; its flags decide which buttons
     * refreshViewAction offers.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolderMotor;
    }

    /**
     * Recomputes the name, status text and image from the current device and stored device, then
     * refreshes an open detail view. Results live in fields, so a refresh that finds nothing to
     * map shows the previous result.
     */
    @Override
    public void refreshView() {

        // The icon category comes from the first source that yields one: the stored category name,
        // then the default for the device's class, then the default for the stored device type
        // name.
        DeviceDisplayCategory displayCategory = null;
        if (this.stockedDevice != null)
            displayCategory = Global.getEnumFromString(DeviceDisplayCategory.class, this.stockedDevice.getDisplayCategoryType());
        if (displayCategory == null && device != null)
            displayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        if (displayCategory == null && this.stockedDevice != null)
            displayCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, this.stockedDevice.getDeviceType()));

        // Room suffix, e.g. a room label "Kitchen" gives " - Kitchen". It is appended only when
        // the holder asks for rooms and the device has a room label.
        String room = "";
        if (displayRoom && device != null && device.getRoom_label() != null)
            room = " - " + device.getRoom_label();

        // Name source, in order: the non-empty stored display name, then the device label, then
        // the stored server name, each localized. With neither a stored device nor a device, the
        // name keeps its old text.
        if (this.stockedDevice != null && this.stockedDevice.getDisplayName() != null && !this.stockedDevice.getDisplayName().isEmpty())
            this.holder.name.setText(LocaleManager.getLocalizedString(this.stockedDevice.getDisplayName(), activity) + room);
        else if (device != null)
            this.holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + room);
        else if (this.stockedDevice != null)
            this.holder.name.setText(LocaleManager.getLocalizedString(this.stockedDevice.getServerName(), activity) + room);

        if (device != null) {
            // Position state lookup tries percentage first, then three-position, then up/down, and
            // uses the first one present.
            IStateDescriptor stateDescriptor = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
            if (stateDescriptor == null)
                stateDescriptor = device.getState(DeviceStateEnum.POSITION_3POS.toString());
            if (stateDescriptor == null)
                stateDescriptor = device.getState(DeviceStateEnum.POSITION_UD.toString());
            // Reset on each refresh; only the motor action state branch below sets it to true.
            this.isMyHome = false;
            if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
                ValueDescriptor valueDescriptor = stateDescriptor.getValue(0);
                if (valueDescriptor != null) {
                    if (stateDescriptor.getData_type() != null) {
                        // Three-position states map LOW to 100, INTERMEDIATE to 50 and HIGH to 0.
                        // For RIDEAU_HORIZONTAL the two end labels read close and open instead of
                        // low and high. Any other text leaves positionValue and positionLabel as
                        // they were.
                        if (stateDescriptor.getData_type() == StateDataTypeEnum.POSITION_STATE) {
                            if (valueDescriptor.getValue().equals("POSSTATE_LOW")) {
                                positionValue = 100;
                                if (device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_HORIZONTAL)
                                    positionLabel = activity.getString(R.string.state_close).toUpperCase();
                                else
                                    positionLabel = activity.getString(R.string.state_low).toUpperCase();
                            } else if (valueDescriptor.getValue().equals("POSSTATE_INTERMEDIATE")) {
                                positionValue = 50;
                                positionLabel = activity.getString(R.string.state_intermediate).toUpperCase();
                            } else if (valueDescriptor.getValue().equals("POSSTATE_HIGH")) {
                                positionValue = 0;
                                if (device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_HORIZONTAL)
                                    positionLabel = activity.getString(R.string.state_open).toUpperCase();
                                else
                                    positionLabel = activity.getString(R.string.state_high).toUpperCase();
                            }
                        } else if (stateDescriptor.getData_type() == StateDataTypeEnum.NUMERIC) {
                            // The value is read as a number and rounded, as the details screen
                            // does, e.g. "40.4" gives 40. The label is the number plus its unit,
                            // e.g. 40 and "%" give "40%", or just "40" when the unit is null.
                            positionValue = Math.round(Float.parseFloat(valueDescriptor.getValue()));
                            positionLabel = positionValue + (valueDescriptor.getUnit() == null ? "" : valueDescriptor.getUnit());
                        } else if (stateDescriptor.getData_type() == StateDataTypeEnum.BOOLEAN) {
                            // Boolean.parseBoolean is true only for "true" in any letter case, so
                            // "true" gives 100 and anything else gives 0. For STORE_BANNE and
                            // ECRAN_DE_CINEMA, 0 is labelled close and 100 open. For every other
                            // class the labels are reversed, so false reads open.
                            positionValue = Boolean.parseBoolean(valueDescriptor.getValue()) ? 100 : 0;
                            if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE
                                    || device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)
                                positionLabel = (positionValue == 0 ? activity.getString(R.string.state_close) : activity.getString(R.string.state_open)).toUpperCase();
                            else
                                positionLabel = (positionValue == 0 ? activity.getString(R.string.state_open) : activity.getString(R.string.state_close)).toUpperCase();
                        }
                    }
                }
            } else {
                // Reached when no position state exists or its first value is null. A motor action
                // state marks the device as movement-only and starts positionValue at 0, which
                // stays if that state has no first value.
                IStateDescriptor actionState = device.getState(DeviceStateEnum.MOTOR_ACTIONSTATE.toString());
                if (actionState != null) {
                    this.isMyHome = true;
                    positionValue = 0;
                }
                if (actionState != null && actionState.getValue(0) != null) {
                    ValueDescriptor valueDescriptor = actionState.getValue(0);
                    if (valueDescriptor != null) {
                        // The value is a movement code parsed with Integer.parseInt, which throws
                        // on text that isn't a whole number. Code 1 reads opening and 2 reads
                        // closing, swapped for STORE_BANNE and ECRAN_DE_CINEMA. Any other code
                        // reads stopped.
                        positionValue = Integer.parseInt(valueDescriptor.getValue());

                        if (positionValue == 1) {
                            positionLabel = device.getDevc_clsid() != DeviceTypeEnum.STORE_BANNE && device.getDevc_clsid() != DeviceTypeEnum.ECRAN_DE_CINEMA ?
                                    activity.getString(R.string.opening).toUpperCase() : activity.getString(R.string.closing).toUpperCase();
                        } else if (positionValue == 2) {
                            positionLabel = device.getDevc_clsid() != DeviceTypeEnum.STORE_BANNE && device.getDevc_clsid() != DeviceTypeEnum.ECRAN_DE_CINEMA ?
                                    activity.getString(R.string.closing).toUpperCase() : activity.getString(R.string.opening).toUpperCase();
                        } else
                            positionLabel = activity.getString(R.string.stopped).toUpperCase();
                    }
                }
            }

            // Blade tilt tries BLADE_INCLINE first, then BLADE_INCLINE_180. The value must be a
            // whole-number string, e.g. "45" gives 45, and the unit may be null.
            stateDescriptor = device.getState(DeviceStateEnum.BLADE_INCLINE.toString());
            if (stateDescriptor == null)
                stateDescriptor = device.getState(DeviceStateEnum.BLADE_INCLINE_180.toString());
            if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
                ValueDescriptor valueDescriptor = stateDescriptor.getValue(0);
                this.angle = valueDescriptor != null ? Integer.parseInt(valueDescriptor.getValue()) : 0;
                this.angle_unit = valueDescriptor != null ? valueDescriptor.getUnit() : "";

            }
        }
        // Status text is cleared when there is no device. In action-state mode only codes 1 and 2
        // show their label and anything else shows stopped, e.g. a missing value leaves code 0 and
        // reads stopped. Otherwise the position label is shown.
        if (device == null)
            this.holder.valeur.setText(null);
        else if (isMyHome) {
            if (positionValue == 1 || positionValue == 2)
                this.holder.valeur.setText(positionLabel);
            else
                this.holder.valeur.setText(activity.getString(R.string.stopped).toUpperCase());
        } else
            this.holder.valeur.setText(positionLabel);

        // The image variant follows positionValue: 0 gives variant 0, 100 gives variant 1,
        // anything else gives variant 2. E.g. POSSTATE_HIGH gives 0 and variant 0, a numeric 40
        // gives variant 2, and in action-state mode codes 1 and 2 also give variant 2.
        if (positionValue == 0)
            DeviceDisplayCategory.setImageViewContent(this.holder.image, displayCategory, 0);
        else if (positionValue == 100)
            DeviceDisplayCategory.setImageViewContent(this.holder.image, displayCategory, 1);
        else
            DeviceDisplayCategory.setImageViewContent(this.holder.image, displayCategory, 2);

        // The cast matches onItemSelect, which only creates detailView when the device is a
        // DeviceDescriptor.
        if (detailView != null)
            detailView.refreshView((DeviceDescriptor) this.device);
    }

    /**
     * Motor permission flags read by refreshViewAction and by the button listeners at tap time. As
     * an instance field initializer it runs after the base constructor returns, so it is null
     * during that constructor and set before this class's constructor body runs.
     */
    MotorActionPermHolder actionPermHolderMotor = new MotorActionPermHolder();

    /**
     * Chooses which row buttons are visible, their icons and their click listeners, from the
     * screen size, the edit and sort modes, the device type and the permission flags.
     */
    @Override
    public void refreshViewAction() {
        // Default layout on small or portrait screens when push on/off is not enabled but at least
        // one motor action is: all three buttons are shown with stop, down and up icons. Otherwise
        // all three are hidden. The branches below may override visibility and icons.
        if (!isLargeAndLandscapeScreen && !actionPermHolderMotor.actionOnOffPushEnable && (actionPermHolderMotor.actionUpEnabled || actionPermHolderMotor.actionDownEnabled || actionPermHolderMotor.actionOpenEnabled || actionPermHolderMotor.actionCloseEnabled || actionPermHolderMotor.actionStopEnabled)) {
            this.holder.ivAction1.setVisibility(View.VISIBLE);
            this.holder.ivAction2.setVisibility(View.VISIBLE);
            this.holder.ivAction3.setVisibility(View.VISIBLE);
            // ivAction1's stop icon is set only here; the per-button branch further down sets its
            // visibility and listener but not its image.
            this.holder.ivAction1.setImageResource(R.drawable.ic_stop_white_24dp);
            this.holder.ivAction2.setImageResource(R.drawable.ic_down_arrow_white_24dp);
            this.holder.ivAction3.setImageResource(R.drawable.ic_up_arrow_white_24dp);
        } else {
            this.holder.ivAction1.setVisibility(View.GONE);
            this.holder.ivAction2.setVisibility(View.GONE);
            this.holder.ivAction3.setVisibility(View.GONE);
        }

        // Without a DeviceDescriptor no action or edit is offered. ivAction1 is made INVISIBLE
        // rather than GONE, so it keeps its space in the row.
        if (!(device instanceof DeviceDescriptor)) {
            this.holder.ivEdit_button.setOnClickListener(null);
            this.holder.ivEdit_button.setVisibility(View.INVISIBLE);
            this.holder.ibBackground.setVisibility(View.GONE);
            this.holder.ibBackground.setOnClickListener(null);
            this.holder.ivAction1.setVisibility(View.INVISIBLE);
            this.holder.ivAction2.setVisibility(View.GONE);
            this.holder.ivAction3.setVisibility(View.GONE);
        } else {
            // In edit or sort mode the row shows only a chevron on ivAction1, with no click
            // listener, and listeners from earlier bindings are removed.
            if (editMode || sortMode) {
                this.holder.ivAction3.setOnClickListener(null);
                this.holder.ivAction3.setVisibility(View.GONE);
                this.holder.ivAction2.setOnClickListener(null);
                this.holder.ivAction2.setVisibility(View.GONE);
                this.holder.ivAction1.setOnClickListener(null);
                this.holder.ivAction1.setVisibility(View.VISIBLE);
                this.holder.ivEdit_button.setOnClickListener(null);
                this.holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                this.holder.ivEdit_button.setVisibility(View.INVISIBLE);
                this.holder.ibBackground.setVisibility(View.GONE);
                this.holder.ibBackground.setOnClickListener(null);
            } else {
                // On large landscape screens the whole row becomes a transparent touch area that
                // leads to onItemSelect, and ivAction1 shows a chevron instead of separate action
                // buttons.
                if (isLargeAndLandscapeScreen) {
                    this.holder.ibBackground.setVisibility(View.VISIBLE);
                    this.holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    this.holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter is read from the current holder at tap time. When it is
                            // null the row is not marked checked, but the detail view is still
                            // shown.
                            if (holder.adapter != null)
                                holder.adapter.setCheckedItemPosition(position);
                            onItemSelect();
                        }
                    });
                    this.holder.ivEdit_button.setOnClickListener(null);
                    this.holder.ivEdit_button.setFocusable(false);
                    this.holder.ivEdit_button.setVisibility(View.INVISIBLE);
                    this.holder.ivAction1.setVisibility(View.VISIBLE);
                    this.holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                } else {
                    this.holder.ibBackground.setVisibility(View.GONE);
                    this.holder.ibBackground.setOnClickListener(null);
                    // The up/open button is shown when either action is allowed. The icon prefers
                    // open when open is allowed, but the tap prefers UP when up is allowed, so
                    // with both allowed the lock-open icon sends UP.
                    if (actionPermHolderMotor.actionUpEnabled || actionPermHolderMotor.actionOpenEnabled) {
                        this.holder.ivAction3.setVisibility(View.VISIBLE);
                        if (actionPermHolderMotor.actionOpenEnabled)
                            this.holder.ivAction3.setImageResource(R.drawable.ic_lock_open_white_24dp);
                        else
                            this.holder.ivAction3.setImageResource(R.drawable.ic_up_arrow_white_24dp);
                        this.holder.ivAction3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The action is chosen from the flags as they are at tap time, not
                                // at binding; with a null device the tap does nothing.
                                if (device != null) {
                                    String action = null;
                                    String actionDisplayString = null;
                                    if (actionPermHolderMotor.actionUpEnabled) {
                                        action = DeviceActionEnum.UP.toString();
                                        actionDisplayString = activity.getString(R.string.execute_up);
                                    } else if (actionPermHolderMotor.actionOpenEnabled) {
                                        action = DeviceActionEnum.OPEN.toString();
                                        actionDisplayString = activity.getString(R.string.execute_open);
                                    }
                                    if (action != null) {
                                        // UP and OPEN both go through the MOTOR_UD property, with
                                        // 0 and null as the last two arguments.
                                        executeAction((DeviceDescriptor) device, DevicePropertyEnum.MOTOR_UD.toString(), action, 0, null);
                                    }
                                }
                            }
                        });
                    } else {
                        this.holder.ivAction3.setOnClickListener(null);
                        this.holder.ivAction3.setVisibility(View.GONE);
                    }
                    // The down/close button mirrors the up/open one: the icon prefers close, the
                    // tap prefers DOWN, and both go through MOTOR_UD.
                    if (actionPermHolderMotor.actionDownEnabled || actionPermHolderMotor.actionCloseEnabled) {
                        this.holder.ivAction2.setVisibility(View.VISIBLE);
                        if (actionPermHolderMotor.actionCloseEnabled)
                            this.holder.ivAction2.setImageResource(R.drawable.ic_lock_white_24dp);
                        else
                            this.holder.ivAction2.setImageResource(R.drawable.ic_down_arrow_white_24dp);
                        this.holder.ivAction2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (device != null) {
                                    String action = null;
                                    String actionDisplayString = null;
                                    if (actionPermHolderMotor.actionDownEnabled) {
                                        action = DeviceActionEnum.DOWN.toString();
                                        actionDisplayString = activity.getString(R.string.execute_down);
                                    } else if (actionPermHolderMotor.actionCloseEnabled) {
                                        action = DeviceActionEnum.CLOSE.toString();
                                        actionDisplayString = activity.getString(R.string.execute_close);
                                    }
                                    if (action != null) {
                                        executeAction((DeviceDescriptor) device, DevicePropertyEnum.MOTOR_UD.toString(), action, 0, null);
                                    }
                                }
                            }
                        });
                    } else {
                        this.holder.ivAction2.setOnClickListener(null);
                        this.holder.ivAction2.setVisibility(View.GONE);
                    }

                    // The stop button sends STOP on its own property, MOTOR_SW_STOP, rather than
                    // on MOTOR_UD.
                    if (actionPermHolderMotor.actionStopEnabled) {
                        this.holder.ivAction1.setVisibility(View.VISIBLE);
                        this.holder.ivAction1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (device != null) {
                                    String action = null;
                                    String actionDisplayString = null;
                                    if (actionPermHolderMotor.actionStopEnabled) {
                                        action = DeviceActionEnum.STOP.toString();
                                        actionDisplayString = activity.getString(R.string.execute_stop);
                                    }
                                    if (action != null) {
                                        executeAction((DeviceDescriptor) device, DevicePropertyEnum.MOTOR_SW_STOP.toString(), action, 0, null);
                                    }
                                }
                            }
                        });
                    } else {
                        this.holder.ivAction1.setOnClickListener(null);
                        this.holder.ivAction1.setVisibility(View.GONE);
                    }

                    // The edit button opens a details fragment chosen by device class in place of
                    // the dashboard content.
                    this.holder.ivEdit_button.setVisibility(View.VISIBLE);
                    this.holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (device != null && device instanceof DeviceDescriptor) {
                                BaseDetailsFragment detailsFragment = null;
                                // Seven classes share the generic motor fragment and five have
                                // their own. Any other class leaves detailsFragment null, so the
                                // tap changes nothing.
                                switch (device.getDevc_clsid()) {
                                    case VOLET_DE_PISCINE:
                                    case ECRAN_DE_CINEMA:
                                    case PORTE_DE_GARAGE:
                                    case VOLET_ROULANT:
                                    case RIDEAU_HORIZONTAL:
                                    case VELUX:
                                    case VOLET_BATTANT:
                                        detailsFragment = MotorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    case STORE_BANNE:
                                        detailsFragment = MotorStoreBanneDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    case STORE:
                                        detailsFragment = MotorStoreDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    case RIDEAU_VERTICAL:
                                        detailsFragment = MotorRideauVDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    case PORTAIL_ELECTRIQUE:
                                        detailsFragment = MotorPortailDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    case PORTE_ELECTRIQUE:
                                        detailsFragment = MotorPorteDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                }
                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                if (fragmentManager != null && detailsFragment != null) {
                                    // The action bar subtitle follows the row's name order without
                                    // the room suffix, and it does not fall back to the stored
                                    // server name.
                                    if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                    else
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));

                                    // Replaces the dashboard content with slide animations and
                                    // adds the change to the back stack, so Back restores the
                                    // previous content. commitAllowingStateLoss lets the commit
                                    // run after the activity has saved its state, at the cost of
                                    // the change being lost if that state is restored.
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                    ft.replace(R.id.dashboard_content_frame, detailsFragment);
                                    ft.addToBackStack(null);
                                    ft.commitAllowingStateLoss();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows this device's detail view in a container. It does nothing unless the device is a
     * DeviceDescriptor and the dashboard content frame holds a fragment. Being synchronized, it
     * cannot run twice at once on the same controller.
     */
    @Override
    public synchronized void onItemSelect() {
        if (device != null && device instanceof DeviceDescriptor) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
            if (fragment != null) {
                try {
                    ViewGroup currentDetailViewGroup;
                    // The container given at construction is used first; otherwise the view with
                    // id rlDeviceDetail inside the current content fragment is used.
                    if (detailViewGroup != null)
                        currentDetailViewGroup = detailViewGroup;
                    else
                        currentDetailViewGroup = (ViewGroup) fragment.getView().findViewById(R.id.rlDeviceDetail);

                    // The detail view is built once per controller and reused, so later selections
                    // only refresh it. The class split matches the edit button's switch, with
                    // RIDEAU_VERTICAL getting its own view class. For a class outside the switch,
                    // detailView stays null and the next call throws, which the catch below
                    // prints.
                    if (detailView == null) {
                        switch (device.getDevc_clsid()) {
                            case VOLET_DE_PISCINE:
                            case ECRAN_DE_CINEMA:
                            case PORTE_DE_GARAGE:
                            case VOLET_ROULANT:
                            case RIDEAU_HORIZONTAL:
                            case VELUX:
                            case VOLET_BATTANT:
                                detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new MotorActionPermHolder(), new MotorStateHolder(), new MotorDetailsViewHolder());
                                break;
                            case STORE_BANNE:
                                detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new MotorActionPermHolder(), new MotorStateHolder(), new MotorStoreBanneDetailsViewHolder());
                                break;
                            case STORE:
                                detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new MotorActionPermHolder(), new MotorStateHolder(), new MotorStoreDetailsViewHolder());
                                break;
                            case RIDEAU_VERTICAL:
                                detailView = new MotorRideauVDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                            case PORTAIL_ELECTRIQUE:
                                detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new MotorActionPermHolder(), new MotorStateHolder(), new MotorPortailDetailsViewHolder());
                                break;
                            case PORTE_ELECTRIQUE:
                                detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new MotorActionPermHolder(), new MotorStateHolder(), new MotorPorteDetailsViewHolder());
                                break;
                        }
                        // The row refresh is posted with runOnUiThread, so it touches the row's
                        // views on the UI thread whichever thread reports the change.
                        detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                            @Override
                            public void onDeviceChangedListener() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshView();
                                    }
                                });
                            }
                        });
                    } else
                        detailView.refreshView();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // The container is emptied before the view is added, so it holds only this
                    // device's view, sized to fill it.
                    currentDetailViewGroup.removeAllViews();
                    currentDetailViewGroup.addView(detailView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
