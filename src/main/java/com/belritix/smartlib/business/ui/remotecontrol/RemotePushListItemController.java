/*
 * Fills one list row for a remote-control device: name, ON/OFF text, category image, and the
 * buttons that send commands or open a detail view. The constructor and update both copy the edit,
 * sort and room flags from the holder, call authorizationManagement, then refreshView and finally
 * refreshViewAction. Pressing the row button sends a push command on touch-down and a release on
 * touch-up, and does nothing in edit or sort mode. The edit button replaces the dashboard content
 * with RemoteButtonDetailsFragment. On large landscape screens, tapping the row instead embeds a
 * RemoteButtonDetailView via onItemSelect.
 */
package com.belritix.smartlib.business.ui.remotecontrol;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.remotecontrol.TelecommandeActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * Vues type d'entrée sur éléments de type télécommandes.
 */
public class RemotePushListItemController extends BaseListItemController{

    /**
     * Flags that decide whether the action button and edit button appear and which property/action
     * onItemPush and onItemRelease send.
     */
    TelecommandeActionPermHolder actionPermHolder = new TelecommandeActionPermHolder();
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }


    /**
     * Replaced on every update, because a recycled row can arrive with different views. Later
     * refreshes write to the current holder.
     */
    private ContentZoneListingAdapter.ViewHolderOnOff holder;
    /**
     * Recomputed from the REMOTE state on every refreshView.
     */
    private boolean isOn =false;

    /**
     * Constructeur pour construire l'entée instantanément.
     * @param position
     * @param activity
     * @param detailViewGroup
     * @param stockedDevice
     * @param device
     * @param holder
     * @param isLargeAndLandscapeScreen
     */
    public RemotePushListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, final ContentZoneListingAdapter.ViewHolderOnOff holder, boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
        this.holder = holder;
        // Copied before refreshViewAction, which hides every control and makes touches inert when
        // editMode or sortMode is true.
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        // Runs before both refreshes, so they work from the permission state it leaves behind.
        authorizationManagement();

        refreshView();
        refreshViewAction();
    }

    /**
     * Mettre à jour l'entrée
     * @param position
     * @param stockedDevice
     * @param device
     * @param holder
     */
    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOff holder) {
        // Repeats the constructor's steps for a reused row: take the new holder and modes, re-run
        // authorization, redraw and rewire.
        super.update(position, stockedDevice, device);
        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();

        refreshView();
        refreshViewAction();
    }


    /**
     * refreshView
     */
    public void refreshView() {
        DeviceDisplayCategory displayDeviceCategory = null;

        if (stockedDevice != null) {
            displayDeviceCategory = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
        }
        if (displayDeviceCategory == null && device != null) {
            displayDeviceCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }
        if (displayDeviceCategory == null && stockedDevice != null) {
            displayDeviceCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }

        holder.valeur.setTextColor(Color.WHITE);

        // Adds a room suffix only when displayRoom is set and a room label exists, so "Lamp" in
        // room "Kitchen" becomes "Lamp - Kitchen".
        String roomSuffixLabel = "";
        if (this.displayRoom && this.device != null && this.device.getRoom_label() != null) {
            roomSuffixLabel = " - " + this.device.getRoom_label();
        }

        // Name priority: a non-empty stocked display name, then the device label, then the stocked
        // server name, each localized before the suffix is added.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomSuffixLabel);
        }
        else {
            if (device != null) {
                holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity)+roomSuffixLabel);
            }
            else if (stockedDevice != null) {
                holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity)+roomSuffixLabel);
            }
        }

        // Unlike the detail fragment, this read has no post-action delay; the row always shows the
        // latest first value of the REMOTE state.
        IStateDescriptor stateDescriptor = this.device != null?this.device.getState(DeviceStateEnum.REMOTE.toString()):null;
        ValueDescriptor valueDescriptor = (stateDescriptor!=null && stateDescriptor.getValue(0)!=null)?stateDescriptor.getValue(0):null;
        isOn = (valueDescriptor!=null) && Boolean.parseBoolean(valueDescriptor.getValue());

        // Three cases: with no device, the value text is empty but visible; with no state value,
        // the text is hidden; otherwise it shows uppercase ON or OFF and the image variant is 1
        // for on, 0 for off.
        if (device == null){
            // device unreachable
            holder.valeur.setVisibility(View.VISIBLE);
            holder.valeur.setText(null);

            DeviceDisplayCategory.setImageViewContent(holder.image, displayDeviceCategory);
        } else if(valueDescriptor == null){
            holder.valeur.setVisibility(View.GONE);
            DeviceDisplayCategory.setImageViewContent(holder.image, displayDeviceCategory);

        } else {
            holder.valeur.setVisibility(View.VISIBLE);
            holder.valeur.setText(isOn?activity.getString(R.string.devices_on).toUpperCase():activity.getString(R.string.devices_off).toUpperCase());
            DeviceDisplayCategory.setImageViewContent(holder.image, displayDeviceCategory, (isOn ? 1: 0));
        }

        // Keeps an embedded detail panel from onItemSelect in step with the row.
        if(detailView!=null){
        	detailView.refreshView((DeviceDescriptor)device);
        }

        /* disable alarm */
        holder.ivAlarme.setVisibility(View.GONE);
    }

    public void refreshViewAction() {
        // Only DeviceDescriptor devices get controls. Anything else, including null, hides and
        // detaches every button and stops here.
        if(!(device instanceof DeviceDescriptor)){
          holder.ivEdit_button.setOnClickListener(null);
          holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
          holder.ibImageButton.setOnTouchListener(null);
          holder.ibImageButton.setOnClickListener(null);
          holder.ibImageButton.setFocusable(false);
          holder.ibImageButton.setVisibility(View.GONE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
            return;
        }

        // In edit or sort mode, only ivAction1 stays visible and no row button has a listener.
        if ((editMode == true) || (sortMode == true)) {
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
            // si écran large
            if (isLargeAndLandscapeScreen) {
                // Large landscape layout: a transparent background catches row taps to select the
                // row and embed the detail view, so the edit button stays hidden.
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.adapter != null) {
                            // Marks the row as checked in the adapter before the detail view is
                            // built for it.
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);
            } else {
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setFocusable(false);
                holder.ibBackground.setVisibility(View.GONE);

                // When no remote action is permitted, the edit button is hidden because the detail
                // screen would have nothing to send.
                if (!actionPermHolder.actionOffOnPushEnable && !actionPermHolder.actionOnOffPushEnable && !actionPermHolder.actionOnOffReleaseEnable && !actionPermHolder.actionAuxPushEnable && !actionPermHolder.actionAuxReleaseEnable && !actionPermHolder.actionAuxUpEnable && !actionPermHolder.actionAuxDownEnable) {
                    holder.ivEdit_button.setOnClickListener(null);
                    holder.ivEdit_button.setFocusable(false);
                    holder.ivEdit_button.setVisibility(View.INVISIBLE);
                    holder.ivAction1.setVisibility(View.VISIBLE);
                } else {
                    holder.ivAction1.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setFocusable(true);
                    holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Checked again at click time, since update may have swapped the
                            // device after this listener was attached.
                            if (device != null && device instanceof DeviceDescriptor) {
                                Fragment fragment = RemoteButtonDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
                                FragmentManager mFragmentManager = activity.getSupportFragmentManager();

                                if (mFragmentManager != null && fragment != null) {

                                    if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                        // The action bar subtitle uses the same name priority as
                                        // the row, minus the room suffix.
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                    } else {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                    }

                                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                    fragmentTransaction.replace(R.id.dashboard_content_frame, fragment);
                                    // The back-stack entry lets Back return to the list.
                                    // commitAllowingStateLoss still commits after the activity
                                    // state is saved, in which case this change can be lost on
                                    // restore.
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commitAllowingStateLoss();
                                }
                            }
                        }
                    });
                }
            }
            // si il y a au moins une action possible, on affiche le bouton
            if (actionPermHolder.actionOffOnPushEnable || actionPermHolder.actionOnOffPushEnable || actionPermHolder.actionOnOffReleaseEnable || actionPermHolder.actionAuxPushEnable || actionPermHolder.actionAuxReleaseEnable || actionPermHolder.actionAuxUpEnable || actionPermHolder.actionAuxDownEnable){

                // Reached on both screen layouts whenever at least one remote flag is set; only
                // the edit button depends on the layout.
                holder.ibImageButton.setVisibility(View.VISIBLE);
                holder.ibImageButton.setFocusable(true);
                holder.ibImageButton.setOnClickListener(null);
                // Returning false leaves each event to the button's own touch handling; UP and
                // CANCEL reach this listener only if that handling keeps the gesture.
                holder.ibImageButton.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                onItemPush();
                                return false;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onItemRelease();
                                return false;
                        }
                        return false;
                    }
                });
            }else{
                // No permitted action: the row button is removed and its listeners cleared.
                holder.ibImageButton.setOnClickListener(null);
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setFocusable(false);
                holder.ibImageButton.setVisibility(View.GONE);
            }
        }
    }


  /**
   * Action on item push
   *
   */
    public synchronized void onItemPush(){
	  //Si mode tri ou édition est activé
	  if ((editMode == true) || (sortMode == true)) {
	    // Edit or sort mode makes touches send nothing.
	    return;
	  }
      if(device==null){
        return;
      }

      String property = null;
      String action = null;
      String messageToast = null;

      if(actionPermHolder.actionOnOffPushEnable){
          property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
          action = DeviceActionEnum.PUSH.toString();
          messageToast = activity.getString(R.string.execute_push);

      }else if(actionPermHolder.actionOffOnPushEnable){
          property = DevicePropertyEnum.MOTOR_OFF_ON.toString();
          action = DeviceActionEnum.PUSH.toString();
          messageToast = activity.getString(R.string.execute_push);

      }else if(actionPermHolder.actionAuxPushEnable){
          property = DevicePropertyEnum.REMOTE_AUX.toString();
          action = DeviceActionEnum.PUSH.toString();
          messageToast = activity.getString(R.string.execute_push);
      }

      if(action!=null) {
              // The touch listener that calls this is attached only after refreshViewAction has
              // seen a DeviceDescriptor.
              executeAction((DeviceDescriptor) device, property, action, 0, null);
      }


  }

  /**
   * Action on item release
   *
   */
    public synchronized void onItemRelease(){
	    //Si mode tri ou édition est activé
	    if ((editMode == true) || (sortMode == true)) {
	    	return;
	    }
	    if(device==null){
	      return;
	    }

	    String property= null;
	    String action = null;
	    String messageToast = null;

	    if(actionPermHolder.actionOnOffReleaseEnable){
	    	property= DevicePropertyEnum.MOTOR_ON_OFF.toString();
	    	action = DeviceActionEnum.RELEASE.toString();
	    	messageToast = activity.getString(R.string.execute_release);

	    }else if(actionPermHolder.actionAuxReleaseEnable && !actionPermHolder.actionAuxUpEnable && !actionPermHolder.actionAuxDownEnable){
	    	property= DevicePropertyEnum.REMOTE_AUX.toString();
	    	action = DeviceActionEnum.RELEASE.toString();
	    	messageToast = activity.getString(R.string.execute_release);
	    }

	    if(action!=null){
	        executeAction((DeviceDescriptor)device, property, action, 0, null);
	    }

    }


    /**
     * On item select
     */
    public synchronized void onItemSelect() {
        if (device != null && device instanceof  DeviceDescriptor) {
            FragmentManager mFragmentManager = activity.getSupportFragmentManager();
            Fragment listItem = mFragmentManager.findFragmentById(R.id.dashboard_content_frame);
            if (listItem != null) {
                try {
                    ViewGroup detailLayout = detailViewGroup!=null?detailViewGroup:(ViewGroup)listItem.getView().findViewById(R.id.rlDeviceDetail);
                    if (detailView == null) {
                        detailView = new RemoteButtonDetailView(stockedDevice, (DeviceDescriptor)device, activity);
                        detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                            @Override
                            public void onDeviceChangedListener() {
                                // Posted to the UI thread so refreshView touches views there
                                // whatever thread fires the change callback.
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
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
                    // Clearing drops the previous panel and also detaches detailView if it is
                    // already here; addView throws on a view that still has a parent.
                    detailLayout.removeAllViews();
                    detailLayout.addView(detailView, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
