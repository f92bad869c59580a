/*
 * Binds one VMC device row of a zone listing to its view holder. It fills in the name, state text,
 * category icon and battery badge, and wires tap handlers that send a start, stop or toggle
 * action, open a detail fragment, or embed a detail panel on large landscape screens. The
 * constructor and update follow the same order: copy the edit, sort and room flags from the
 * holder, call authorizationManagement, feed a non-null device to stateHolder.stateManagement,
 * then run refreshView and refreshViewAction. Rendering and click handling share stateHolder and
 * actionPermHolder, and onItemClick changes stateHolder before asking for a repaint.
 */
package com.belritix.smartlib.business.ui.airtreatment;

import android.graphics.Color;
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
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.airtreatment.VMCActionPermHolder;
import holders.airtreatment.VMCStateHolder;

import model.action.DeviceActionEnum;
import model.device.BatteryLevelEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;

public class VMCListItemController extends BaseListItemController
{
	/**
	 * Replaced on every update, so the click handlers set later always act on the row views
	 * currently bound.
	 */
	private ContentZoneListingAdapter.ViewHolderOnOff holder;

	public VMCListItemController(final int position, final AppCompatActivity activity, final ViewGroup detailViewGroup, final StockedDevice sDevice, final IDeviceLightDescriptor device, final ContentZoneListingAdapter.ViewHolderOnOff holder, boolean isLargeAndLandscapeScreen)
	{
		super(position, activity, detailViewGroup, sDevice, device, isLargeAndLandscapeScreen);
		this.holder = holder;
		// refreshViewAction branches on these flags, so they must be copied before it runs.
		editMode = this.holder.editMode;
		sortMode = this.holder.sortMode;
		displayRoom = this.holder.displayRoom;
		authorizationManagement();
		// With a null device the state holder is left unchanged, and refreshView then clears the
		// value text.
		if (device != null) stateHolder.stateManagement(device);
		refreshView();
		refreshViewAction();
	}

	public void update(final int position, final StockedDevice sDevice, final IDeviceLightDescriptor device, final ContentZoneListingAdapter.ViewHolderOnOff holder)
	{
		// Passes the new position and device data to the base update before the holder is rebound
		// and the view is redrawn.
		update(position, sDevice, device);
		this.holder = holder;
		editMode = this.holder.editMode;
		sortMode = this.holder.sortMode;
		displayRoom = this.holder.displayRoom;
		authorizationManagement();
		if (device != null) stateHolder.stateManagement(device);
		refreshView();
		refreshViewAction();
	}

	/**
	 * Java runs field initializers after the super constructor returns and before the rest of the
	 * constructor body. This holder therefore exists before authorizationManagement is called at
	 * the end of the constructor. Its flags gate both the icon button and onItemClick.
	 */
	VMCActionPermHolder actionPermHolder = new VMCActionPermHolder();

	@Override
	protected ActionPermHolder getActionPermHolder()
	{
		return actionPermHolder;
	}

	/**
	 * Holds the speed, the speed count, the started flag and the battery level that refreshView
	 * and onItemClick read.
	 */
	VMCStateHolder stateHolder = new VMCStateHolder();

	@Override
	public void refreshView()
	{
		DeviceDisplayCategory deviceDisplayCategory = null;
		// The category is resolved in up to three steps: the stored display category string, then
		// the default for the device class id, then the default for the stored device type.
		if (this.stockedDevice != null) deviceDisplayCategory = Global.getEnumFromString(DeviceDisplayCategory.class, this.stockedDevice.getDisplayCategoryType());

		if (deviceDisplayCategory == null && device != null) deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());

