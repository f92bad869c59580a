/*
 * Binds one audio/video device row of a zone listing to its recycled view holder and wires up the
 * row's actions. The constructor and update copy the holder's edit, sort and room-display flags
 * into the base fields, then run authorizationManagement, refreshView and refreshViewAction in
 * that order. refreshView fills the name, status text and icon from the live device descriptor or
 * the stocked device, and reads playback states for SONOS and MULTIROOM devices. refreshViewAction
 * chooses between two actions: on large landscape screens a row tap fills an embedded detail panel
 * through onItemSelect; otherwise an edit button replaces the dashboard content with a details
 * fragment for the device type.
 */
package com.belritix.smartlib.business.ui.audiovideo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.audiovideo.multiroom.MultiroomDetailView;
import com.belritix.smartlib.business.ui.audiovideo.multiroom.MultiroomDetailsFragment;
import com.belritix.smartlib.business.ui.universal.RemoteUniversalDetailView;
import com.belritix.smartlib.business.ui.universal.RemoteUniversalDetailsFragment;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import holders.ActionPermHolder;

import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * Controller de gestion des éléments de la liste des Equipement A/V
 *
 */
public class AudiovideoListItemController extends BaseListItemController {

    /**
     * The row views this controller writes into. It is replaced on every update, and the click
     * listeners read this field when they run, so they always act on the holder bound last.
     */
    private ContentZoneListingAdapter.ViewHolderOnOff holder;

