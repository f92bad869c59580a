/*
 * Shows a device's measured value and its setpoint, and lets the user change the setpoint and send
 * it. stateManagement parses the device states into whole-number value and setpoint fields plus
 * their units. refreshViewImpl maps these onto the labels and onto a seek bar whose progress is
 * offset by min. refreshViewAction wires or removes the controls according to the permission
 * holder. The seek bar, the plus and minus buttons and their 200 ms repeat runnables all write
 * currentConfortTemperature, and a drag start or button press clears authorizeRefresh until
 * onStopTrackingTouch sets it back one second after release.
 */
package com.belritix.smartlib.business.ui.universal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.universal.UniversalControlActionPermHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class UniversalControlDetailView extends BaseDetailView {

private TextView tvValue ;
private TextView tvConsigne ;
private SeekBar sbPercentage ;
private View ivDecrement ;
private View ivIncrement ;
private View rlVariatorControl ;
private Button bOk ;
/**
 * Supplies the setpoint range and the enable flag, and is handed to the base class through
 * getActionPermHolder.
 */
UniversalControlActionPermHolder actionPermHolder = new UniversalControlActionPermHolder() ;
/**
 * Setpoint range: the seek bar spans max - min steps, so progress p means setpoint min + p. It
 * stays 0..100 unless the holder gives both bounds.
 */
private int min = 0 ;
private int max = 100 ;
/**
 * Whole-number readings: the int cast drops any fraction, so 21.7 becomes 21.
 */
private int currentTemperature = 0 ;
private int currentConfortTemperature = 0 ;
private String currentTemperatureUnit = null;
private String currentConfortTemperatureUnit = null;
@Override
protected void stateManagement() {
	if(device==null) return ;
	// States are only read before any action or within 3 s after the last one
	if(this.lastExecutionActionTime==0
			||(lastExecutionActionTime+3000L)>System.currentTimeMillis()){
	if(device.getStates()!=null){
		if(device.getStates()!=null){
			for (Map.Entry<String, IStateDescriptor> state : device.getStates().entrySet()) {
				IStateDescriptor stateDescriptor = state.getValue() ;
				// Only states with a class id text and a first value are used.
				if(stateDescriptor.getState_clsid_cdata()!=null && stateDescriptor.getValue(0)!=null){
					// The setpoint state fills the setpoint fields. Any other state with a value
					// overwrites the measured value, so with several such states the last one
					// iterated wins.
					if(stateDescriptor.getState_clsid()==DeviceStateEnum.STATE_CONTROL_CONS){
						try {
							// Commas become dots and are written back into the state, so "19,5"
							// parses with the US format as 19.5 and is then cast to 19.
							stateDescriptor.getValue(0).setValue(stateDescriptor.getValue(0).getValue().replace(',', '.')) ;
							currentConfortTemperature = (int) NumberFormat.getInstance(Locale.US).parse(stateDescriptor.getValue(0).getValue()).doubleValue() ;
						} catch (ParseException e) {
							// An unparseable value shows as 0 rather than the previous reading.
							currentConfortTemperature = 0 ;
						}
						currentConfortTemperatureUnit = stateDescriptor.getValue(0).getUnit() ;
					} else {
						try {
							stateDescriptor.getValue(0).setValue(stateDescriptor.getValue(0).getValue().replace(',', '.')) ;
							currentTemperature = (int) NumberFormat.getInstance(Locale.US).parse(stateDescriptor.getValue(0).getValue()).doubleValue() ;
						} catch (ParseException e) {
							// Same fallback as for the setpoint: an unparseable reading becomes 0.
							currentTemperature = 0 ;
						}
						currentTemperatureUnit = stateDescriptor.getValue(0).getUnit() ;
					}
				}
			}
		}

	}
	}
}

@Override
protected boolean authorizationManagement() {
	boolean allowed = super.authorizationManagement() ;
	// Both bounds must be numbers. Float bounds are truncated, so 15.5..30 gives 15..30.
	if(!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
		min = (int)actionPermHolder.min ;
		max = (int)actionPermHolder.max ;
	}
	return allowed ;
}

public UniversalControlDetailView(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor,Context context) {
	super(stockedDevice, deviceDescriptor,context);
	// Runs before the layout exists so min and max are set before the first refresh below.
	authorizationManagement() ;
	addView(LayoutInflater.from(context).inflate(R.layout.control_universal, null)) ;
	setBackgroundColor(Color.TRANSPARENT) ;
	tvValue = (TextView) findViewById(R.id.tvValue) ;
	tvConsigne = (TextView) findViewById(R.id.tvConsigne) ;
	sbPercentage = (SeekBar) findViewById(R.id.sbPercentage) ;
	ivDecrement = findViewById(R.id.ivDecrement) ;
	ivIncrement = findViewById(R.id.ivIncrement) ;
	rlVariatorControl = findViewById(R.id.device_container_intensite);
	bOk = (Button) findViewById(R.id.bOk) ;
	// refreshViewImpl sets the seek bar max that refreshViewAction then reads to decide whether
	// the control is visible.
	refreshView() ;
	refreshViewAction() ;
}

@Override
public void refreshViewImpl() {
	if(device!=null){
		sbPercentage.setContentDescription(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
		// Progress is the setpoint shifted by min: with range 10..30 and setpoint 21 the max is 20
		// and progress is 11. A setpoint below min gives a negative progress, which the seek bar
		// clamps to 0.
		sbPercentage.setMax(max-min) ;
		sbPercentage.setProgress(currentConfortTemperature-min) ;
		tvConsigne.setText(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
		tvValue.setText(""+currentTemperature+(currentTemperatureUnit!=null?currentTemperatureUnit:"")) ;
	}
}

@Override
public void refreshViewAction() {
	if(device!=null){
		// When max equals min the bar has no steps, and the whole control area is hidden.
		rlVariatorControl.setVisibility(sbPercentage.getMax()>0?View.VISIBLE:View.GONE) ;
		if(actionPermHolder.actionConsValueEnable){
			bOk.setVisibility(View.VISIBLE) ;
			bOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is read again at click time, so a click after permission is lost
					// sends nothing.
					if(actionPermHolder.actionConsValueEnable){
						// Sends the setpoint field, not the bar position, as a single XML
						// argument. A setpoint of 21 is sent as value 21.
						executeAction(DevicePropertyEnum.CONTROL_VA_CONS.toString(),DeviceActionEnum.VALUE.toString(),0,"<Args><Arg><name>"+PropertyValueEnum.VALUE.toString()+"</name><value>"+currentConfortTemperature+"</value></Arg></Args>") ;
					}
				}
			}) ;
			sbPercentage.setEnabled(true) ;
			sbPercentage.setFocusable(true) ;
			sbPercentage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					UniversalControlDetailView.this.onStopTrackingTouch() ;
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Keeps state refreshes from overwriting the setpoint while the user drags.
					authorizeRefresh = false ;
					currentConfortTemperature = min + seekBar.getProgress() ;
					tvConsigne.setText(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags update the setpoint here. Programmatic setProgress calls
					// from refreshViewImpl or the buttons are skipped, because the buttons set the
					// field themselves.
					if(fromUser){
						currentConfortTemperature = min + seekBar.getProgress() ;
						tvConsigne.setText(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
					}
				}
			}) ;
			ivDecrement.setVisibility(View.VISIBLE) ;
			ivDecrement.setFocusable(true) ;
			// Presses are handled through touch events only.
			ivDecrement.setOnClickListener(null) ;
			ivDecrement.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Steps down once at once, then updateDecrement repeats every 200 ms while
						// touched stays true. At progress 0 nothing starts.
						if(sbPercentage.getProgress()>0){
							authorizeRefresh = false ;
							sbPercentage.setProgress(sbPercentage.getProgress()-1);
							currentConfortTemperature = min + sbPercentage.getProgress() ;
							tvConsigne.setText(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
							touched = true ;
							incrementationHandler.postDelayed(updateDecrement, 200) ;
						}
						break ;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						onStopTrackingTouch() ;
						break ;
					}
					// Returning false leaves the event to the view's other handling.
					return false;
				}
			}) ;
			ivIncrement.setVisibility(View.VISIBLE) ;
			ivIncrement.setFocusable(true) ;
			ivIncrement.setOnClickListener(null) ;
			ivIncrement.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Mirror of the decrement button: one step up, then updateIncrement
						// repeats until release or until the bar max is reached.
						if(sbPercentage.getProgress()<sbPercentage.getMax()){
							authorizeRefresh = false ;
							sbPercentage.setProgress(sbPercentage.getProgress()+1);
							currentConfortTemperature = min + sbPercentage.getProgress() ;
							tvConsigne.setText(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
							touched = true ;
							incrementationHandler.postDelayed(updateIncrement, 200) ;
						}
						break ;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouch() ;
							break ;
						}
						return false;
				}
			}) ;
		} else {
			// Without permission, the controls are hidden and their listeners cleared, so the
			// setpoint can neither change nor be sent.
			bOk.setVisibility(View.GONE) ;
			bOk.setOnClickListener(null) ;
			sbPercentage.setOnSeekBarChangeListener(null) ;
			sbPercentage.setFocusable(false) ;
			sbPercentage.setEnabled(false) ;
			ivDecrement.setOnTouchListener(null) ;
			ivIncrement.setOnTouchListener(null) ;
			ivDecrement.setFocusable(false) ;
			ivIncrement.setFocusable(false) ;
			ivDecrement.setVisibility(View.GONE) ;
			ivIncrement.setVisibility(View.GONE) ;
		}
	}
}

