/*
 * Builds and updates the detail screen for a device group. The screen has a list of the group's
 * devices and a column of group controls, and which controls appear depends on the flags in a
 * GroupActionPermHolder. initView binds the list and the control container and marks the holder
 * ready; refreshView does nothing before that. Each refreshView call reloads the device list,
 * rewrites the state label and sensor readout from a GroupStateHolder, and creates each action
 * control once, the first time its permission flags allow it. Every control callback turns a user
 * choice into an action name, an optional device property and an optional Args XML value. It
 * passes them to the OnExecuteActionListener, which is looked up only when the click happens.
 */
package com.belritix.smartlib.business.ui.group;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlDoubleButtonView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlSliderDimmerPosView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlSliderPosView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlStateLabelView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlStateSensorView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlThermHeatModeView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlThermModeView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlThermSetPointView;
import com.belritix.smartlib.business.ui.group.actioncontrol.GroupActionControlTripleButtonView;
import com.belritix.smartlib.helpers.Global;

import core.LocaleManager;

import holders.group.GroupActionPermHolder;
import holders.group.GroupStateHolder;

import java.util.Iterator;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.group.DeviceGroup;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * Holds the views of one group detail screen. The state label and sensor view are rewritten on
 * every refresh. An action control, once its field is non-null, is already inside llGroupControls
 * and is never built again.
 */
public class GroupDetailsViewHolder {
	
	/**
	 * Set once by initView through setViewInited; refreshView returns at once while it is false.
	 * Read and written only through the two synchronized accessors below.
	 */
	private Boolean                            mIsViewInited = false;
	
	/**
	 * Created in initView and given the group's device list on every refresh; while it is null the
	 * list update in refreshView is skipped.
	 */
	public GroupeDevicesAdapter                adapter = null;
	/**
	 * Each control field starts null and is built at most once by refreshView, the first time its
	 * permission flags are true. The null test in each block is what stops a second copy from
	 * being appended to llGroupControls.
	 */
	public GroupActionControlSliderPosView     controlMotorSliderPos;
	/**
	 * A second view of the motor slider type, fed from the BLADE_INCLINE_180 state. When it is
	 * created it retitles controlMotorSliderPos so the two sliders can be told apart.
	 */
	public GroupActionControlSliderPosView     controlMotorSliderPosSlatAngle180;
	public GroupActionControlSliderDimmerPosView     controlLightSliderPos;
	public GroupActionControlDoubleButtonView  controlLightOnOff;
	public GroupActionControlDoubleButtonView  controlTOROnOff;
	public GroupActionControlTripleButtonView  controlMotorUpDownStop;
	public GroupActionControlDoubleButtonView  controlDtAlarmOnOff;
	public GroupActionControlThermHeatModeView controlThermHeatMode;
	public GroupActionControlThermModeView     controlThermMode;
	public GroupActionControlThermSetPointView controlThermSetPoint;
	/**
	 * Unlike the action controls, this label and the sensor view below are updated on every
	 * refresh, so they follow the latest GroupStateHolder.
	 */
	public GroupActionControlStateLabelView    controlStateLabel;
	public GroupActionControlStateSensorView   controlStateSensor;
	
	/**
	 * Found in initView from the view passed there.
	 */
	public ListView                            lvGroupDevices;
	/**
	 * Controls are appended in the order they are first created, not in the order of the blocks in
	 * refreshView. A control whose permission first shows up on a later refresh is placed after
	 * controls built earlier.
	 */
	public LinearLayout                        llGroupControls;
	
	/**
	 * Public and mutable; getLayout_resId returns whatever value the field holds at the time of
	 * the call.
	 */
	public int                                 layout_resId  = R.layout.control_group;
	
	public GroupDetailsViewHolder() {
	}
	
	public int getLayout_resId()
	{
		return this.layout_resId;
	}
	
	/**
	 * Must run before refreshView has any effect. The view must contain lvGroupDevices and
	 * llGroupControls, because both are cast and used without a null check. Calling it again
	 * replaces the adapter and rebinds the list.
	 */
	public void initView(AppCompatActivity context, View view) {
		lvGroupDevices = (ListView) view.findViewById(R.id.lvGroupDevices);
		llGroupControls = (LinearLayout) view.findViewById(R.id.llGroupControls);
		adapter = new GroupeDevicesAdapter(context);
		lvGroupDevices.setAdapter(adapter);
		
		setViewInited();
	}
	
	/**
	 * refreshView checks this first, so every control stays unbuilt until initView has completed.
	 */
	public final boolean isViewInited() {
		synchronized (mIsViewInited) {
			return mIsViewInited;
		}
	}
	