    /**
     * Constructeur
     */
    public AudiovideoListItemController(int position, AppCompatActivity pActivity, ViewGroup detailViewGroup, StockedDevice pDevice, IDeviceLightDescriptor pDeviceLight, ContentZoneListingAdapter.ViewHolderOnOff holder, boolean isLargeAndLandscapeScreen) {
        // The holder flags are copied only after the base constructor returns, so nothing that
        // runs inside the base constructor sees them.
        super(position, pActivity, detailViewGroup, pDevice, pDeviceLight, isLargeAndLandscapeScreen);

        this.holder = holder;
        // The edit, sort and room flags come from the holder, not from parameters, so the row
        // follows whatever mode the adapter last set on that holder.
        super.editMode = holder.editMode;
        super.sortMode = holder.sortMode;
        super.displayRoom = holder.displayRoom;

        // The order matters: refreshView reads displayRoom and refreshViewAction reads editMode
        // and sortMode, so both run after the flags are copied.
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Rebinds this controller to another position and device when the adapter reuses a row,
     * repeating the constructor's sequence on the new holder.
     */
    public void update(int position, StockedDevice pDevice, IDeviceLightDescriptor pDeviceLight, ContentZoneListingAdapter.ViewHolderOnOff holder) {
        super.update(position, pDevice, pDeviceLight);

        // The holder can differ after recycling, so it is assigned before the refreshes to make
        // them write into the views now on screen.
        this.holder = holder;
        super.editMode = holder.editMode;
        super.sortMode = holder.sortMode;
        super.displayRoom = holder.displayRoom;

        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    @Override
    protected boolean authorizationManagement() {
        return true;
    }

    @Override
    public void refreshView() {
        // Status text shown under the name. It stays null, and the line stays hidden, for any type
        // other than SONOS or MULTIROOM, and also when no live device is present.
        String valueText = null;

        // The type comes from the live descriptor when there is one. Otherwise the stocked
        // device's type string is converted to the enum. With neither device, it stays null and
        // the unknown icon is shown.
        DeviceTypeEnum deviceClsId = null;
        if (device != null) {
            deviceClsId = device.getDevc_clsid();
        } else if (stockedDevice != null) {
            deviceClsId = Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType());
        }

        // The suffix is added only when displayRoom is set and the live device has a room label.
        // For example, label "Amp" with room "Lounge" gives "Amp - Lounge".
        String strRoomName = "";
        if (displayRoom && device != null && device.getRoom_label() != null) {
            strRoomName = " - " + device.getRoom_label();
        }
        // The name is taken in this order: a non-empty stocked display name, then the live device
        // label, then the stocked server name, each localized. With neither device, the holder
        // keeps whatever text it showed before.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + strRoomName);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + strRoomName);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + strRoomName);
        }
        // Hides the value and indicator views left visible by a recycled row. Only the media
        // branch below shows them again.
        holder.valeur.setVisibility(View.GONE);

        holder.ivAlarme.setVisibility(View.GONE);

        if (deviceClsId == null) {
            holder.image.setImageResource(R.drawable.icon_unknow);
        } else {
            // SONOS and MULTIROOM rows read playback states to show track text, cover art and a
            // playing indicator. Every other type gets only a static icon.
            if ((deviceClsId == DeviceTypeEnum.SONOS) || (deviceClsId == DeviceTypeEnum.MULTIROOM)) {

                boolean isPlaying = false;
                boolean isPowered = false;
                // isPowered defaults to false but switchedOn defaults to true. A device reporting
                // no power state is therefore shown as unplugged, while one reporting no switch
                // state is treated as on.
                boolean switchedOn = true;
                String artist = null;
                String coverLink = null;
                String friendlyName = null;
                // Fallback icon for this device type, used whenever cover art is not loaded.
                int resIdDeft = R.drawable.icon_ampli;
                if (deviceClsId == DeviceTypeEnum.MULTIROOM) {
                    resIdDeft = R.drawable.icon_multiroom;
                } else if (deviceClsId == DeviceTypeEnum.SONOS) {
                    resIdDeft = R.drawable.icon_sonos;
                }
                if (device != null) {
                    // Each state is read only at value index 0, and a state or value that is
                    // missing leaves the default in place.
                    IStateDescriptor stateArtist = device.getState(DeviceStateEnum.STATE_ARTIST.toString());
                    if ((stateArtist != null) && (stateArtist.getValue(0) != null)) {
                        artist = stateArtist.getValue(0).getValue();
                    }
                    // The title is joined to the artist with " - ". For example, artist "Miles
                    // Davis" and title "So What" give "Miles Davis - So What". With no artist, the
                    // title is used alone.
                    IStateDescriptor stateTitle = device.getState(DeviceStateEnum.STATE_TITLE.toString());
                    if ((stateTitle != null) && (stateTitle.getValue(0) != null)) {
                        if (TextUtils.isEmpty(artist)) {
                            artist = stateTitle.getValue(0).getValue();
                        } else {
                            artist += " - " + stateTitle.getValue(0).getValue();
                        }
                    }
                    IStateDescriptor stateCoverLink = device.getState(DeviceStateEnum.STATE_COVERLINK.toString());
                    if ((stateCoverLink != null) && (stateCoverLink.getValue(0) != null)) {
                        coverLink = stateCoverLink.getValue(0).getValue();
                    }

                    // When present, the localized friendly name later replaces the row name
                    // outright, so the room suffix is not shown for such devices.
                    IStateDescriptor friendlyNameState = device.getState(DeviceStateEnum.FRIENDLYNAME.toString());
                    if ((friendlyNameState != null) && (friendlyNameState.getValue(0) != null)) {
                        friendlyName = LocaleManager.getLocalizedString(friendlyNameState.getValue(0).getValue(), activity);
                    }
                    // Boolean.parseBoolean returns true only for "true", in any letter case. Any
                    // other text, such as "1" or "yes", yields false.
                    IStateDescriptor stateIsPlaying = device.getState(DeviceStateEnum.STATE_ISPLAYING.toString());
                    if ((stateIsPlaying != null) && (stateIsPlaying.getValue(0) != null)) {
                        isPlaying = Boolean.parseBoolean(stateIsPlaying.getValue(0).getValue());
                    }
                    IStateDescriptor stateIsPowered = device.getState(DeviceStateEnum.ISPOWERED.toString());
                    if ((stateIsPowered != null) && (stateIsPowered.getValue(0) != null)) {
                        isPowered = Boolean.parseBoolean(stateIsPowered.getValue(0).getValue());
                    }
                    IStateDescriptor stateSwitchedOn = device.getState(DeviceStateEnum.SWITCHED_ON.toString());
                    if ((stateSwitchedOn != null) && (stateSwitchedOn.getValue(0) != null)) {
                        switchedOn = Boolean.parseBoolean(stateSwitchedOn.getValue(0).getValue());
                    }
                    // Status text is chosen in this order: unplugged first, then off, then the
                    // artist and title text. For example, isPowered true with switchedOn false
                    // gives the localized "{CLSID-LBL-OFF}" key.
                    if (!isPowered) {
                        valueText = LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-UNPLUGGED}", activity);
                    } else if (!switchedOn) {
                        valueText = LocaleManager.getLocalizedString("{CLSID-LBL-OFF}", activity);
                    } else {
                        valueText = artist;
                    }

                    if (friendlyName != null) {
                        holder.name.setText(friendlyName);
                    }
                }

                // The playing indicator reuses the alarm icon view, and is visible only while the
                // device reports it is playing.
                holder.ivAlarme.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                holder.ivAlarme.setImageResource(R.drawable.sonos_is_playing);
                // Load the icon
                if (isPowered && switchedOn && !TextUtils.isEmpty(coverLink) && coverLink.contains("http")) {
                    // Glide loads cover art only when the device is powered and switched on and
                    // the link contains "http". DiskCacheStrategy.ALL keeps both the source image
                    // and the resized result on disk. In any other case the type's default icon is
                    // set.
                    Glide.with(activity)
                            .load(coverLink)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter()
                            .into(holder.image);
                } else {
                    holder.image.setImageResource(resIdDeft);
                }

                // Empty or null status text hides the line. Otherwise the text is red while
                // unplugged and white in every other state.
                if (!TextUtils.isEmpty(valueText)) {
                    holder.valeur.setVisibility(View.VISIBLE);
                    holder.valeur.setText(valueText);
                    if (!isPowered) {
                        holder.valeur.setTextColor(activity.getResources().getColor(R.color.material_red_500));
                    } else {
                        holder.valeur.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                } else {
                    holder.valeur.setVisibility(View.GONE);
                }
            } else {
                // Setup Icon
                DeviceTypeDisplayEnum deviceTypeDisplay = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(deviceClsId);
                // The display enum maps the device type to its default drawable.
                int resId = deviceTypeDisplay.getResIdDeft();
                holder.image.setImageResource(resId);

            }
        }

        // An open detail panel is refreshed with the same device, so it stays in step with the
        // row.
        if (detailView != null) {
            detailView.refreshView((DeviceDescriptor) device);
        }

    }

