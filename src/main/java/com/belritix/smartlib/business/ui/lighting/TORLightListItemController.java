/*
 * Binds one row of the zone device list (a ViewHolderOnOff) to a single device: it draws the name,
 * the on/off, open/closed or locked state, the icon and a battery badge, and wires the row's
 * buttons. The constructor and update() follow the same order: copy the modes from the holder,
 * rerun authorizationManagement, load the state into stateHolder, then call refreshView and
 * refreshViewAction. refreshViewAction and onItemClick both depend on the action flags of the four
 * permission holders, so that order matters. A tap on the action button runs onItemClick, which
 * picks an action from those flags and the current state, flips the local state at once, redraws
 * and sends the action. On large landscape screens a tap on the row runs onItemSelect, which shows
 * a per-class detail view in a side pane; on other screens the edit button opens a full detail
 * fragment instead.
 */
package com.belritix.smartlib.business.ui.lighting;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.helpers.PictureHelper;
import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.business.ui.heatingcooling.RadiatorDetailsFragment;
import com.belritix.smartlib.business.ui.heatingcooling.RadiatorDetailsViewHolderImpl;
import com.belritix.smartlib.business.ui.motor.MotorPorteDetailsFragment;
import com.belritix.smartlib.business.ui.motor.MotorPorteDetailsViewHolder;
import com.belritix.smartlib.business.ui.scenario.SceneDetailView;
import com.belritix.smartlib.business.ui.scenario.SceneDetailsFragment;
import com.belritix.smartlib.business.ui.watertreatment.PhRegulatorDetailsFragment;
import com.belritix.smartlib.business.ui.watertreatment.PhRegulatorDetailsViewHolder;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.RadiatorActionPermHolder;
import holders.lighting.LightingStateHolder;
import holders.lighting.TORActionPermHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;
import holders.scenario.SceneActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.BatteryLevelEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.device.IObjectWithAction;

/**
 * Several fields used here are inherited from BaseListItemController, since this class does not
 * declare them: device, stockedDevice, group, activity, detailView, detailViewGroup, position,
 * isDemo, the edit, sort and room flags, and executeAction.
 */
public class TORLightListItemController extends BaseListItemController {
    /**
     * There are four permission holders: lighting, radiator, motor and scene. A row counts as
     * actionable if any one of them enables an action, so every check below tests the flags of all
     * four together.
     */
    private TORActionPermHolder               actionPermHolderTOR = new TORActionPermHolder();
    private RadiatorActionPermHolder          actionPermHolderRadiator = new RadiatorActionPermHolder();
    private MotorActionPermHolder             actionPermHolderMotor = new MotorActionPermHolder();
    private SceneActionPermHolder             actionPermHolderScene = new SceneActionPermHolder();

    /**
     * The isOn, isOpened and isLocked fields are nullable Booleans, and null means the device
     * reports no such state. refreshView and onItemClick read them in that priority order.
     */
    private LightingStateHolder               stateHolder = new LightingStateHolder();

    /**
     * This is the recycled row whose views the controller drives. update() swaps it, so listeners
     * are always reset on the current holder.
     */
    private ContentZoneListingAdapter.ViewHolderOnOff holder;

    /**
     * Builds the controller for a freshly bound row. A null device is allowed: the row then draws
     * from stockedDevice alone and gets no actions.
     */
    public TORLightListItemController(int position,
                                      final AppCompatActivity activity,
                                      ViewGroup detailViewGroup,
                                      StockedDevice stockedDevice,
                                      IDeviceLightDescriptor device,
                                      ContentZoneListingAdapter.ViewHolderOnOff holder,
                                      boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
        this.holder = holder;

        // These modes are copied from the holder so that refreshViewAction and the click handlers
        // see the list's current edit and sort state.
        this.editMode    = holder.editMode;
        this.sortMode    = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        // This must run before refreshViewAction, which reads the permission flags to decide
        // whether the action button is shown.
        authorizationManagement();

        // Without a device, stateHolder keeps its initial state, so refreshView takes one of its
        // no-state branches.
        if (device != null) {
            stateHolder.stateManagement(device);
        }

        refreshView();
        refreshViewAction();
    }