	/**
	 * One-way switch: nothing in this class sets the flag back to false.
	 */
	public final void setViewInited() {
		synchronized (mIsViewInited) {
			mIsViewInited = true;
		}
	}
	
	/**
	 * Meant to be called on each state update. After initialisation, group, stateHolder and
	 * actionPermHolder are dereferenced before any null check on group. The context and
	 * actionPermHolder passed here are captured by the callbacks of controls built in this call,
	 * so later calls with a different permission holder do not change what an existing control
	 * sends.
	 */
	public void refreshView(final Context context, GroupDescriptor group, GroupStateHolder stateHolder, final GroupActionPermHolder actionPermHolder) {
		if (!isViewInited())
			return;
		
		if((adapter != null)){
			// The adapter gets the group's current device list before any control is touched.
			adapter.refreshAdapter((group.getDevices_groups()));
		}
		
		// The label shows one kind of state, picked from the first non-null field in the order
		// isAtLeastOn, isTriggered, position. The label view is inflated the first time any branch
		// needs it and reused after that.
		if (stateHolder.isAtLeastOn != null) {
			if (controlStateLabel == null) {
				// The cast throws ClassCastException if the inflater does not return a state label
				// view for STATE_LABEL.
				controlStateLabel = (GroupActionControlStateLabelView) GroupActionControlInflater.inflate(GroupActionControlType.STATE_LABEL, context);
				llGroupControls.addView(controlStateLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// This branch sets no image, so an icon set by an earlier isTriggered refresh stays on
			// the label.
			controlStateLabel.setText(context.getString(stateHolder.isAtLeastOn ? R.string.devices_on : R.string.devices_off).toUpperCase());
		}
		else if (stateHolder.isTriggered != null) {
			if (controlStateLabel == null) {
				controlStateLabel = (GroupActionControlStateLabelView) GroupActionControlInflater.inflate(GroupActionControlType.STATE_LABEL, context);
				llGroupControls.addView(controlStateLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// A triggered state shows the warning icon with the default text; otherwise the label
			// shows the check icon with the OK text.
			controlStateLabel.setImageResource(stateHolder.isTriggered ? R.drawable.icon_warning : R.drawable.icon_check);
			controlStateLabel.setText(context.getString(stateHolder.isTriggered ? R.string.CLSID_LBL_DEFAULT : R.string.CLSID_LBL_OK).toUpperCase());
		}
		else if (stateHolder.position != null) {
			if (controlStateLabel == null) {
				controlStateLabel = (GroupActionControlStateLabelView) GroupActionControlInflater.inflate(GroupActionControlType.STATE_LABEL, context);
				llGroupControls.addView(controlStateLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Only the three listed positions change the text; any other value leaves the previous
			// text in place.
			switch (stateHolder.position) {
				case POSSTATE_HIGH:
					controlStateLabel.setText(context.getString(R.string.state_open).toUpperCase());
					break;
				case POSSTATE_INTERMEDIATE:
					controlStateLabel.setText(context.getString(R.string.CLSID_LBL_UNDEFINED).toUpperCase());
					break;
				case POSSTATE_LOW:
					controlStateLabel.setText(context.getString(R.string.state_close).toUpperCase());
					break;
			}
		}
		
		// The sensor view appears once any of min, max or avg is known. Each of its three parts is
		// enabled on this refresh only if its value is present.
		if (stateHolder.min != null || stateHolder.max != null || stateHolder.avg != null) {
			if (controlStateSensor == null) {
				controlStateSensor = (GroupActionControlStateSensorView) GroupActionControlInflater.inflate(GroupActionControlType.STATE_SENSOR, context);
				llGroupControls.addView(controlStateSensor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			controlStateSensor.setAvgEnabled(stateHolder.avg != null);
			controlStateSensor.setMinEnabled(stateHolder.min != null);
			controlStateSensor.setMaxEnabled(stateHolder.max != null);
			// The Global.Round output has its spaces removed and commas turned into dots, then the
			// unit is appended directly with no space. A rounded text of "1 234,5" with unit "W"
			// would show as "1234.5W".
			if (stateHolder.avg != null)
				controlStateSensor.setTextAvg(Global.Round(stateHolder.avg.doubleValue(), "1").replace(" ", "").replace(",", ".") + ((stateHolder.avg_unity != null) ? stateHolder.avg_unity : ""));

			if (stateHolder.min != null)
				controlStateSensor.setTextMin(Global.Round(stateHolder.min.doubleValue(), "1").replace(" ", "").replace(",", ".") + ((stateHolder.min_unity != null) ? stateHolder.min_unity : ""));

			if (stateHolder.max != null)
				controlStateSensor.setTextMax(Global.Round(stateHolder.max.doubleValue(), "1").replace(" ", "").replace(",", ".") + ((stateHolder.max_unity != null) ? stateHolder.max_unity : ""));
		}
		
		// The heat mode control appears when either hot or cold is allowed. Each button checks its
		// own flag again, so a click on the side that is not allowed sends nothing.
		if ((actionPermHolder.actionThermostatHotEnabled ||
			 actionPermHolder.actionThermostatColdEnabled
			)
			&& controlThermHeatMode == null) {
			controlThermHeatMode = (GroupActionControlThermHeatModeView) GroupActionControlInflater.inflate(GroupActionControlType.THERM_HEAT_MODE, context);
			controlThermHeatMode.setOnActionCLickListener(new GroupActionControlThermHeatModeView.OnActionCLickListener() {
				@Override
				public void onClickWarm() {
					// context is the final parameter captured from the refresh that built this
					// control. listener is the field, read at click time, so a listener set later
					// still receives the action.
					if(context == null)
						return;
					
					if(actionPermHolder.actionThermostatHotEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_HOT.toString(), 0, null);
					}
				}

				@Override
				public void onClickCool() {
					if(context == null)
						return;
					
					if(actionPermHolder.actionThermostatColdEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_COLD.toString(), 0, null);
					}
				}
			});
			llGroupControls.addView(controlThermHeatMode, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// The mode buttons serve both the global thermostat actions and the older heater-mode
		// property. The control is built if any of these nine flags is set.
		if ((actionPermHolder.actionThermostatEcoEnabled ||
			 actionPermHolder.actionThermostatFrostEnabled ||
			 actionPermHolder.actionThermostatReducedEnabled ||
			 actionPermHolder.actionThermostatConfortEnabled ||
			 actionPermHolder.actionThermostatOffEnabled ||

			 actionPermHolder.actionOldHeaterComfortEnabled ||
			 actionPermHolder.actionOldHeaterReduceEnabled ||
			 actionPermHolder.actionOldHeaterEcoEnabled ||
			 actionPermHolder.actionOldHeaterFrostEnabled
			)
			&& controlThermMode == null) {
			controlThermMode = (GroupActionControlThermModeView) GroupActionControlInflater.inflate(GroupActionControlType.THERM_MODE, context);
			controlThermMode.setOnActionCLickListener(new GroupActionControlThermModeView.OnActionCLickListener() {
				@Override
				public void onClickComfort() {
					if(context == null || listener == null)
						return;
					
					// The global comfort action takes precedence when both flags are set. The
					// fallback sends HEATMODE_COMFORT on the ENVIRONMENTTHERMOSTAT_VA_HEATMODE
					// property instead; reduce, eco and protec below follow the same order.
					if(actionPermHolder.actionThermostatConfortEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_CONFORT.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldHeaterComfortEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), DeviceActionEnum.HEATMODE_COMFORT.toString(), 0, null);
					}
					
				}

				@Override
				public void onClickReduce() {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionThermostatReducedEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_REDUCED.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldHeaterReduceEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), DeviceActionEnum.HEATMODE_REDUCED.toString(), 0, null);
					}
				}

				@Override
				public void onClickEco() {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionThermostatEcoEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_ECO.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldHeaterEcoEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), DeviceActionEnum.HEATMODE_ECONOMIC.toString(), 0, null);
					}
				}

				@Override
				public void onClickProtec() {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionThermostatFrostEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_FROST.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldHeaterFrostEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), DeviceActionEnum.HEATMODE_FROST.toString(), 0, null);
					}
				}

				@Override
				public void onClickOff() {
					if(context == null)
						return;
					
					// Off has no older heater-mode counterpart, so only the global flag is checked
					// here.
					if(actionPermHolder.actionThermostatOffEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_OFF.toString(), 0, null);
					}
				}
			});
			// A button is shown only when its global or older flag allows it, which matches the
			// flags its click handler tests. GONE takes the button out of the layout rather than
			// leaving a gap.
			controlThermMode.setButtonComfortVisibility(actionPermHolder.actionThermostatConfortEnabled || actionPermHolder.actionOldHeaterComfortEnabled ? View.VISIBLE : View.GONE);
			controlThermMode.setButtonReduceVisibility(actionPermHolder.actionThermostatReducedEnabled || actionPermHolder.actionOldHeaterReduceEnabled ? View.VISIBLE : View.GONE);
			controlThermMode.setButtonEcoVisibility(actionPermHolder.actionThermostatEcoEnabled || actionPermHolder.actionOldHeaterEcoEnabled ? View.VISIBLE : View.GONE);
			controlThermMode.setButtonHorsgelVisibility(actionPermHolder.actionThermostatFrostEnabled || actionPermHolder.actionOldHeaterFrostEnabled ? View.VISIBLE : View.GONE);
			controlThermMode.setButtonOffVisibility(actionPermHolder.actionThermostatOffEnabled ? View.VISIBLE : View.GONE);
			
			// Swaps the comfort and reduce images when no eco flag is set and either comfort,
			// reduced and frost are all allowed, or off is allowed. For example, comfort, reduced,
			// frost and off allowed with both eco flags false takes this branch.
			if ((actionPermHolder.actionThermostatConfortEnabled && actionPermHolder.actionThermostatReducedEnabled && actionPermHolder.actionThermostatFrostEnabled && !actionPermHolder.actionThermostatEcoEnabled && !actionPermHolder.actionOldHeaterEcoEnabled) ||
				(actionPermHolder.actionThermostatOffEnabled && !actionPermHolder.actionThermostatEcoEnabled && !actionPermHolder.actionOldHeaterEcoEnabled)) {
				controlThermMode.setButtonComfortImageResource(R.drawable.thermo_x3d_selector_comfort_off);
				controlThermMode.setButtonReduceImageResource(R.drawable.thermo_x3d_selector_eco_off);
			}
			llGroupControls.addView(controlThermMode, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// Built once, when the set-point action is allowed. The initial temperature and range come
		// from the device states and the permission holder.
		if (actionPermHolder.actionThermostatSetTempEnabled
			&& controlThermSetPoint == null) {
			controlThermSetPoint = (GroupActionControlThermSetPointView) GroupActionControlInflater.inflate(GroupActionControlType.THERM_SET_POINT, context);
			controlThermSetPoint.setOnSetPointChangeListener(new GroupActionControlThermSetPointView.OnSetPointChangeListener() {
				@Override
				public void onSetPointChanged(float value) {
					if(context == null)
						return;
					
					if(actionPermHolder.actionThermostatSetTempEnabled) {
						// The float from the control is rounded by Global.Round, stripped of
						// spaces and given a dot decimal before going into the TEMPERATURE
						// argument.
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_THERMOSTAT_SETPOINT.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + Global.Round(value, "1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
					}
				}
			});
			
			// Scans the devices in order, taking COMFORT_TEMPERATURE and falling back to
			// SETPOINT_TEMPERATURE when the first is missing or has no value at index 0. Devices
			// that have neither are skipped.
			if(group != null && group.getDevices_groups() != null) {
				String unit = null;
				for (DeviceGroup groupDeviceItem : group.getDevices_groups()) {
					IStateDescriptor stateDescriptor = groupDeviceItem.getState(DeviceStateEnum.COMFORT_TEMPERATURE.toString());
					if(stateDescriptor == null || stateDescriptor.getValue(0) == null)
						stateDescriptor = groupDeviceItem.getState(DeviceStateEnum.SETPOINT_TEMPERATURE.toString());
					
					if (stateDescriptor == null || stateDescriptor.getValue(0) == null)
						continue;
					// Every usable device overwrites setpoint_deft, and the scan stops only at the
					// first device with a non-null unit. If no device reports a unit, the value
					// kept is the last usable device's value.
					unit = stateDescriptor.getValue(0).getUnit();
					try {
						if(stateDescriptor.getValue(0).getValue() != null) {
							// The parsed value is written into the shared permission holder, so it
							// persists for later readers. A comma decimal such as "19,5" is read
							// as 19.5.
							actionPermHolder.setpoint_deft = Float.parseFloat(stateDescriptor.getValue(0).getValue().replace(",", "."));
						}
					} catch (NumberFormatException e) {
						// An unparseable value resets the default to NaN, which lets the midpoint
						// rule below apply.
						actionPermHolder.setpoint_deft = Float.NaN;
					}
					
					// Only a non-null unit is applied to the control, and applying it ends the
					// scan.
					if(unit != null) {
						controlThermSetPoint.setUnity(unit);
						break;
					}
				}
			}
			
			// NaN marks an unknown bound or default, and each setter runs only for a known value.
			if(!Float.isNaN(actionPermHolder.setpoint_min))
				controlThermSetPoint.setMinTemperature(actionPermHolder.setpoint_min);
			if(!Float.isNaN(actionPermHolder.setpoint_max))
				controlThermSetPoint.setMaxTemperature(actionPermHolder.setpoint_max);
			if(!Float.isNaN(actionPermHolder.setpoint_deft))
				controlThermSetPoint.setTemperature(actionPermHolder.setpoint_deft);
			else if(!Float.isNaN(actionPermHolder.setpoint_min) && !Float.isNaN(actionPermHolder.setpoint_max)){
				// With no default, the control starts at the middle of the range; for example, min
				// 7 and max 30 give 18.5. If either bound is unknown, setTemperature is not called
				// at all.
				controlThermSetPoint.setTemperature((actionPermHolder.setpoint_min + actionPermHolder.setpoint_max) / 2);
			}
			
			llGroupControls.addView(controlThermSetPoint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// The dimmer slider prefers the global set-position action and falls back to the older
		// DIMMER_VA_POS property; both send a PERCENTAGE argument.
		if ((actionPermHolder.actionDimmerSetPosEnabled || actionPermHolder.actionOldDimmerVaPosEnabled) 
			&& controlLightSliderPos == null) {
			controlLightSliderPos = (GroupActionControlSliderDimmerPosView) GroupActionControlInflater.inflate(GroupActionControlType.SLIDER_DIMMER_POS, context);
			controlLightSliderPos.setOnDimmingActionListener(new GroupActionControlSliderDimmerPosView.OnDimmingActionListener() {
				@Override
				public void onDimmingChanged(int value) {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionDimmerSetPosEnabled) {
						// The int from the dimmer view goes into the Args value as a plain decimal
						// integer.
						listener.executeAction(null, DeviceActionEnum.GLOBAL_DIMMER_SETPOS.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(value) + "</value></Arg></Args>");
					}
					else if(actionPermHolder.actionOldDimmerVaPosEnabled) {
						listener.executeAction(DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(value) + "</value></Arg></Args>");
					}
				}
			});
			
			// The initial slider position comes from the first device whose POSITION_PERCENTAGE
			// value parses as an int. A value such as "42.5" throws, and that device is skipped.
			if(group != null && group.getDevices_groups() != null) {
				for (DeviceGroup groupDeviceItem : group.getDevices_groups()) {
					IStateDescriptor stateDescriptor = groupDeviceItem.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
					if (stateDescriptor == null || stateDescriptor.getValue(0) == null)
						continue;
					try {
						// The break comes only after a successful parse, so the first parseable
						// device sets the position.
						controlLightSliderPos.setProgress(Integer.parseInt(stateDescriptor.getValue(0).getValue()));
						break;
					}
					catch (NumberFormatException e) {}
				}
			}
			llGroupControls.addView(controlLightSliderPos, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// Works like the dimmer slider, but sends only in onStopTrackingTouch, so a drag produces
		// one action carrying the final seek bar progress.
		if ((actionPermHolder.actionMotorSetPosEnabled || actionPermHolder.actionOldMotorVaPosEnabled) 
			&& controlMotorSliderPos == null) {
			controlMotorSliderPos = (GroupActionControlSliderPosView) GroupActionControlInflater.inflate(GroupActionControlType.SLIDER_MOTOR_POS, context);
			controlMotorSliderPos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionMotorSetPosEnabled) {
						listener.executeAction(null, DeviceActionEnum.GLOBAL_MOTOR_SETPOS.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(seekBar.getProgress()) + "</value></Arg></Args>");
					}
					else if(actionPermHolder.actionOldMotorVaPosEnabled) {
						listener.executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(seekBar.getProgress()) + "</value></Arg></Args>");
					}
				}
				
				// Neither the start of tracking nor intermediate progress changes send anything.
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
			});
			
			// Same initial-position scan as the dimmer, also over POSITION_PERCENTAGE.
			if(group != null && group.getDevices_groups() != null) {
				for (DeviceGroup groupDeviceItem : group.getDevices_groups()) {
					IStateDescriptor stateDescriptor = groupDeviceItem.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
					if (stateDescriptor == null || stateDescriptor.getValue(0) == null)
						continue;
					try {
						controlMotorSliderPos.setProgress(Integer.parseInt(stateDescriptor.getValue(0).getValue()));
						break;
					}
					catch (NumberFormatException e) {}
				}
			}
			llGroupControls.addView(controlMotorSliderPos, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// The slat angle slider uses the motor slider type with its own title, and supports only
		// the older MOTOR_VA_SLAT_ANGLE_180 property.
		if (actionPermHolder.actionOldMotorVaSlatAngle180Enabled 
			&& controlMotorSliderPosSlatAngle180 == null) {
			controlMotorSliderPosSlatAngle180 = (GroupActionControlSliderPosView) GroupActionControlInflater.inflate(GroupActionControlType.SLIDER_MOTOR_POS, context);
			controlMotorSliderPosSlatAngle180.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SLAT-ANGLE-180}", context).toUpperCase());
			// The position slider is retitled only if it already exists. If it is first built on a
			// later refresh, it keeps its default title.
			if(controlMotorSliderPos != null)
				controlMotorSliderPos.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-POSITION}", context).toUpperCase());
			controlMotorSliderPosSlatAngle180.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Permission, context and listener are all checked at release time, and the
					// seek bar progress is sent as the ANGLE argument.
					if(actionPermHolder.actionOldMotorVaSlatAngle180Enabled && context != null && listener != null) {
						listener.executeAction(DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.ANGLE.toString() + "</name><value>" + seekBar.getProgress() + "</value></Arg></Args>");
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
			});
			
			// The label lets an empty device list or a parsed angle leave the whole block, so
			// setUnity is skipped in both cases.
			slatAngle:
			if(group != null && group.getDevices_groups() != null) {
				// Scans while no unit is known; a readable angle ends the scan without setting the unit
				String unit = "°";
				Iterator<DeviceGroup> iterator = group.getDevices_groups().iterator();
				// Trace: if the first device has no BLADE_INCLINE_180 state, unit stays "°", the
				// loop ends after one pass and "°" is applied. A device whose angle does not parse
				// sets unit from its own state, and if that unit is null the scan moves on to the
				// next device.
				do {
					if (!iterator.hasNext())
						break slatAngle;
					IStateDescriptor stateDescriptor = iterator.next().getState(DeviceStateEnum.BLADE_INCLINE_180.toString());
					if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
						unit = stateDescriptor.getValue(0).getUnit();
						try {
							controlMotorSliderPosSlatAngle180.setProgress(Integer.parseInt(stateDescriptor.getValue(0).getValue()));
							break slatAngle;
						}
						catch (NumberFormatException e) {}
					}
				} while (unit == null);
				// Reached only when the loop condition fails, so unit here is either the initial
				// "°" or the non-null unit of a state whose angle did not parse.
				controlMotorSliderPosSlatAngle180.setUnity(unit);
			}
			llGroupControls.addView(controlMotorSliderPosSlatAngle180, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// Open, close and stop share one control, and any of the seven global or older flags
		// creates it.
		if ((actionPermHolder.actionMotorOpenEnabled ||
			 actionPermHolder.actionMotorCloseEnabled ||
			 actionPermHolder.actionMotorStopEnabled ||

			 actionPermHolder.actionOldMotorCloseEnabled ||
			 actionPermHolder.actionOldMotorOpenEnabled ||
			 actionPermHolder.actionOldMotorDownEnabled ||
			 actionPermHolder.actionOldMotorUpEnabled) 
			&& controlMotorUpDownStop == null) {
			controlMotorUpDownStop = (GroupActionControlTripleButtonView) GroupActionControlInflater.inflate(GroupActionControlType.UP_DOWN_STOP_BUTTON, context);
			controlMotorUpDownStop.setOnActionCLickListener(new GroupActionControlTripleButtonView.OnActionCLickListener() {
				@Override
				public void onClickStop() {
					if(context == null)
						return;
					
					// Stop has only a global action, with no older fallback.
					if(actionPermHolder.actionMotorStopEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_MOTOR_STOP.toString(), 0, null);
					}
				}

				@Override
				public void onClickOpen() {
					if(context == null || listener == null)
						return;
					
					// Open tries the global action first, then MOTOR_UD with OPEN, then MOTOR_UD
					// with UP, and uses the first one allowed.
					if(actionPermHolder.actionMotorOpenEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_MOTOR_OPEN.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldMotorOpenEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.OPEN.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldMotorUpEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.UP.toString(), 0, null);
					}
				}

				@Override
				public void onClickClose() {
					if(context == null || listener == null)
						return;
					
					// Close checks the global close flag, then the older open flag (to send
					// CLOSE), then the older up flag (to send DOWN). Its older fallbacks therefore
					// depend on the same flags as the open button.
					if(actionPermHolder.actionMotorCloseEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_MOTOR_CLOSE.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldMotorOpenEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.CLOSE.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldMotorUpEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.DOWN.toString(), 0, null);
					}
				}
			});
			// Each button is enabled by the same flags its click handler falls back on, so an
			// enabled open or close button always has an action to send.
			controlMotorUpDownStop.setButtonOpenEnabled(actionPermHolder.actionMotorOpenEnabled || actionPermHolder.actionOldMotorOpenEnabled || actionPermHolder.actionOldMotorUpEnabled);
			controlMotorUpDownStop.setButtonCloseEnabled(actionPermHolder.actionMotorCloseEnabled || actionPermHolder.actionOldMotorOpenEnabled || actionPermHolder.actionOldMotorUpEnabled);
			controlMotorUpDownStop.setButtonStopEnabled(actionPermHolder.actionMotorStopEnabled);
			// Button texts are looked up by key through LocaleManager and shown in upper case.
			controlMotorUpDownStop.setButtonOpenText(LocaleManager.getLocalizedString("{CLSID-LBL-MOTOR-OPEN}", context).toUpperCase());
			controlMotorUpDownStop.setButtonCloseText(LocaleManager.getLocalizedString("{CLSID-LBL-MOTOR-CLOSE}", context).toUpperCase());
			controlMotorUpDownStop.setButtonStopText(LocaleManager.getLocalizedString("{CLSID-LBL-MOTOR-STOP}", context).toUpperCase());
			
			llGroupControls.addView(controlMotorUpDownStop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// The light switch pair uses the global light actions first, then the older DIMMER_SW
		// property with ON or OFF.
		if ((actionPermHolder.actionLightOnEnabled ||
			 actionPermHolder.actionLightOffEnabled ||

			 actionPermHolder.actionOldDimmerOnEnabled ||
			 actionPermHolder.actionOldDimmerOffEnabled) 
			 && controlLightOnOff == null) {
			controlLightOnOff = (GroupActionControlDoubleButtonView) GroupActionControlInflater.inflate(GroupActionControlType.DOUBLE_BUTTON, context);
			controlLightOnOff.setOnActionCLickListener(new GroupActionControlDoubleButtonView.OnActionCLickListener() {
				@Override
				public void onClickOn() {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionLightOnEnabled) {
						listener.executeAction(null, DeviceActionEnum.GLOBAL_LIGHT_ON.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldDimmerOnEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.ON.toString(), 0, null);
					}
				}

				@Override
				public void onClickOff() {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionLightOffEnabled) {
						listener.executeAction(null, DeviceActionEnum.GLOBAL_LIGHT_OFF.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldDimmerOffEnabled) {
						if(listener != null)
							listener.executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.OFF.toString(), 0, null);
					}
				}
			});
			// Each button is enabled only when its handler has a flag it can act on.
			controlLightOnOff.setButtonOnEnabled(actionPermHolder.actionLightOnEnabled || actionPermHolder.actionOldDimmerOnEnabled);
			controlLightOnOff.setButtonOffEnabled(actionPermHolder.actionLightOffEnabled || actionPermHolder.actionOldDimmerOffEnabled);
			controlLightOnOff.setButtonOnText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context).toUpperCase());
			controlLightOnOff.setButtonOffText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context).toUpperCase());
			
			// Unlike the controls above, the switch pairs get explicit margins: 12 at the sides
			// and 6 above and below, converted through DimensionHelper with the context.
			LayoutParams                lp        = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(DimensionHelper.convertOneDpToPixel(12, context),
						  DimensionHelper.convertOneDpToPixel(6, context),
						  DimensionHelper.convertOneDpToPixel(12, context),
						  DimensionHelper.convertOneDpToPixel(6, context));
			llGroupControls.addView(controlLightOnOff, lp);
		}
		
		// Follows the same pattern as the light pair, with TOR_SW as the older property.
		if ((actionPermHolder.actionTOROnEnabled ||
			 actionPermHolder.actionTOROffEnabled ||

			 actionPermHolder.actionOldTorOnEnabled ||
			 actionPermHolder.actionOldTorOffEnabled) 
			 && controlTOROnOff == null) {
			controlTOROnOff = (GroupActionControlDoubleButtonView) GroupActionControlInflater.inflate(GroupActionControlType.DOUBLE_BUTTON, context);
			controlTOROnOff.setOnActionCLickListener(new GroupActionControlDoubleButtonView.OnActionCLickListener() {
			
				@Override
				public void onClickOn() {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionTOROnEnabled) {
						listener.executeAction(null, DeviceActionEnum.GLOBAL_TOR_ON.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldTorOnEnabled) {
						listener.executeAction(DevicePropertyEnum.TOR_SW.toString(), DeviceActionEnum.ON.toString(), 0, null);
					}
				}

				@Override
				public void onClickOff() {
					if(context == null || listener == null)
						return;
					
					if(actionPermHolder.actionTOROffEnabled) {
						listener.executeAction(null, DeviceActionEnum.GLOBAL_TOR_OFF.toString(), 0, null);
					}
					else if(actionPermHolder.actionOldTorOffEnabled) {
						listener.executeAction(DevicePropertyEnum.TOR_SW.toString(), DeviceActionEnum.OFF.toString(), 0, null);
					}
				}
			});
			controlTOROnOff.setButtonOnEnabled(actionPermHolder.actionTOROnEnabled || actionPermHolder.actionOldTorOnEnabled);
			controlTOROnOff.setButtonOffEnabled(actionPermHolder.actionTOROffEnabled || actionPermHolder.actionOldTorOffEnabled);
			controlTOROnOff.setButtonOnText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context).toUpperCase());
			controlTOROnOff.setButtonOffText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context).toUpperCase());
			
			LayoutParams                lp        = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(DimensionHelper.convertOneDpToPixel(12, context),
						  DimensionHelper.convertOneDpToPixel(6, context),
						  DimensionHelper.convertOneDpToPixel(12, context),
						  DimensionHelper.convertOneDpToPixel(6, context));
			llGroupControls.addView(controlTOROnOff, lp);
		}
		
		// The alarm pair uses only global actions. Unlike the other pairs, it also gets a title,
		// inner padding of 8, a tinted background and vertical margins of 4.
		if ((actionPermHolder.actionDtAlarmOnEnabled ||
			 actionPermHolder.actionDtAlarmOffEnabled) 
			 && controlDtAlarmOnOff == null) {
			controlDtAlarmOnOff = (GroupActionControlDoubleButtonView) GroupActionControlInflater.inflate(GroupActionControlType.DOUBLE_BUTTON, context);
			controlDtAlarmOnOff.setOnActionCLickListener(new GroupActionControlDoubleButtonView.OnActionCLickListener() {
				@Override
				public void onClickOn() {
					if(context == null)
						return;
					
					// The listener is checked inside the permission test, so a missing listener
					// drops the click without any action.
					if(actionPermHolder.actionDtAlarmOnEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_DT_ALARM_ON.toString(), 0, null);
					}
				}
				
				@Override
				public void onClickOff() {
					if(context == null)
						return;
					
					if(actionPermHolder.actionDtAlarmOffEnabled) {
						if(listener != null)
							listener.executeAction(null, DeviceActionEnum.GLOBAL_DT_ALARM_OFF.toString(), 0, null);
					}
				}
			});
			controlDtAlarmOnOff.setButtonOnEnabled(actionPermHolder.actionDtAlarmOnEnabled );
			controlDtAlarmOnOff.setButtonOffEnabled(actionPermHolder.actionDtAlarmOffEnabled);
			controlDtAlarmOnOff.setButtonOnText(LocaleManager.getLocalizedString("{CLSID-LBL-ENABLE}", context).toUpperCase());
			controlDtAlarmOnOff.setButtonOffText(LocaleManager.getLocalizedString("{CLSID-LBL-DISABLE}", context).toUpperCase());
			// The title is not upper-cased, unlike the button texts.
			controlDtAlarmOnOff.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-ALARM-MODE}", context));
			
			LayoutParams                lp        = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(DimensionHelper.convertOneDpToPixel(12, context),
						  DimensionHelper.convertOneDpToPixel(4, context),
						  DimensionHelper.convertOneDpToPixel(12, context),
						  DimensionHelper.convertOneDpToPixel(4, context));
			controlDtAlarmOnOff.setPadding(DimensionHelper.convertOneDpToPixel(8, context),
											DimensionHelper.convertOneDpToPixel(8, context),
											DimensionHelper.convertOneDpToPixel(8, context),
											DimensionHelper.convertOneDpToPixel(8, context));
			controlDtAlarmOnOff.setBackgroundResource(R.color.belritix_black_40);
			llGroupControls.addView(controlDtAlarmOnOff, lp);
		}
		
		
	}
	
	/**
	 * Read by every control callback at click time, not when the control is built; while it is
	 * null, actions are dropped.
	 */
	private OnExecuteActionListener listener;
	
	/**
	 * May be set before or after refreshView, and also redirects controls that are already built.
	 */
	public void setListener(OnExecuteActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Callers pass as the first argument either null for a group-wide action or a device property
	 * name. The action comes from DeviceActionEnum, and the index is always 0 here. The
	 * value is null or an "<Args><Arg><name>…</name><value>…</value></Arg></Args>" string.
	 */
	public interface OnExecuteActionListener {
		public void executeAction(String property, String action, int index, String value);
	}

}
