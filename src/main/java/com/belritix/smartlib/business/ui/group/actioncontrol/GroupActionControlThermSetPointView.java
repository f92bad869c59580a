/*
 * Shows a temperature set point between minus and plus buttons and lets the user move it in 0.5
 * steps, clamped between temp_min and temp_max. Pressing a button applies one step at once, and
 * while the finger stays down a Handler repeats the step every TEMPORISATION_DELAY milliseconds.
 * On release a one-shot Timer waits the same delay, then reports the value captured at release to
 * the listener and lets setTemperature update the display again. The authorizeRefresh flag is
 * cleared on press so that incoming values do not overwrite the number while the user edits it.
 * The flags touched and authorizeRefresh are shared by the UI thread and the Timer thread under
 * this view's monitor.
 */
package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;

import java.util.Timer;
import java.util.TimerTask;

public class GroupActionControlThermSetPointView extends LinearLayout{
	
	/**
	 * Current set point shown in tvConsigne, with defaults of 5 to 28 for the bounds below.
	 */
	private float mode_temperature = 0f;
	private String mode_temperature_unit = "°";
	private float temp_min = 5f;
	private float temp_max = 28f;
	
	private ImageButton ibMinus;
	private ImageButton ibPlus;
	private TextView tvConsigne;
	
	/**
	 * While false, setTemperature ignores incoming values; it is set true again only by the
	 * release task, and only if no new press has set touched.
	 */
	protected boolean authorizeRefresh = true;
	
	/**
	 * Milliseconds used both as the auto-repeat interval and as the wait before notifying after
	 * release; it is static and not final, so a change affects every instance.
	 */
	public static int TEMPORISATION_DELAY = 200;
	
	/**
	 * The no-argument Handler is bound to the Looper of the thread that builds the view, so the
	 * repeat runnables run on that thread.
	 */
	private Handler incrementationHandler = new Handler();
	private Timer incrementationTimer;
	private TimerTask incrementationTimerTask;
	
	/**
	 * Specify if the mouse / finger is actually touching, 
	 * to know whether computes progress or not
	 */
	private boolean touched = false; 
	
    public interface OnSetPointChangeListener {
        void onSetPointChanged(float temperature);
    }
	