private Timer incrementationTimer ;
private TimerTask incrementationTimerTask ;
/**
 * Ends a press or drag. It stops both repeat runnables, cancels any pending timer, and re-enables
 * refreshes after one second on a new Timer. Each new release therefore restarts the delay.
 */
public synchronized void onStopTrackingTouch() {
	if(device==null) return ;
	touched = false ;
	if(incrementationHandler!=null){
		incrementationHandler.removeCallbacks(updateIncrement) ;
		incrementationHandler.removeCallbacks(updateDecrement) ;
	}
	if(incrementationTimer!=null){
		incrementationTimer.cancel() ;
	}
	if(incrementationTimerTask!=null) {
		incrementationTimerTask.cancel();
	}
	final Timer timer = new Timer() ;
	incrementationTimer = timer ;
	incrementationTimerTask = new TimerTask() {
		
		@Override
		public void run() {
			authorizeRefresh = true ;
			// The timer serves a single delay, so it cancels itself once its task has run.
			timer.cancel() ;
		}
	} ;
	incrementationTimer.schedule(incrementationTimerTask,1000) ;
}

/**
 * Created without a looper argument, so it is bound to the constructing thread and repeats run
 * there.
 */
private Handler incrementationHandler = new Handler() ;
/**
 * True from a button press until its release. The repeat runnables stop reposting once it is
 * false.
 */