		if (deviceDisplayCategory == null && this.stockedDevice != null)
		{
			DeviceTypeEnum deviceTypeEnum = Global.getEnumFromString(DeviceTypeEnum.class, this.stockedDevice.getDeviceType());
			deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(deviceTypeEnum);
		}
		holder.valeur.setTextColor(Color.WHITE);
		// With displayRoom set and a room label of Kitchen, the name gets the suffix " - Kitchen".
		String appendString = "";
		if (displayRoom && device != null && device.getRoom_label() != null)
		{
			appendString = " - " + device.getRoom_label();
		}
		// The name comes from a non-empty stored display name, else from the device label, else
		// from the stored server name.
		if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + appendString);
		else if (device != null) holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + appendString);
		else if (this.stockedDevice != null) holder.name.setText(LocaleManager.getLocalizedString(this.stockedDevice.getServerName(), activity) + appendString);

		// If speedCount is 8, the raw speed is shown (speed 5 shows "5"). If speedCount is 2,
		// speed 2 shows the upper-cased fast string and speed 1 the slow one. Otherwise the
		// started flag picks on or off, and an unknown state leaves the text empty.
		if (device == null) holder.valeur.setText(null);
		else if (stateHolder.speedCount == 8) holder.valeur.setText(stateHolder.speed + "");
		else if (stateHolder.speedCount == 2) holder.valeur.setText(stateHolder.speed > 1 ? activity.getString(R.string.state_fast).toUpperCase() : activity.getString(R.string.state_slow).toUpperCase());
		else if (stateHolder.isStarted != null) holder.valeur.setText(stateHolder.isStarted ? activity.getString(R.string.devices_on).toUpperCase() : activity.getString(R.string.devices_off).toUpperCase());
		else holder.valeur.setText(null);
		// The icon state is 1 when the device is started or its state is unknown, and 0 only when
		// it is known to be stopped.
		DeviceDisplayCategory.setImageViewContent(holder.image, deviceDisplayCategory, stateHolder.isStarted == null ? 1 : (stateHolder.isStarted ? 1 : 0));
		// A detail panel opened through onItemSelect is refreshed together with the row.
		if (detailView != null) detailView.refreshView((DeviceDescriptor) device);
		// The badge is considered only for a known level below FULL. NO_STATUS_AVAILABLE hides it,
		// while MEDIUM and LOW show their icons.
		if (stateHolder.getBatteryLevel() != null && (stateHolder.getBatteryLevel() != BatteryLevelEnum.FULL))
		{
			holder.ivAlarme.setVisibility(stateHolder.getBatteryLevel() == BatteryLevelEnum.NO_STATUS_AVAILABLE ? View.GONE : View.VISIBLE);
			switch (stateHolder.getBatteryLevel())
			{
				case FULL:
					holder.ivAlarme.setImageResource(R.drawable.battery_level_full_20dp);
					break;
				case MEDIUM:
					holder.ivAlarme.setImageResource(R.drawable.battery_level_medium_20dp);
					break;
				case LOW:
					holder.ivAlarme.setImageResource(R.drawable.battery_level_low_20dp);
					break;
				default:
					break;
			}
		}
		else holder.ivAlarme.setVisibility(View.GONE);
	}

	@Override
	public void refreshViewAction()
	{
		// This branch also covers a null device: every control is hidden or made inert, so no
		// handler can act on a missing descriptor.
		if (!(device instanceof DeviceDescriptor))
		{
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.INVISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
			holder.ibImageButton.setOnTouchListener(null);
			holder.ibImageButton.setOnClickListener(null);
		}
		else if (editMode || sortMode)
		{
			// In edit or sort mode only ivAction1 stays visible, and every listener is removed so
			// taps cannot start actions.
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setFocusable(false);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
			holder.ibImageButton.setOnTouchListener(null);
			holder.ibImageButton.setOnClickListener(null);
		}
		else
		{
			if (isLargeAndLandscapeScreen)
			{
				// On large landscape screens a transparent background button covers the row.
				// Tapping it marks the row as checked in the adapter and shows the device in the
				// side panel through onItemSelect.
				holder.ibBackground.setVisibility(View.VISIBLE);
				holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				holder.ibBackground.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (holder.adapter != null) holder.adapter.setCheckedItemPosition(position);
						onItemSelect();
					}
				});
			}
			else
			{
				holder.ibBackground.setOnClickListener(null);
				holder.ibBackground.setVisibility(View.GONE);
			}
			// The icon button is active when any of toggle, start or stop is permitted, which
			// matches the permission guards in onItemClick.
			if ((actionPermHolder.actionToggleEnabled || actionPermHolder.actionStartEnabled || actionPermHolder.actionStopEnabled))
			{
				holder.ibImageButton.setVisibility(View.VISIBLE);
				holder.ibImageButton.setFocusable(true);
				holder.ibImageButton.setOnTouchListener(null);
				holder.ibImageButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onItemClick();
					}
				});
			}
			else
			{
				holder.ibImageButton.setOnTouchListener(null);
				holder.ibImageButton.setOnClickListener(null);
				holder.ibImageButton.setFocusable(false);
				holder.ibImageButton.setVisibility(View.GONE);
			}
			if (!isLargeAndLandscapeScreen)
			{
				// On smaller screens the edit button opens the full-screen detail fragment instead
				// of the side panel.
				holder.ivAction1.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setFocusable(true);
				holder.ivEdit_button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						if (device != null && device instanceof DeviceDescriptor)
						{
							// The fragment replaces the dashboard content frame with slide
							// animations and is added to the back stack, so Back returns to the
							// list. commitAllowingStateLoss avoids the IllegalStateException that
							// a plain commit throws after the activity state is saved. The action
							// bar subtitle shows the display name, or the device label when no
							// display name is set.
							VMCDetailsFragment fragment = VMCDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
							FragmentManager fm = activity.getSupportFragmentManager();
							if (fm != null && fragment != null)
							{
								if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
								{
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
								}
								else
								{
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
								}
								FragmentTransaction ft = fm.beginTransaction();
								ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
								ft.replace(R.id.dashboard_content_frame, fragment);
								ft.addToBackStack(null);
								ft.commitAllowingStateLoss();
							}
						}
					}
				});
			}
			else
			{
				holder.ivEdit_button.setOnClickListener(null);
				holder.ivEdit_button.setFocusable(false);
				holder.ivEdit_button.setVisibility(View.INVISIBLE);
				holder.ivAction1.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public synchronized void onItemClick()
	{
		// Leaves without acting in edit or sort mode, for a device that is not a descriptor, or
		// when no permitted action fits the current state.
		if (editMode || sortMode) return;
		if (device == null || !(device instanceof DeviceDescriptor)) return;
		if (stateHolder.isStarted == null && !actionPermHolder.actionToggleEnabled) return;
		if (stateHolder.isStarted != null && stateHolder.isStarted && !actionPermHolder.actionToggleEnabled && !actionPermHolder.actionStopEnabled)
			return;
		if (stateHolder.isStarted != null && !stateHolder.isStarted && !actionPermHolder.actionToggleEnabled && !actionPermHolder.actionStartEnabled)
			return;

		String action = null;
		String property = null;
		// Decision table: unknown state toggles TOR_SW. A started device is stopped through
		// VMC_SW_START if stop is allowed, and toggled otherwise. A stopped device is started if
		// start is allowed, and toggled otherwise. For example, started with stop denied but
		// toggle allowed sends TOR_SW with TOGGLE.
		if (stateHolder.isStarted == null)
		{
			if (actionPermHolder.actionToggleEnabled)
			{
				property = DevicePropertyEnum.TOR_SW.toString();
				action = DeviceActionEnum.TOGGLE.toString();
			}
		}
		else if (stateHolder.isStarted)
		{
			if (actionPermHolder.actionStopEnabled)
			{
				property = DevicePropertyEnum.VMC_SW_START.toString();
				action = DeviceActionEnum.STOP.toString();
			}
			else
			{
				property = DevicePropertyEnum.TOR_SW.toString();
				action = DeviceActionEnum.TOGGLE.toString();
			}
			activity.getString(R.string.execute_stop);
		}
		else
		{
			if (actionPermHolder.actionStartEnabled)
			{
				property = DevicePropertyEnum.VMC_SW_START.toString();
				action = DeviceActionEnum.START.toString();
			}
			else
			{
				property = DevicePropertyEnum.TOR_SW.toString();
				action = DeviceActionEnum.TOGGLE.toString();
			}
			activity.getString(R.string.execute_start);
		}

		if (action != null)
		{
			// Optimistically flip the displayed state before the action is sent
			if (stateHolder.isStarted != null && !stateHolder.isStarted)
			{
				if (stateHolder.isStarted != null) stateHolder.isStarted = true;
			}
			else if (stateHolder.isStarted != null) stateHolder.isStarted = false;
			// An unknown state stays null here, so only a known state is flipped. The repaint
			// touches views and is posted to the UI thread, and the action is sent right after
			// without waiting for the repaint.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					refreshView();
				}
			});
			executeAction((DeviceDescriptor) device, property, action, 0, null);
		}
	}

	@Override
	public synchronized void onItemSelect()
	{
		// This method needs a fragment already placed in the dashboard content frame. The panel is
		// detailViewGroup when one was given, else that fragment's rlDeviceDetail view.
		if (device == null || !(device instanceof DeviceDescriptor)) return;
		Fragment rightFragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
		if (rightFragment != null)
		{
			try
			{
				ViewGroup layout;
				if (detailViewGroup != null) layout = detailViewGroup;
				else layout = (ViewGroup) rightFragment.getView().findViewById(R.id.rlDeviceDetail);
				if (detailView == null)
				{
					// Created only once and reused afterwards. It receives its own permission and
					// state holders, separate from this row's, and its change listener repaints
					// this row on the UI thread.
					detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new VMCActionPermHolder(), new VMCStateHolder(), new VMCDetailsViewHolder());
					detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener()
					{

						@Override
						public void onDeviceChangedListener()
						{
							activity.runOnUiThread(new Runnable()
							{

								@Override public void run()
								{
									refreshView();
								}

							});
						}
					});
				}
				else detailView.refreshView();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// Clearing the panel first means only one detail view is shown. It also detaches a
				// reused detailView, since adding a view that still has a parent throws
				// IllegalStateException.
				layout.removeAllViews();
				layout.addView(detailView, params);

			}
			catch (Exception e)
			{
				// Any failure, such as a missing fragment view, is only logged and leaves the
				// panel unchanged.
				e.printStackTrace();
			}
		}
	}
}
