/*
 * Asks the user to confirm a scenario run, taking the site id, scenario key and label from intent
 * extras and showing the label in the prompt. Confirming sends a RUN action for that scenario
 * through WidgetData.executeAction and then closes the screen.
 */
package com.belritix.smartlib.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartlib.R;

import model.action.DeviceActionEnum;

public class ScenarioControlActivity extends Activity {

	private long site_id = 0;
	private String target_key;
	private String target_label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.appwidget_scenario_control);

		Intent intent = getIntent();
		if (intent != null) {
			// The site id stays 0 and the key and label stay null when the intent lacks those
			// extras.
			site_id = intent.getLongExtra("EXTRA_SITE_ID", 0);
			target_key = intent.getStringExtra("EXTRA_SCENARIO_KEY");
			target_label = intent.getStringExtra("EXTRA_SCENARIO_LABEL");
		}

		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		tvContent.setText(getString(R.string.confirm_launch_left) + " \"" + target_label + "\" " + getString(R.string.confirm_launch_right));
		Button bValid = (Button) findViewById(R.id.bValid);
		bValid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scenario is run with the RUN action name as text and "0" as its value.
				WidgetData.executeAction(ScenarioProvider.class,getApplicationContext(), site_id,target_key, null, DeviceActionEnum.RUN.toString(), "0", null, null);
				finish();
			}
		});

	}

}