    /**
     * Rebinds this controller to another row and device when the list recycles views. The base
     * update runs first so that the inherited device and stockedDevice fields are current before
     * authorizationManagement and stateManagement read them.
     */
    public void update(int position,
                       StockedDevice stockedDevice,
                       IDeviceLightDescriptor device,
                       ContentZoneListingAdapter.ViewHolderOnOff holder) {
        update(position, stockedDevice, device);

        this.holder = holder;

        this.editMode    = holder.editMode;
        this.sortMode    = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();

        if (device != null) {
            stateHolder.stateManagement(device);
        } else {
            // The state holder is replaced rather than left alone, so a row that lost its device
            // does not keep showing the previous device's on, open or locked state.
            stateHolder = new LightingStateHolder();
        }

        refreshView();
        refreshViewAction();
    }

    /**
     * Only the lighting holder is exposed through this hook. The motor, radiator and scene holders
     * are private and are read only inside this class.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolderTOR;
    }

    /**
     * Starts from the base result, then lets the motor, radiator and scene holders each overwrite
     * it in turn with the negation of their own result. The value returned therefore comes from
     * the last holder that ran. A device implementing IObjectWithAction is preferred, and the
     * group is used only when the device isn't one.
     */
    @Override
    protected boolean authorizationManagement() {
        boolean accessPrivateGranted = super.authorizationManagement();

        if (actionPermHolderMotor != null) {
            if (this.device != null && this.device instanceof IObjectWithAction) {
                accessPrivateGranted = !this.actionPermHolderMotor.authorizationManagement((IObjectWithAction) this.device, isDemo);
            } else if (this.group != null) {
                accessPrivateGranted = !this.actionPermHolderMotor.authorizationManagement(group, isDemo);
            }
        }

        if (actionPermHolderRadiator != null) {
            if (this.device != null && this.device instanceof IObjectWithAction) {
                accessPrivateGranted = !this.actionPermHolderRadiator.authorizationManagement((IObjectWithAction) this.device, isDemo);
            } else if (this.group != null) {
                accessPrivateGranted = !this.actionPermHolderRadiator.authorizationManagement(group, isDemo);
            }
        }

        if (actionPermHolderScene != null) {
            if (this.device != null && this.device instanceof IObjectWithAction) {
                accessPrivateGranted = !this.actionPermHolderScene.authorizationManagement((IObjectWithAction) this.device, isDemo);
            } else if (this.group != null) {
                accessPrivateGranted = !this.actionPermHolderScene.authorizationManagement(group, isDemo);
            } else {
                // This is reached only when there is neither an IObjectWithAction device nor a
                // group. In that case the motor and radiator blocks changed nothing either, so the
                // value returned is the base class result unchanged.
                return accessPrivateGranted;
            }
        }

        return accessPrivateGranted;
    }

    /**
     * Redraws the row from device, stockedDevice and stateHolder, then forwards the device to the
     * detail pane if one is open.
     */
    @Override
    public void refreshView() {

        // The type comes from the live device's class id, or otherwise from the stored type
        // string. It stays null when neither is available, which sends drawing to the
        // category-based branches below.
        DeviceTypeDisplayEnum typeEnum = null;

        if (device != null) {
            typeEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());
        } else if (stockedDevice != null) {
            typeEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }

        // The category is resolved in three steps: the stored display category, then the default
        // for the live class, then the default for the stored type. For example, a stored device
        // without a display category but with a live device gets the default category of the live
        // class.
        DeviceDisplayCategory category = null;
        if (stockedDevice != null) {
            category = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
        }
        if (category == null && device != null) {
            category = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }
        if (category == null && stockedDevice != null) {
            category = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }

