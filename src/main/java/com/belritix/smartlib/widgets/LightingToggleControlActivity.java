/*
 * Shows a small dialog for one widget-bound device, opened by LightingToggleProvider with the site
 * id, device key, device type and label as intent extras. The On and Off buttons map the device
 * type to a control property and a state class, send the action through WidgetData.executeAction,
 * then close the dialog. The cached state is looked up with the same key the provider registers
 * for the widget, and it preselects the matching button. The refresh icon asks for a state refresh
 * of the whole site, and the app icon opens the splash screen.
 */
package com.belritix.smartlib.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.SplashScreen;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;

public class LightingToggleControlActivity extends Activity {

    /**
     * Stays 0 when the extra is absent, the same default the provider uses for an unconfigured
     * site.
     */
    private long site_id = 0;
    private String device_key;
    private String device_clsid;
    private String device_label;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
        // Setup the window
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.appwidget_lighting_toggle_control);

	// The device key and type extras must be present: both are dereferenced below without null
	// checks.
	Intent intent = getIntent();
	if (intent != null) {
	    site_id = intent.getLongExtra(LightingToggleProvider.EXTRA_SITE_ID, 0);
	    device_key = intent.getStringExtra(LightingToggleProvider.EXTRA_DEVICE_KEY);
	    device_clsid = intent.getStringExtra(LightingToggleProvider.EXTRA_DEVICE_CLSID);
	    device_label = intent.getStringExtra(LightingToggleProvider.EXTRA_DEVICE_LABEL);
	}

	// Load configuration into cache
	WidgetData.loadStateRefreshPref(getApplicationContext());
	WidgetData.loadStateRefreshMobilePref(getApplicationContext());
	
	TextView tv_label = (TextView) findViewById(R.id.tvActionLabel);
        tv_label.setText(device_label);
	
	Button bOn = (Button) findViewById(R.id.bOn);
	bOn.setText(getString(R.string.CLSID_LBL_POWER_ON).toUpperCase());
	bOn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The defaults are TOR_SW with the LIGHT state; dimmers, PHILIPS_HUE and LED_RVB change
		// the control property, while LED_RVB, PRISES_ELECTRIQUES and SWITCH change the state
		// class. For example, LED_RVB sends ON to LEDRGB_SW and waits for the LED state. This
		// mapping is repeated in the Off handler and in the provider, so all copies must change
		// together.
		String controlTarget = DevicePropertyEnum.TOR_SW.toString();
		String stateClsid = DeviceStateEnum.LIGHT.toString();
		if (device_clsid.equals(DeviceTypeEnum.VARIATEUR_1_10V.toString()) || device_clsid.toString().equals(DeviceTypeEnum.VARIATEUR_230V.toString())) {
		    controlTarget = DevicePropertyEnum.DIMMER_SW.toString();
		} else
		    if (device_clsid.equals(DeviceTypeEnum.PHILIPS_HUE.toString())) {
			controlTarget = DevicePropertyEnum.LEDHUE_SW.toString();
		    } else
			if (device_clsid.equals(DeviceTypeEnum.LED_RVB.toString())) {
			    controlTarget = DevicePropertyEnum.LEDRGB_SW.toString();
			    stateClsid = DeviceStateEnum.LED.toString();
			} else
			if (device_clsid.equals(DeviceTypeEnum.PRISES_ELECTRIQUES.toString())) {
			    stateClsid = DeviceStateEnum.SOCKET.toString();
			} else
			    if (device_clsid.equals(DeviceTypeEnum.SWITCH.toString())) {
				stateClsid = DeviceStateEnum.OPENED.toString();
			    }		
		WidgetData.executeAction(LightingToggleProvider.class, getApplicationContext(),
			site_id, device_key, controlTarget, DeviceActionEnum.ON.toString(), "0", null, stateClsid);
		// Closes the dialog right after sending, so each tap sends exactly one action.
		finish();
	    }
	});

	Button bOff = (Button) findViewById(R.id.bOff);
	bOff.setText(getString(R.string.CLSID_LBL_POWER_OFF).toUpperCase());
	bOff.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Same mapping as the On button; only the action sent differs (OFF).
		String controlTarget = DevicePropertyEnum.TOR_SW.toString();
		String stateClsid = DeviceStateEnum.LIGHT.toString();
		if (device_clsid.equals(DeviceTypeEnum.VARIATEUR_1_10V.toString()) || device_clsid.toString().equals(DeviceTypeEnum.VARIATEUR_230V.toString())) {
		    controlTarget = DevicePropertyEnum.DIMMER_SW.toString();
		} else
		    if (device_clsid.equals(DeviceTypeEnum.PHILIPS_HUE.toString())) {
			controlTarget = DevicePropertyEnum.LEDHUE_SW.toString();
		    } else
			if (device_clsid.equals(DeviceTypeEnum.LED_RVB.toString())) {
			    controlTarget = DevicePropertyEnum.LEDRGB_SW.toString();
			    stateClsid = DeviceStateEnum.LED.toString();
			} else
			if (device_clsid.equals(DeviceTypeEnum.PRISES_ELECTRIQUES.toString())) {
			    stateClsid = DeviceStateEnum.SOCKET.toString();
			} else
			    if (device_clsid.equals(DeviceTypeEnum.SWITCH.toString())) {
				stateClsid = DeviceStateEnum.OPENED.toString();
			    }		
		WidgetData.executeAction(LightingToggleProvider.class, getApplicationContext(),
			site_id, device_key, controlTarget, DeviceActionEnum.OFF.toString(), "0", null, stateClsid);
		finish();
	    }
	});

	// State to look up, depending on the device type
	String stateClsid = DeviceStateEnum.LIGHT.toString();
	// Must give the same state class as the provider's updateAppWidget for this device type, or
	// state_key will not match the cached entry. Dimmers and PHILIPS_HUE keep LIGHT here because
	// only their control property differs.
	if (device_clsid.equals(DeviceTypeEnum.LED_RVB.toString())) {
	    stateClsid = DeviceStateEnum.LED.toString();
	} else if (device_clsid.equals(DeviceTypeEnum.PRISES_ELECTRIQUES.toString())) {
	    stateClsid = DeviceStateEnum.SOCKET.toString();
	} else if (device_clsid.equals(DeviceTypeEnum.SWITCH.toString())) {
	    stateClsid = DeviceStateEnum.OPENED.toString();
	}		
	// Built from the same site, "DEVICE", device key and state class tuple that the provider
	// registers, so it finds the value refreshed for the widget.
	int state_key = WidgetData.StateHashCode(site_id, "DEVICE", device_key.toString(), stateClsid);
	// Possibly enable/disable selected state
	String state_value = WidgetData.getInstance(getApplicationContext()).getStateValue(state_key);
	// The cache holds the literal strings "true" and "false"; any other value leaves both buttons
	// unselected.
	if (state_value != null) {
	    if (state_value.equals("true")) {
		bOn.setSelected(true);
	    }
	    if (state_value.equals("false")) {
		bOff.setSelected(true);
	    }
	}

	final ImageView ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
	ivRefresh.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Passes true, whereas the provider's periodic tick passes false for the same call.
		WidgetData.refreshAllState(LightingToggleProvider.class, getApplicationContext(), site_id, true);
		finish();
	    }
	});
	
	final ImageView ivApp = (ImageView) findViewById(R.id.ivApp);
	ivApp.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(LightingToggleControlActivity.this, SplashScreen.class);
		// NEW_TASK with CLEAR_TOP reuses an existing app task and removes activities above the
		// splash screen instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	    }
	});
	
    }

}