private boolean touched = false ;
private Runnable updateIncrement  = new Runnable() {
	
	@Override
	public void run() {
		// Cancels a re-enable pending from an earlier release so refreshes stay blocked while the
		// repeat runs.
		if(incrementationTimer!=null){
			incrementationTimer.cancel() ;
		}
		if(incrementationTimerTask!=null) {
			incrementationTimerTask.cancel();
		}
		// Stops at the bar max. The next step is posted only while the button is still held.
		if(touched && sbPercentage.getProgress()<sbPercentage.getMax()){
			sbPercentage.setProgress(sbPercentage.getProgress()+1);
			currentConfortTemperature = min + sbPercentage.getProgress() ;
			tvConsigne.setText(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
			incrementationHandler.postDelayed(this, 200) ;
		}
	}
} ;

private Runnable updateDecrement  = new Runnable() {
	
	@Override
	public void run() {
		if(incrementationTimer!=null){
			incrementationTimer.cancel() ;
		}
		if(incrementationTimerTask!=null) {
			incrementationTimerTask.cancel();
		}
		// Same as updateIncrement but stepping down and stopping at progress 0.
		if(touched && sbPercentage.getProgress()>0){
			sbPercentage.setProgress(sbPercentage.getProgress()-1);
			currentConfortTemperature = min + sbPercentage.getProgress() ;
			tvConsigne.setText(""+currentConfortTemperature+(currentConfortTemperatureUnit!=null?currentConfortTemperatureUnit:"")) ;
			incrementationHandler.postDelayed(this, 200) ;
		}
	}
} ;
@Override
protected ActionPermHolder getActionPermHolder() {
	// Returns the same holder whose bounds and flag this view reads.
	return actionPermHolder;
}
}