    @Override
    public void refreshViewAction() {
        // Without a live DeviceDescriptor, for example when only a stocked device is known, every
        // action view is hidden and its listeners are cleared.
        if (!(device instanceof DeviceDescriptor)) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);

            holder.ibImageButton.setOnTouchListener(null);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setFocusable(false);
            holder.ibImageButton.setVisibility(View.GONE);

            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            // In edit or sort mode the item actions are disabled, but ivAction1 stays visible.
            if (editMode || sortMode) {
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);

                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(null);
                holder.ibImageButton.setFocusable(false);
                holder.ibImageButton.setVisibility(View.GONE);

                holder.ibBackground.setVisibility(View.GONE);
                holder.ibBackground.setOnClickListener(null);
            } else {
                // On large landscape screens the whole row becomes a transparent click target that
                // opens the detail panel beside the list, instead of using the edit button.
                if (isLargeAndLandscapeScreen) {
                    holder.ibBackground.setVisibility(View.VISIBLE);
                    holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

                    holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.adapter != null) {
                                // The adapter marks this row as checked using the controller's
                                // current position field, which update may have changed since the
                                // listener was set.
                                holder.adapter.setCheckedItemPosition(position);
                            }
                            onItemSelect();
                        }
                    });

                    holder.ivEdit_button.setOnClickListener(null);
                    holder.ivEdit_button.setFocusable(false);
                    holder.ivEdit_button.setVisibility(View.INVISIBLE);
                    holder.ivAction1.setVisibility(View.VISIBLE);

                    holder.ibImageButton.setOnTouchListener(null);
                    holder.ibImageButton.setOnClickListener(null);

                } else {
                    holder.ibBackground.setOnClickListener(null);
                    holder.ibBackground.setFocusable(false);
                    holder.ibBackground.setVisibility(View.GONE);

                    holder.ibImageButton.setOnTouchListener(null);
                    holder.ibImageButton.setOnClickListener(null);
                    holder.ibImageButton.setFocusable(false);
                    holder.ibImageButton.setVisibility(View.GONE);

                    holder.ivAction1.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setFocusable(true);

                    // On other screens the edit button opens a full-screen details fragment in the
                    // dashboard content frame.
                    holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ((device != null) && (device instanceof DeviceDescriptor)) {

                                // Create the new fragment...
                                BaseDetailsFragment fragment = null;
                                // The fragment depends on the type: SONOS and MULTIROOM have their
                                // own, the TV-like types share the TV remote, and all others get
                                // the universal remote. XBMC and PLEX fall in the TV group here,
                                // while onItemSelect gives them dedicated views.
                                switch (device.getDevc_clsid()) {
                                    case SONOS:
                                        fragment = RemoteSonosDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    case MULTIROOM:
                                        fragment = MultiroomDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    case TELEVISION:
                                    case SMART_TV:
                                    case DUNEHD:
                                    case LECTEUR_DVD:
                                    case XBMC:
                                    case POPCORN:
                                    case TUNER:
                                    case SATELLITE:
                                    case VIDEO_PROJ:
                                    case PLEX:
                                    case RECEIVER:
                                        fragment = RemoteTVDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    default:
                                        fragment = RemoteUniversalDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                }

                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                if (fragmentManager != null && fragment != null) {
                                    // The action bar subtitle uses the stocked display name when
                                    // it is non-empty, and the device label otherwise, matching
                                    // the name rule in refreshView.
                                    if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                    } else {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                    }
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    // The first two animations play when the fragment enters; the
                                    // last two play when the back stack is popped.
                                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                    transaction.replace(R.id.dashboard_content_frame, fragment);
                                    // Adding to the back stack lets Back return to the listing.
                                    transaction.addToBackStack(null);
                                    // commitAllowingStateLoss still commits after the activity has
                                    // saved its state, at the cost of losing this change if that
                                    // state is later restored.
                                    transaction.commitAllowingStateLoss();
                                }
                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    public synchronized void onItemSelect() {
        if ((device == null) || !(device instanceof DeviceDescriptor)) {
            return;
        } else {

            // Nothing is shown unless a fragment currently occupies the dashboard content frame.
            Fragment curFrag = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
            if (curFrag != null) {
                try {
                    ViewGroup detailViewGroup = null;
                    // The container given to the constructor is used first. Otherwise the method
                    // looks up rlDeviceDetail inside the current fragment's view.
                    if (this.detailViewGroup != null) {
                        detailViewGroup = this.detailViewGroup;
                    } else {
                        detailViewGroup = (ViewGroup) curFrag.getView().findViewById(R.id.rlDeviceDetail);
                    }

                    // Initialize 'detailView'
                    if (detailView == null) {
                        // The detail view is created once per controller and then reused. Its
                        // change listener posts refreshView through runOnUiThread, so the row is
                        // updated on the UI thread whichever thread reports the change.
                        switch (device.getDevc_clsid()) {
                            case SONOS:
                                detailView = new RemoteSonosDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                            case MULTIROOM:
                                detailView = new MultiroomDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                            case TELEVISION:
                            case SMART_TV:
                            case DUNEHD:
                            case LECTEUR_DVD:
                            case POPCORN:
                            case TUNER:
                            case SATELLITE:
                            case VIDEO_PROJ:
                            case RECEIVER: {
                                detailView = new RemoteTVDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                            }
                            case XBMC:
                                detailView = new XBMCDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                            case PLEX:
                                detailView = new PLEXDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;

                            default:
                                detailView = new RemoteUniversalDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                        }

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

                    } else {
                        // Refresh the view, only if it's created, otherwise, it will be done with creation
                        detailView.refreshView();
                    }

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    // Clearing the container first drops the previous detail view. It also
                    // detaches this one if it was already shown here, because addView rejects a
                    // child that still has a parent.
                    detailViewGroup.removeAllViews();
                    detailViewGroup.addView(detailView, params);


                } catch (Exception e) {
                    // Any failure, such as a fragment without a view, is only printed, and the
                    // method returns normally.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }
}