	private OnSetPointChangeListener listener;
	
	
    /**
     * Auto-repeat step for the plus button, which reposts itself while touched. Example with max
     * 28: at 27.5 one step gives 28, and the next run sees the maximum and stops.
     */
    private Runnable updateIncrement = new Runnable() {
    	
    	@Override
    	public void run() {
    		// Cancels any pending release notification so it cannot fire in the middle of a hold.
    		if (incrementationTimer != null) {
    			incrementationTimer.cancel();
    		}
    		if (incrementationTimerTask != null) {
    			incrementationTimerTask.cancel();
    		}
    		if (touched && mode_temperature < temp_max) {
    			mode_temperature = Math.min(temp_max, mode_temperature + 0.5f);
    			tvConsigne.setText(Global.Round(mode_temperature, "1")
    					+ mode_temperature_unit);
    			incrementationHandler.postDelayed(this,
    					TEMPORISATION_DELAY);
    		}
    	}
	};
	
	
	/**
	 * Mirror of updateIncrement that steps down toward temp_min.
	 */
	private Runnable updateDecrement = new Runnable() {
    	
    	@Override
    	public void run() {
    		if (incrementationTimer != null) {
    			incrementationTimer.cancel();
    		}
    		if (incrementationTimerTask != null) {
    			incrementationTimerTask.cancel();
    		}
    		if (touched && mode_temperature > temp_min) {
    			mode_temperature = Math.max(temp_min, mode_temperature  - 0.5f);
    			tvConsigne.setText(Global.Round(mode_temperature, "1")
    					+ mode_temperature_unit);
    			incrementationHandler.postDelayed(this,
    					TEMPORISATION_DELAY);
    		}
    	}
	};
	
	
	public GroupActionControlThermSetPointView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.control_group_action_therm_setpoint, this, true);	
		
		ibMinus = (ImageButton)findViewById(R.id.ibMinus);
		ibPlus = (ImageButton)findViewById(R.id.ibPlus);
		tvConsigne = (TextView)findViewById(R.id.tvConsigne);
		
		// Clicks are not used; the whole gesture runs through the touch listener.
		ibMinus.setOnClickListener(null);
		ibMinus.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// At the minimum a press does nothing and touched stays false, but the later
					// release still notifies with the unchanged value.
					if (mode_temperature > temp_min) {
						
						synchronized (GroupActionControlThermSetPointView.this) {
							touched = true;
							authorizeRefresh = false;
						}
						// Clears repeats or a pending notification left by an earlier gesture
						// before the first step is applied.
						cancelTrackingTouch();
						mode_temperature = Math.max(temp_min,
								mode_temperature - 0.5f);
						tvConsigne.setText(Global.Round(mode_temperature, "1") + mode_temperature_unit);
						touched = true;
						// With the default 200 ms, a one-second hold gives the immediate step plus
						// about five repeats, roughly 3 degrees.
						incrementationHandler.postDelayed(updateDecrement,
								TEMPORISATION_DELAY);
					}
					return false;
					
				// Release and cancel both end the gesture and then reach default; every branch
				// returns false, so the button's own touch handling still runs.
				case MotionEvent.ACTION_UP:
					// fall through
				case MotionEvent.ACTION_CANCEL:
					onStopTrackingTouch();
				default:
					return false;
				}
			}
		});
		
		
		ibPlus.setOnClickListener(null);
		ibPlus.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mode_temperature < temp_max) {
							
						synchronized (GroupActionControlThermSetPointView.this) {
							touched = true;
							authorizeRefresh = false;
						}
						cancelTrackingTouch();
						mode_temperature = Math.min(temp_max,
								mode_temperature + 0.5f);
						tvConsigne.setText(Global.Round(mode_temperature, "1") + mode_temperature_unit);
						touched = true;
						incrementationHandler.postDelayed(updateIncrement,
								TEMPORISATION_DELAY);
					}
					return false;
					
				case MotionEvent.ACTION_UP:
					// fall through
				case MotionEvent.ACTION_CANCEL:
					onStopTrackingTouch();
				default:
					return false;
				}
			}
		});
	}
	
	public void setOnSetPointChangeListener(OnSetPointChangeListener listener){
		this.listener = listener;
	}
	
	/**
	 * Values applied here are not clamped to temp_min or temp_max.
	 */
	public synchronized void setTemperature(float temperature) {
		
		if (tvConsigne == null){
			return;
		}
		
		if (authorizeRefresh) {
			this.mode_temperature = temperature;
			tvConsigne.setText(Global.Round(mode_temperature, "1") + mode_temperature_unit);
		}
	}
	
	public void setUnity(String unity){
		mode_temperature_unit = unity;
	}
	
	/**
	 * Resets the set point to the midpoint of the bounds, for example 10 and the default 28 give
	 * 19; this happens even while the user is editing.
	 */
	public void setMinTemperature(float temp_min){
		this.temp_min = temp_min;
		mode_temperature = (this.temp_min + temp_max)/ 2;
		tvConsigne.setText(Global.Round(mode_temperature, "1") + mode_temperature_unit);
	}
	
	public void setMaxTemperature(float temp_max){
		this.temp_max = temp_max;
		mode_temperature = (temp_min + this.temp_max)/ 2;
		tvConsigne.setText(Global.Round(mode_temperature, "1") + mode_temperature_unit);
	}
	
    /**
     * Removes both repeat runnables and cancels the pending release notification.
     */
    public synchronized void cancelTrackingTouch() {
    	if (incrementationHandler != null) {
    		incrementationHandler.removeCallbacks(updateIncrement);
    		incrementationHandler.removeCallbacks(updateDecrement);
    	}
    	if (incrementationTimer != null) {
    		incrementationTimer.cancel();
    	}
    	if (incrementationTimerTask != null) {
    		incrementationTimerTask.cancel();
    	}
    }
	
	/**
	 * A new press within the delay cancels this task through cancelTrackingTouch, so only the last
	 * release of quick taps notifies.
	 */
	public synchronized void onStopTrackingTouch() {
		touched = false;
		cancelTrackingTouch();
		
		// Captured so that the value reported is the one at release, even if mode_temperature
		// changes before the task runs.
		final float progress = mode_temperature;
		final Timer timer = new Timer();
		incrementationTimer = timer;
		incrementationTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Cancels the Timer so that its thread ends after this single run.
				timer.cancel();
				synchronized (GroupActionControlThermSetPointView.this) {
					if (!touched) {
						authorizeRefresh = true;
					}
				}
				// The listener is called on the Timer's background thread, not on the UI thread.
				if (listener != null){
					listener.onSetPointChanged(progress);
				}
			}
		};
		incrementationTimer.schedule(incrementationTimerTask,
				TEMPORISATION_DELAY);
	}
	

	
}
