/*
 * Shows one remote-control device as a row in the zone listing and opens its details. The
 * constructor and update copy the edit, sort and room flags from the row holder and then, in that
 * order, run authorizationManagement, refreshView for the name and icon, and refreshViewAction for
 * the click handlers. On large landscape screens a tap on the row marks it as checked in the
 * adapter, and onItemSelect builds or reuses an inline detail view inside a detail container. On
 * other screens the edit button instead pushes a full-screen details fragment into the dashboard
 * frame and adds it to the back stack. The inline detail view reports device changes back, which
 * reruns refreshView on the UI thread.
 */
package com.belritix.smartlib.business.ui.universal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.audiovideo.PLEXDetailView;
import com.belritix.smartlib.business.ui.audiovideo.RemoteTVDetailView;
import com.belritix.smartlib.business.ui.audiovideo.RemoteTVDetailsFragment;
import com.belritix.smartlib.business.ui.audiovideo.XBMCDetailView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;

import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;

public class RemoteListItemController extends BaseListItemController {

    /**
     * Row holder currently bound to this controller. The click listeners below read this field
     * when they fire, not when they are created, so after update they act on the new holder.
     */
    private ContentZoneListingAdapter.ViewHolderOnOff holder;

    public RemoteListItemController(
            int position,
            AppCompatActivity activity,
            ViewGroup detailViewGroup,
            StockedDevice _inStockedDevice, IDeviceLightDescriptor _inDevice,
            ContentZoneListingAdapter.ViewHolderOnOff holder,
            boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, _inStockedDevice, _inDevice, isLargeAndLandscapeScreen);
        this.holder = holder;
        // The mode flags are copied before the refreshes because refreshViewAction chooses its
        // branch from them.
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Rebinds a recycled controller to another position and device, running the same steps in the
     * same order as the constructor.
     */
    public void update(
            int position, StockedDevice _inStockedDevice,
            IDeviceLightDescriptor _inDevice,
            ContentZoneListingAdapter.ViewHolderOnOff holder) {
        super.update(position, _inStockedDevice, _inDevice);
        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    @Override
    public void refreshView() {
        DeviceDisplayCategory cat = null;
        if (stockedDevice != null) {
            cat = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
        }

        DeviceTypeEnum dte = null;

        // The live device's class id takes precedence; the stocked device's type string is parsed
        // only when there is no live device, and dte stays null when neither exists.
        if (device != null) {
            dte = device.getDevc_clsid();
        } else if (stockedDevice != null) {
            dte = Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType());
        }

        if (cat == null) {
            DeviceDisplayCategory.getDefaultCategory(dte);
        }

        // The room suffix is added only when room display is on, for example label "TV" and room
        // "Salon" give "TV - Salon".
        String roomLabel = "";
        if (displayRoom && device != null && device.getRoom_label() != null) {
            roomLabel = " - " + device.getRoom_label();
        }

        // Name precedence: a non-empty stocked display name, then the device label, then the
        // stocked server name. When both objects are null the text is left as it was.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomLabel);
        } else {
            if (device != null) {
                holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomLabel);
            } else if (stockedDevice != null) {
                holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomLabel);
            }
        }

        // Remote rows never show a value or an alarm icon.
        holder.valeur.setVisibility(View.GONE);
        holder.ivAlarme.setVisibility(View.GONE);
        // An unknown type gets the generic icon; a known type gets the default icon from its
        // display mapping.
        if (dte == null) {
            holder.image.setImageResource(R.drawable.icon_unknow);
        } else {
            DeviceTypeDisplayEnum enumFromDeviceTypeEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(dte);
            holder.image.setImageResource(enumFromDeviceTypeEnum.getResIdDeft());
        }

        // detailView is only created by onItemSelect, which requires a DeviceDescriptor, so it is
        // set only after a row has been selected on a large landscape screen.
        if (detailView != null) {
            detailView.refreshView((DeviceDescriptor) device);
        }
        holder.ivAlarme.setVisibility(View.GONE);
    }

    /**
     * Always grants; the constructor and update ignore the result.
     */
    @Override
    protected boolean authorizationManagement() {
        return true;
    }

    @Override
    public void refreshViewAction() {
        // A device that is null or not a DeviceDescriptor gets no actions: every handler is
        // cleared and every button is hidden.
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
            // In edit or sort mode only the action indicator stays visible, and the row cannot be
            // tapped.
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
                // Large landscape layout: a transparent full-row button selects the device, and
                // its details show in the side panel.
                if (isLargeAndLandscapeScreen) {
                    holder.ibBackground.setVisibility(View.VISIBLE);

                    holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The adapter can be absent. When present, the row is marked as
                            // checked before the detail view is built.
                            if (holder.adapter != null) {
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
                    // Small or portrait layout: the row itself is inert, and the visible edit
                    // button opens a full-screen fragment.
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
                    holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseDetailsFragment fragment = null;
                            if (device != null && device instanceof DeviceDescriptor) {
                                // The fragment is chosen by class id. TV-like classes, including
                                // XBMC and PLEX, share the TV fragment, and every other class gets
                                // the universal one. In onItemSelect, XBMC and PLEX get their own
                                // views instead.
                                switch (device.getDevc_clsid()) {
                                    case DUNEHD:
                                    case TELEVISION:
                                    case SMART_TV:
                                    case LECTEUR_DVD:
                                    case XBMC:
                                    case POPCORN:
                                    case TUNER:
                                    case SATELLITE:
                                    case RECEIVER:
                                    case VIDEO_PROJ:
                                    case PLEX:
                                        fragment = RemoteTVDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                    default:
                                        fragment = RemoteUniversalDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
                                        break;
                                }
                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                if (fragmentManager != null && fragment != null) {
                                    // A null or empty display name falls back to the device
                                    // label for the subtitle.
                                    if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                    } else {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                    }
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    // The four animations are enter, exit, pop-enter and pop-exit,
                                    // so Back slides the list in from the opposite side.
                                    ft.setCustomAnimations(
                                            R.anim.slide_in_left, R.anim.slide_out_left,
                                            R.anim.slide_in_right, R.anim.slide_out_right
                                    );
                                    ft.replace(R.id.dashboard_content_frame, fragment);
                                    // The back stack entry lets Back return to the list.
                                    // commitAllowingStateLoss commits even after the activity has
                                    // saved its state, at the cost of the transaction possibly
                                    // being dropped on restore.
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

    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Row controllers of this type supply no action-permission holder.
        return null;
    }

    /**
     * Synchronized on the controller, so two selections of the same row cannot interleave while
     * the detail view is built.
     */
    @Override
    public synchronized void onItemSelect() {
        if (this.device != null && device instanceof DeviceDescriptor) {

            // Works only when the dashboard frame holds a fragment. The container passed to the
            // constructor is used first; otherwise rlDeviceDetail is looked up in that fragment's
            // view.
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
            if (f != null) {
                try {
                    ViewGroup rlDeviceDetail;
                    if (this.detailViewGroup != null) {
                        rlDeviceDetail = this.detailViewGroup;
                    } else {
                        rlDeviceDetail = ((ViewGroup) f.getView().findViewById(R.id.rlDeviceDetail));
                    }

                    // The detail view is built once per controller and picked by class id; later
                    // selections only refresh it.
                    if (detailView == null) {
                        switch (device.getDevc_clsid()) {
                            case DUNEHD:
                            case TELEVISION:
                            case SMART_TV:
                            case LECTEUR_DVD:
                            case POPCORN:
                            case TUNER:
                            case SATELLITE:
                            case RECEIVER:
                            case VIDEO_PROJ:
                                detailView = new RemoteTVDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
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
                                // The refresh is posted to the UI thread because refreshView
                                // changes the row's views.
                                activity.runOnUiThread(new Runnable() {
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

                    FrameLayout.LayoutParams lp;
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    // The container is cleared first so that it shows only this device's details,
                    // filling the whole panel.
                    rlDeviceDetail.removeAllViews();
                    rlDeviceDetail.addView(detailView, lp);

                } catch (Exception e) {
                    // Any failure, such as a fragment without a view, is printed, and the panel is
                    // left as it was.
                    e.printStackTrace();
                }
            }
        }
    }

}
