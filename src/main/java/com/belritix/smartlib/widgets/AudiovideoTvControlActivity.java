/*
 * Opens a remote control for one TV device, taking the site id, device key and label from the
 * launching intent's extras. Theme and layout depend on screen size: small screens get a dialog
 * theme and the plain layout, large ones the dialog layout. Each remote button found in the layout
 * sends clicks to this activity. A click sends the button's String tag as an AV action for the
 * stored site and device through WidgetData.
 */
package com.belritix.smartlib.widgets;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.belritix.smartlib.R;

import model.action.DeviceActionEnum;

/**
 * Remote control screen for a TV device of the {@link AudiovideoTvProvider} AppWidget.
 */
public class AudiovideoTvControlActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Stays 0 when the intent has no site extra.
	 */
	private long site_id = 0;
	private String device_key;
	private String device_clsid;
	private String device_label;
	
	
	@Override
	protected void onCreate(Bundle icicle) {
		// use the dialog theme on small screens
		if(!isLarge()) {
			// Applied before super.onCreate so the theme is in place before the window is built.
			setTheme(R.style.AppCompatDialog2);
		}
		super.onCreate(icicle);
		
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		Intent intent = getIntent();
		if (intent != null) {
			site_id = intent.getLongExtra("EXTRA_SITE_ID", 0);
			device_key = intent.getStringExtra("EXTRA_DEVICE_KEY");
			device_clsid = intent.getStringExtra("EXTRA_DEVICE_CLSID");
			device_label = intent.getStringExtra("EXTRA_DEVICE_LABEL");
		}
		if (isLarge())
			setContentView(R.layout.appwidget_av_tv_control_scroll_dialog);
		else
			setContentView(R.layout.appwidget_av_tv_control_scroll);
		
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			// Guards against a layout whose toolbar did not produce an action bar.
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setTitle(device_label);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
			}
		
		setListeners(getWindow().getDecorView());
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return false;
	}
	
	/**
	 * Handle clicks on our Views.
	 */
	@Override
	public void onClick(View view) {
		// Only views tagged with a String send a command; the tag itself is the command.
		if (view == null || !(view.getTag() instanceof String))
			return;
		WidgetData.executeAction(AudiovideoTvProvider.class, getApplicationContext(),
				site_id, device_key, (String) view.getTag(),
				DeviceActionEnum.AV.toString(), "0", null, null);
	}
	
	/**
	 * A missing id is skipped, so the two layouts need not contain the same buttons.
	 */
	private void setClickListener(int resource) {
		View v = findViewById(resource);
		if (v != null)
			v.setOnClickListener(this);
	}
	
	private void setListeners(View container) {
		setClickListener(R.id.ivRemoteControlPower);
		setClickListener(R.id.ivRemoteControlReturn);
		setClickListener(R.id.ivRemoteControlMenu);
		setClickListener(R.id.ivRemoteControlExit);
		setClickListener(R.id.ivRemoteControlSource);
		setClickListener(R.id.ivRemoteControlProgramBas);
		setClickListener(R.id.ivRemoteControlProgramHaut);
		setClickListener(R.id.ivRemoteControlVolumeHaut);
		setClickListener(R.id.ivRemoteControlVolumeBas);
		setClickListener(R.id.ivRemoteControlVolumeMilieu);
		setClickListener(R.id.ivRemoteControl1);
		setClickListener(R.id.ivRemoteControl2);
		setClickListener(R.id.ivRemoteControl3);
		setClickListener(R.id.ivRemoteControl4);
		setClickListener(R.id.ivRemoteControl5);
		setClickListener(R.id.ivRemoteControl6);
		setClickListener(R.id.ivRemoteControl7);
		setClickListener(R.id.ivRemoteControl8);
		setClickListener(R.id.ivRemoteControl9);
		setClickListener(R.id.ivRemoteControl0);
		setClickListener(R.id.ivOK);
		setClickListener(R.id.ivUp);
		setClickListener(R.id.ivLeft);
		setClickListener(R.id.ivDown);
		setClickListener(R.id.ivRight);
		setClickListener(R.id.ivRemoteControlRed);
		setClickListener(R.id.ivRemoteControlBlue);
		setClickListener(R.id.ivRemoteControlGreen);
		setClickListener(R.id.ivRemoteControlYellow);
		setClickListener(R.id.ivSlowmotionDown);
		setClickListener(R.id.ivSkipDown);
		setClickListener(R.id.ivSlowmotionUp);
		setClickListener(R.id.ivSkipUp);
		setClickListener(R.id.ivRec);
		setClickListener(R.id.ivStop);
		setClickListener(R.id.ivPause);
		setClickListener(R.id.ivPlay);
	}
	
	/**
	 * Masks out the size bits of screenLayout; large and extra-large both pass, for example xlarge
	 * (4) >= large (3).
	 */
	public boolean isLarge() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