        holder.valeur.setTextColor(Color.WHITE);

        // The room suffix is added only when the list shows rooms and the device has a room label.
        // For example, "Lamp" in room "Kitchen" becomes "Lamp - Kitchen".
        String roomString = "";

        if (displayRoom && device != null && device.getRoom_label() != null) {
            roomString = " - " + device.getRoom_label();
        }

        // The name is chosen in this order: a non-empty stored display name, then the live label,
        // then the stored server name. If none applies, the text is left as the recycled row had
        // it.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomString);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomString);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomString);
        }

        // With a known type and at least one state, the icon is one of the type's two drawables.
        // Only the first non-null state among isOn, isOpened and isLocked is shown, so a device
        // reporting both on and open displays as on/off.
        if (typeEnum != null && (stateHolder.isOn != null || stateHolder.isOpened != null || stateHolder.isLocked != null)) {
            if (stateHolder.isOn != null) {
                holder.valeur.setVisibility(View.VISIBLE);
                holder.valeur.setText((stateHolder.isOn) ? activity.getString(R.string.devices_on).toUpperCase() : activity.getString(R.string.devices_off).toUpperCase());
                holder.image.setImageResource((stateHolder.isOn) ? typeEnum.getResIdOnOpened() : typeEnum.getResIdOffClosed());

            } else if (stateHolder.isOpened != null) {
                holder.valeur.setVisibility(View.VISIBLE);
                holder.valeur.setText((stateHolder.isOpened) ? activity.getString(R.string.state_open).toUpperCase() : activity.getString(R.string.state_close).toUpperCase());
                holder.image.setImageResource((stateHolder.isOpened) ? typeEnum.getResIdOnOpened() : typeEnum.getResIdOffClosed());

            } else if (stateHolder.isLocked != null) {
                holder.valeur.setVisibility(View.VISIBLE);

                // SIMONS_VOSS locks take their label from the server's localized keys rather than
                // the app's locked/unlocked strings.
                if (device.getDevc_clsid() == DeviceTypeEnum.SIMONS_VOSS) {
                    holder.valeur.setText(LocaleManager.getLocalizedString((stateHolder.isLocked) ? "{CLSID-LBL-LOCK-ACTIVATED}" : "{CLSID-LBL-LOCK-RELEASED}", activity).toUpperCase());
                } else {
                    holder.valeur.setText((stateHolder.isLocked) ? activity.getString(R.string.state_locked).toUpperCase() : activity.getString(R.string.state_unlocked).toUpperCase());
                }

                holder.image.setImageResource((stateHolder.isLocked) ? typeEnum.getResIdOnOpened() : typeEnum.getResIdOffClosed());
            }

        } else {
            // This fallback runs when the type is unknown or no state is reported. Without a
            // device, the value text is blanked and the plain category icon is shown.
            if (device == null) {

                holder.valeur.setText(null);
                holder.valeur.setVisibility(View.VISIBLE);

                DeviceDisplayCategory.setImageViewContent(holder.image, category);
            } else {
                if (stateHolder.isOn != null) {
                    holder.valeur.setVisibility(View.VISIBLE);
                    holder.valeur.setText((stateHolder.isOn) ? activity.getString(R.string.devices_on).toUpperCase() : activity.getString(R.string.devices_off).toUpperCase());

                    // The trailing 1 or 0 selects the on or off variant of the category image, in
                    // the same way for the open and locked cases below.
                    DeviceDisplayCategory.setImageViewContent(holder.image, category, (stateHolder.isOn) ? 1 : 0);
                } else if (stateHolder.isOpened != null) {
                    holder.valeur.setVisibility(View.VISIBLE);
                    holder.valeur.setText((stateHolder.isOpened) ? activity.getString(R.string.state_open).toUpperCase() : activity.getString(R.string.state_close).toUpperCase());

                    DeviceDisplayCategory.setImageViewContent(holder.image, category, (stateHolder.isOpened) ? 1 : 0);
                } else if (stateHolder.isLocked != null) {
                    holder.valeur.setVisibility(View.VISIBLE);

                    if (device.getDevc_clsid() == DeviceTypeEnum.SIMONS_VOSS) {
                        holder.valeur.setText(LocaleManager.getLocalizedString((stateHolder.isLocked) ? "{CLSID-LBL-LOCK-ACTIVATED}" : "{CLSID-LBL-LOCK-RELEASED}", activity).toUpperCase());
                    } else {
                        holder.valeur.setText((stateHolder.isLocked) ? activity.getString(R.string.state_locked).toUpperCase() : activity.getString(R.string.state_unlocked).toUpperCase());
                    }

                    DeviceDisplayCategory.setImageViewContent(holder.image, category, (stateHolder.isLocked) ? 1 : 0);
                } else {
                    // A mobile scheme whose picture key contains "PICT" shows its picture loaded
                    // from the server. Every other stateless device shows the category icon, and
                    // the value text is hidden because there is no state to print.
                    if (device.getDevc_clsid() == DeviceTypeEnum.MOBILE_SCHEME && device.getPicture_key() != null && device.getPicture_key().contains("PICT")) {
                        PictureHelper.loadPictureFromServerByKey(activity, holder.image, device.getPicture_key(), "BASE", 0, null, true, null);
                    } else {
                        DeviceDisplayCategory.setImageViewContent(holder.image, category);
                    }

                    holder.valeur.setVisibility(View.GONE);
                }
            }
        }

        // The battery badge stays hidden when the level is null, FULL or NO_STATUS_AVAILABLE. LOW
        // and MEDIUM pick their own drawable, and any other level keeps whatever image the
        // recycled view already had.
        if (holder.ivAlarme != null) {
            if (stateHolder.getBatteryLevel() != null && stateHolder.getBatteryLevel() != BatteryLevelEnum.FULL) {

                holder.ivAlarme.setVisibility((stateHolder.getBatteryLevel() != BatteryLevelEnum.NO_STATUS_AVAILABLE) ? View.VISIBLE : View.GONE);

                switch (stateHolder.getBatteryLevel()) {
                    case LOW:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_low_20dp);
                        break;
                    case MEDIUM:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_medium_20dp);
                        break;
                    case FULL:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_full_20dp);
                        break;
                }
            } else {
                holder.ivAlarme.setVisibility(View.GONE);
            }
        }

        // Keeps an open side-pane detail view in step with the row after every redraw, including
        // the optimistic one done by onItemClick.
        if (detailView != null) {
            detailView.refreshView((DeviceDescriptor) device);
        }
    }

    /**
     * Sets the visibility and listeners of the row's buttons. Every branch clears or replaces each
     * listener it touches, because a recycled row would otherwise keep the handlers of its
     * previous device.
     */
    @Override
    public void refreshViewAction() {
        if (detailView != null) {
            detailView.refreshViewAction();
        }

        // A device that isn't a DeviceDescriptor, including a null device, gets no controls at
        // all: the edit and action icons are hidden and the tap targets are removed.
        if (!(device instanceof DeviceDescriptor)) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);

            holder.ivAction1.setVisibility(View.INVISIBLE);

            holder.ibImageButton.setOnTouchListener(null);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setVisibility(View.GONE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);

        } else if (editMode || sortMode) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);

            holder.ivAction1.setVisibility(View.VISIBLE);

            holder.ibImageButton.setOnTouchListener(null);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setVisibility(View.GONE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            // On large landscape screens a transparent full-row background is the selection
            // target. It marks the row as checked in the adapter and opens the side-pane detail
            // through onItemSelect.
            if (isLargeAndLandscapeScreen) {
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (holder.adapter != null) {
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });
            } else {
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
            }

            // The action button is hidden only when none of the four holders enables any action.
            // This is the same test that makes onItemClick return early, so the two must be
            // changed together.
            if (!actionPermHolderTOR.actionToggleEnabled && !actionPermHolderTOR.actionOnEnabled && !actionPermHolderTOR.actionOffEnabled && !actionPermHolderTOR.actionOpenEnabled && !actionPermHolderTOR.actionCloseEnabled &&
                    !actionPermHolderScene.actionSchemeEnabled &&
                    !actionPermHolderRadiator.actionLockOnEnabled && !actionPermHolderRadiator.actionLockOffEnabled &&
                    !actionPermHolderMotor.actionLockEnable && !actionPermHolderMotor.actionUnlockEnable && !actionPermHolderMotor.actionDefaultUnlockEnable &&  !actionPermHolderMotor.actionLockReleaseEnable && !actionPermHolderMotor.actionLockDefaultActivationEnable) {
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(null);
                holder.ibImageButton.setFocusable(false);
                holder.ibImageButton.setVisibility(View.GONE);
            } else {
                holder.ibImageButton.setVisibility(View.VISIBLE);
                holder.ibImageButton.setFocusable(true);
                holder.ibImageButton.setOnTouchListener(null);

                holder.ibImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick();
                    }
                });
            }

            // On other screens the edit button opens a full-screen detail fragment for the device.
            if (!isLargeAndLandscapeScreen) {
                holder.ivAction1.setVisibility(View.VISIBLE);

                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);

                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (device != null && device instanceof DeviceDescriptor) {
                            BaseDetailsFragment fragment = null;

                            // The fragment type follows the device class, with the lighting
                            // fragment as the default. MOBILE_SCHEME launches the external app
                            // instead and leaves the fragment null, so no transaction follows.
                            switch (device.getDevc_clsid()) {
                                case SCENE_SCENARIO:
                                    fragment = SceneDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);

                                    break;
                                case SIMONS_VOSS:
                                case SERRURE_CONNECTEE:
                                    fragment = MotorPorteDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                    break;
                                case RADIATEUR:
                                case VANNE_KIEBACK_N_PETER:
                                    fragment = RadiatorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                    break;
                                case MOBILE_SCHEME:
                                    runUrlScheme();
                                    break;
                                case REGULATEUR_PH:
                                    fragment = PhRegulatorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                    break;
                                default:
                                    fragment = TORDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                    break;
                            }

                            FragmentManager fm = activity.getSupportFragmentManager();

                            if (fm != null && fragment != null) {
                                try {
                                    // The subtitle uses the same name precedence as the row: the
                                    // stored display name first, then the live label.
                                    if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {

                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                    } else {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                    }

                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                                    // The fragment replaces the dashboard content frame and is
                                    // added to the back stack so Back returns to the list.
                                    // commitAllowingStateLoss avoids the IllegalStateException a
                                    // plain commit throws after the activity has saved its state.
                                    // Any exception, for example from a missing action bar, is
                                    // printed and the click does nothing.
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                    fragmentTransaction.replace(R.id.dashboard_content_frame, fragment);
                                    fragmentTransaction.addToBackStack(null);


                                    fragmentTransaction.commitAllowingStateLoss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else {
                // On large landscape screens the edit button is hidden, because details open in
                // the side pane through the row background instead.
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);

                holder.ivAction1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses and sends one action for a tap on the action button. It is synchronized, so two taps
     * can't interleave their reads and flips of stateHolder.
     */
    @Override
    public synchronized void onItemClick() {
        // No action is sent in edit or sort mode or without a device, matching the controls hidden
        // by refreshViewAction.
        if (editMode || sortMode) {
            return;
        }

        if (device == null) {
            return;
        }

        //  Action refused
        if (!actionPermHolderTOR.actionToggleEnabled && !actionPermHolderTOR.actionOnEnabled && !actionPermHolderTOR.actionOffEnabled && !actionPermHolderTOR.actionOpenEnabled && !actionPermHolderTOR.actionCloseEnabled &&
                !actionPermHolderScene.actionSchemeEnabled &&
                !actionPermHolderRadiator.actionLockOnEnabled && !actionPermHolderRadiator.actionLockOffEnabled &&
                !actionPermHolderMotor.actionLockEnable && !actionPermHolderMotor.actionUnlockEnable && !actionPermHolderMotor.actionDefaultUnlockEnable &&  !actionPermHolderMotor.actionLockReleaseEnable && !actionPermHolderMotor.actionLockDefaultActivationEnable) {
            return;
        }

        // The property defaults to TOR_SW, and only the radiator and motor branches change it. A
        // null action at the end means nothing is sent.
        String action = null;
        String paramDevicePropertyEnum = DevicePropertyEnum.TOR_SW.toString();
        String label = "";
        //  Close / Off-unlock
        if ((stateHolder.isOn != null && stateHolder.isOn) || (stateHolder.isOpened != null && stateHolder.isOpened) || (stateHolder.isLocked != null && stateHolder.isLocked)) {
            // When any state is true, only the off side counts. The first enabled flag wins, in
            // this order: OFF, CLOSE, radiator lock off, motor lock release, default unlock,
            // unlock, and TOGGLE when only toggle is enabled. For example, a lock with isLocked
            // true and only unlock enabled sends UNLOCK on MOTOR_ON_OFF with the "open" label, and
            // isLocked becomes false.
            if (actionPermHolderTOR.actionToggleEnabled || actionPermHolderTOR.actionOffEnabled || actionPermHolderTOR.actionCloseEnabled ||
                    actionPermHolderRadiator.actionLockOffEnabled || actionPermHolderMotor.actionUnlockEnable || actionPermHolderMotor.actionDefaultUnlockEnable || actionPermHolderMotor.actionLockReleaseEnable) {
                //  Action Off / Close
                if (actionPermHolderTOR.actionOffEnabled) {
                    action = DeviceActionEnum.OFF.toString();
                    label = activity.getString(R.string.execute_off);
                } else if (actionPermHolderTOR.actionCloseEnabled) {
                    action = DeviceActionEnum.CLOSE.toString();
                    label = activity.getString(R.string.execute_close);
                } else if (actionPermHolderRadiator.actionLockOffEnabled) {
                    // LOCK OFF
                    paramDevicePropertyEnum = DevicePropertyEnum.RADIATOR_SW_CHILD_LOCK.toString();
                    action = DeviceActionEnum.OFF.toString();
                    label = activity.getString(R.string.execute_off);
                } else if (actionPermHolderMotor.actionLockReleaseEnable) {
                    // LOCK RELEASE
                    paramDevicePropertyEnum = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    action = DeviceActionEnum.LOCK_RELEASE.toString();
                    label = activity.getString(R.string.execute_open);
                } else if (actionPermHolderMotor.actionDefaultUnlockEnable) {
                    // DEFAULT UNLOCK
                    paramDevicePropertyEnum = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    action = DeviceActionEnum.DEFAULT_UNLOCK.toString();
                    label = activity.getString(R.string.execute_open);
                } else if (actionPermHolderMotor.actionUnlockEnable) {
                    // UNLOCK
                    paramDevicePropertyEnum = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    action = DeviceActionEnum.UNLOCK.toString();
                    label = activity.getString(R.string.execute_open);
                } else {
                    action = DeviceActionEnum.TOGGLE.toString();
                    label = activity.getString(R.string.execute_off);
                }

                // The first non-null field among isOn, isOpened and isLocked is set to false right
                // away, so the redraw below shows the expected result before the device reports
                // back.
                if (action != null) {
                    if (stateHolder.isOn != null) {
                        stateHolder.isOn = false;
                    } else if (stateHolder.isOpened != null) {
                        stateHolder.isOpened = false;
                    } else if (stateHolder.isLocked != null) {
                        stateHolder.isLocked = false;
                    }
                }
            }
            // Open / On-Lock
        } else if ((stateHolder.isOn != null && !stateHolder.isOn) || (stateHolder.isOpened != null && !stateHolder.isOpened) || (stateHolder.isLocked != null && !stateHolder.isLocked)) {
            // This mirrors the off side for a false state, with the order ON, OPEN, radiator lock
            // on, motor lock, default lock activation, then TOGGLE. The first non-null state field
            // is then set to true.
            if (actionPermHolderTOR.actionToggleEnabled || actionPermHolderTOR.actionOnEnabled || actionPermHolderTOR.actionOpenEnabled ||
                    actionPermHolderRadiator.actionLockOnEnabled || actionPermHolderMotor.actionLockEnable || actionPermHolderMotor.actionLockDefaultActivationEnable) {
                //  Action On / Open
                if (actionPermHolderTOR.actionOnEnabled) {
                    action = DeviceActionEnum.ON.toString();
                    label = activity.getString(R.string.execute_on);
                } else if (actionPermHolderTOR.actionOpenEnabled) {
                    action = DeviceActionEnum.OPEN.toString();
                    label = activity.getString(R.string.execute_open);
                } else if (actionPermHolderRadiator.actionLockOnEnabled) {
                    // LOCK ON
                    paramDevicePropertyEnum = DevicePropertyEnum.RADIATOR_SW_CHILD_LOCK.toString();
                    action = DeviceActionEnum.ON.toString();
                    label = activity.getString(R.string.execute_on);
                } else if (actionPermHolderMotor.actionLockEnable) {
                    // LOCK
                    paramDevicePropertyEnum = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    action = DeviceActionEnum.LOCK.toString();
                    label = activity.getString(R.string.execute_close);
                } else if (actionPermHolderMotor.actionLockDefaultActivationEnable) {
                    // DEFAULT_LOCK_ACTIVATION
                    paramDevicePropertyEnum = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    action = DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString();
                    label = activity.getString(R.string.execute_close);
                } else {
                    action = DeviceActionEnum.TOGGLE.toString();
                    label = activity.getString(R.string.execute_on);
                }

                if (action != null) {
                    if (stateHolder.isOn != null) {
                        stateHolder.isOn = true;
                    } else if (stateHolder.isOpened != null) {
                        stateHolder.isOpened = true;
                    } else if (stateHolder.isLocked != null) {
                        stateHolder.isLocked = true;
                    }
                }
            }
        } else {
            // With no state known, only a toggle can be sent. A scene scheme launches its app
            // instead and leaves the action null, so nothing is executed.
            if (actionPermHolderTOR.actionToggleEnabled) {
                action = DeviceActionEnum.TOGGLE.toString();
                label = activity.getString(R.string.execute_on);

            } else if (actionPermHolderScene.actionSchemeEnabled && actionPermHolderScene.android_scheme != null) {
                // Effectue run scheme
                runUrlScheme();
            }
        }

        // runOnUiThread runs the redraw at once when called on the UI thread and otherwise posts
        // it, so the optimistic state appears before or around the send.
        if (action != null) {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    refreshView();
                }
            });

            // The device is sent the chosen action on the chosen property. The cast holds because
            // refreshViewAction shows the action button only for DeviceDescriptor devices.
            executeAction((DeviceDescriptor) device, paramDevicePropertyEnum, action, 0, null);
        }
    }

    /**
     * Uses the scene holder's android_scheme as a package name. It starts that app's launcher
     * activity if the app is installed, and otherwise opens its store page through a market URI.
     * NEW_TASK is set on both intents. Exceptions are printed, for example when nothing can handle
     * the market link.
     */
    private void runUrlScheme() {
        if (actionPermHolderScene != null && actionPermHolderScene.actionSchemeEnabled && actionPermHolderScene.android_scheme != null) {

            try {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(actionPermHolderScene.android_scheme);

                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    activity.startActivity(launchIntent);
                } else {
                    // L'application n'existe pas, ouvre le play store
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + actionPermHolderScene.android_scheme));

                    activity.startActivity(intent);
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows this device's detail view in the side pane. It needs a fragment in the dashboard
     * content frame, and takes the pane from the constructor argument or else from that fragment's
     * rlDeviceDetail view.
     */
    @Override
    public synchronized void onItemSelect() {
        if (this.device == null) {
            return;
        }

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);

        if (fragment != null) {
            try {
                ViewGroup detailViewGroup;

                if (this.detailViewGroup != null ) {
                    detailViewGroup = this.detailViewGroup;
                } else {
                    detailViewGroup = (ViewGroup) fragment.getView().findViewById(R.id.rlDeviceDetail);
                }

                // The detail view is built once per controller with a class-specific holder set,
                // mirroring the fragments chosen by the edit button. Later selections only refresh
                // the existing view.
                if (detailView == null) {
                    switch (((DeviceDescriptor) this.device).getDevc_clsid()) {
                        case SCENE_SCENARIO:
                        case MOBILE_SCHEME:
                            detailView = new SceneDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                            break;
                        case SIMONS_VOSS:
                        case SERRURE_CONNECTEE:
                            detailView =
                                    new GenericDeviceDetailsView<DeviceDescriptor,
                                            MotorActionPermHolder,
                                            MotorStateHolder,
                                            MotorPorteDetailsViewHolder>(stockedDevice, (DeviceDescriptor) device, activity, new MotorActionPermHolder(), new MotorStateHolder(), new MotorPorteDetailsViewHolder());
                            break;
                        case RADIATEUR:
                        case VANNE_KIEBACK_N_PETER:
                            detailView =
                                    new GenericDeviceDetailsView<DeviceDescriptor,
                                            RadiatorActionPermHolder,
                                            HeatingCoolingStateHolder,
                                            RadiatorDetailsViewHolderImpl>(stockedDevice, (DeviceDescriptor) device, activity, new RadiatorActionPermHolder(), new HeatingCoolingStateHolder(), new RadiatorDetailsViewHolderImpl());

                            break;
                        case REGULATEUR_PH:
                            detailView =
                                    new GenericDeviceDetailsView<DeviceDescriptor,
                                            TORActionPermHolder,
                                            LightingStateHolder,
                                            PhRegulatorDetailsViewHolder>(stockedDevice, (DeviceDescriptor) device, activity, new TORActionPermHolder(), new LightingStateHolder(), new PhRegulatorDetailsViewHolder());
                            break;
                        default:
                            detailView =
                                    new GenericDeviceDetailsView<DeviceDescriptor,
                                            TORActionPermHolder,
                                            LightingStateHolder,
                                            TORDetailsViewHolder>(stockedDevice, (DeviceDescriptor) device, activity, new TORActionPermHolder(), new LightingStateHolder(), new TORDetailsViewHolder());
                            break;
                    }

                    // When the detail view reports a device change, the row is redrawn on the UI
                    // thread so the list matches the pane.
                    detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener()
                    {
                        @Override
                        public void onDeviceChangedListener() {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                    refreshView();
                                }
                            });
                        }
                    });
                } else {
                    detailView.refreshView();
                }

                // The pane is emptied before the view is added. A reused detail view still
                // attached to this pane is detached first, and addView then succeeds instead of
                // throwing for a view that already has a parent.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                detailViewGroup.removeAllViews();
                detailViewGroup.addView(detailView, params);

            } catch (Exception e) {
                // Any failure while building or attaching the pane, such as a null fragment view,
                // is printed and leaves the pane as it was.
                e.printStackTrace();
            }
        }
    }
}
