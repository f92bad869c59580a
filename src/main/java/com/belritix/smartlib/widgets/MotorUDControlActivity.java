/*
 * Builds a small control screen for one motorised device, opened from a home-screen widget and set
 * up entirely in onCreate from the launching Intent's extras. It reads the device's last stored
 * state through WidgetData and turns it into an open/closed flag. That flag marks either the open
 * or the close button as selected. The first and second action strings each decide which button of
 * a pair (text or arrow) is shown and which property/action pair it sends, while the stop, refresh
 * and app-launch controls are wired separately. Every click passes the command to WidgetData with
 * MotorUDProvider as the widget class and then finishes the activity.
 */
package com.belritix.smartlib.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.SplashScreen;

import helpers.EnumHelper;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDataTypeEnum;

public class MotorUDControlActivity extends Activity {

	/**
	 * Stays 0 when the Intent is null or has no EXTRA_SITE_ID, and this value keys both the state
	 * lookup and every command sent from this screen.
	 */
	private long site_id = 0;

	private String device_key;
	private String device_clsid_cdata;
	private String device_label;
	private String state_clsid_cdata;
	private String stateDataType_cdata;
	/**
	 * Action identifiers for the first (open/up) pair, the second (close/down) pair and stop; a
	 * null value hides the matching buttons, and so does an unrecognised first or second action.
	 */
	private String action1;
	private String action2;
	private String actionStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.appwidget_motor_toggle_control);

        final Intent intent = getIntent();
        // With no Intent, every string field below stays null.
        if (intent != null) {
            site_id = intent.getLongExtra("EXTRA_SITE_ID", 0);

            device_key = intent.getStringExtra("EXTRA_DEVICE_KEY");
            device_clsid_cdata = intent.getStringExtra("EXTRA_DEVICE_CLSID");
            device_label = intent.getStringExtra("EXTRA_DEVICE_LABEL");
            state_clsid_cdata = intent.getStringExtra("EXTRA_DEVICE_STATE_CLSID");
            stateDataType_cdata = intent.getStringExtra("EXTRA_DEVICE_STATE_DATA_TYPE");

            action1 = intent.getStringExtra("EXTRA_DEVICE_ACTION_1");
            action2 = intent.getStringExtra("EXTRA_DEVICE_ACTION_2");
            actionStop = intent.getStringExtra("EXTRA_DEVICE_ACTION_STOP");

        }

		TextView tvActionLabel = (TextView) findViewById(R.id.tvActionLabel);
		tvActionLabel.setText(device_label);

		DeviceTypeEnum deviceClsid = EnumHelper.getEnumFromString(DeviceTypeEnum.class, device_clsid_cdata);
		DeviceStateEnum stateClsid = EnumHelper.getEnumFromString(DeviceStateEnum.class, state_clsid_cdata);
	    StateDataTypeEnum stateDataType = EnumHelper.getEnumFromString(StateDataTypeEnum.class, stateDataType_cdata);

		//Attention ne pas reconvertir ouvert en false!
	    Boolean ouvert = null;
	    
	    // ouvert is three-valued: null means the state is unknown, so neither the open nor the
	    // close button is shown as selected. It stays null when either enum did not resolve, when
	    // no value is stored, or when the data type has no case in the switch below.
	    if(stateClsid != null && stateDataType != null){
	        // The stored value is found under a hash of the site, the "DEVICE" scope, the device
	        // key and the state class id, and a null result leaves ouvert null.
	        final int hVal = WidgetData.StateHashCode(site_id, "DEVICE", device_key.toString(), stateClsid.toString());
	        String stateVal = WidgetData.getInstance(getApplicationContext()).getStateValue(hVal);
	        
	        if(stateVal!=null){

                switch (stateDataType) {
                    case BOOLEAN://true ou false

                        // For these two device types a stored "true" means open, while for every
                        // other type it means closed. For example, a non-awning device storing
                        // "true" gets ouvert false, so the close button is selected.
                        if (deviceClsid == DeviceTypeEnum.STORE_BANNE || deviceClsid == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                            ouvert = stateVal.equals("true");
                        } else {
                            ouvert = !stateVal.equals("true");
                        }

                        break;

                    case NUMERIC://100, 0 ...
                        // Starts at 50 so that an unparsable value falls into the final else
                        // branch and counts as open; for example, "abc" gives pos 50 and ouvert
                        // true.
                        int pos = 50;
                        try {
                            pos = Integer.parseInt(stateVal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // For these two types 100 means open and 0 means closed, and other types
                        // use the reverse. For example, "0" on a STORE_BANNE gives false, while on
                        // any other type it gives true. Intermediate positions always count as
                        // open.
                        if (pos == 100) {
                            ouvert = deviceClsid == DeviceTypeEnum.STORE_BANNE || deviceClsid == DeviceTypeEnum.ECRAN_DE_CINEMA;
                        } else if (pos == 0) {
                            ouvert = !(deviceClsid == DeviceTypeEnum.STORE_BANNE || deviceClsid == DeviceTypeEnum.ECRAN_DE_CINEMA);
                        } else {
                            ouvert = true;
                        }
                        break;

                    case POSITION_STATE://open or close
                        // POSSTATE_LOW reads as open for these two types and POSSTATE_HIGH reads
                        // as open for the others; any other string counts as open.
                        if (stateVal.equals("POSSTATE_LOW")) {
                            ouvert = deviceClsid == DeviceTypeEnum.STORE_BANNE || deviceClsid == DeviceTypeEnum.ECRAN_DE_CINEMA;
                        } else if (stateVal.equals("POSSTATE_HIGH")) {
                            ouvert = !(deviceClsid == DeviceTypeEnum.STORE_BANNE || deviceClsid == DeviceTypeEnum.ECRAN_DE_CINEMA);
                        } else {
                            ouvert = true;
                        }

                        break;
                }
            }
	    }

		Button bOpen = (Button) findViewById(R.id.bOpen);
		ImageButton bUp = (ImageButton) findViewById(R.id.bUp);
		ImageButton bStop = (ImageButton) findViewById(R.id.bStop);
		Button bClose = (Button) findViewById(R.id.bClose);
		ImageButton bDown = (ImageButton) findViewById(R.id.bDown);

		// The stop listener always sends MOTOR_SW_STOP/STOP; actionStop only decides whether the
		// button is visible.
		bStop.setVisibility(actionStop != null ? View.VISIBLE : View.GONE);
		bStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WidgetData.executeAction(MotorUDProvider.class, getApplicationContext(), site_id, device_key, DevicePropertyEnum.MOTOR_SW_STOP.toString(), DeviceActionEnum.STOP.toString(), "0", null, state_clsid_cdata);
				finish();
			}
		});

		// These stay null for a null or unmatched action1, and then no listener is attached to the
		// open or up button.
		String buttonOpenPropClsid = null;
		String buttonOpenActionClsid = null;
		String buttonOpenDescriptor = null;
		// action1 is compared with action names and also with the TOR_SW property name, so either
		// kind of identifier is accepted.
		if (action1 == null) {
			bOpen.setVisibility(View.GONE);
			bUp.setVisibility(View.GONE);
		}else if (action1.equals(DeviceActionEnum.PUSH.toString())) {
			bOpen.setVisibility(View.VISIBLE);
			bUp.setVisibility(View.GONE);
			bOpen.setText(getString(R.string.CLSID_LBL_ACTION).toUpperCase());
			buttonOpenPropClsid = DevicePropertyEnum.MOTOR_ON_OFF.toString();
			buttonOpenActionClsid = DeviceActionEnum.PUSH.toString();
		}else if (action1.equals(DeviceActionEnum.OPEN.toString())
				|| action1.equals(DevicePropertyEnum.TOR_SW.toString())
				|| action1.equals(DeviceActionEnum.VALUE.toString())) {
			bOpen.setVisibility(View.VISIBLE);
			bUp.setVisibility(View.GONE);
			bOpen.setText(getString(R.string.CLSID_LBL_OPEN).toUpperCase());
			if (action1.equals(DeviceActionEnum.OPEN.toString())) {
				buttonOpenPropClsid = DevicePropertyEnum.MOTOR_UD.toString();
				buttonOpenActionClsid = DeviceActionEnum.OPEN.toString();
			}else if (action1.equals(DevicePropertyEnum.TOR_SW.toString())) {
				buttonOpenPropClsid = DevicePropertyEnum.TOR_SW.toString();
				buttonOpenActionClsid = DeviceActionEnum.OPEN.toString();
			}else if (action1.equals(DeviceActionEnum.VALUE.toString())) {
				buttonOpenPropClsid = DevicePropertyEnum.MOTOR_VA_POS.toString();
				buttonOpenActionClsid = DeviceActionEnum.VALUE.toString();
				// The target position mirrors the NUMERIC reading above: opening sends 100 for
				// these two types and 0 for the others.
				if (deviceClsid == DeviceTypeEnum.STORE_BANNE || deviceClsid == DeviceTypeEnum.ECRAN_DE_CINEMA) {
					buttonOpenDescriptor = "<Args><Arg><name>"+PropertyValueEnum.POSITION.toString()+"</name><value>100</value></Arg></Args>";
				}else{
					buttonOpenDescriptor = "<Args><Arg><name>"+PropertyValueEnum.POSITION.toString()+"</name><value>0</value></Arg></Args>";
				}
			}
		}else if (action1.equals(DeviceActionEnum.UP.toString())) {
			bOpen.setVisibility(View.GONE);
			bUp.setVisibility(View.VISIBLE);
			buttonOpenPropClsid = DevicePropertyEnum.MOTOR_UD.toString();
			buttonOpenActionClsid = DeviceActionEnum.UP.toString();
		}else if (action1.equals(DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString())) {
			bOpen.setVisibility(View.VISIBLE);
			bUp.setVisibility(View.GONE);
			bOpen.setText(getString(R.string.CLSID_LBL_LOCK_ACTIVATION).toUpperCase());
			buttonOpenPropClsid = DevicePropertyEnum.MOTOR_ON_OFF.toString();
			buttonOpenActionClsid = DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString();
		}else if (action1.equals(DeviceActionEnum.LOCK.toString())) {
			bOpen.setVisibility(View.VISIBLE);
			bUp.setVisibility(View.GONE);
			bOpen.setText(getString(R.string.CLSID_LBL_ACTION_LOCK).toUpperCase());
			buttonOpenPropClsid = DevicePropertyEnum.MOTOR_ON_OFF.toString();
			buttonOpenActionClsid = DeviceActionEnum.LOCK.toString();
		}else{
			bOpen.setVisibility(View.GONE);
			bUp.setVisibility(View.GONE);
		}

		// Selected only when ouvert is TRUE, so an unknown (null) state leaves the button
		// unselected.
		bOpen.setSelected(ouvert != null && ouvert ? true : false);
		if (buttonOpenPropClsid != null && buttonOpenActionClsid != null) {
	        // Copied into final locals so that the anonymous listener can capture them.
	        final String propClsid = buttonOpenPropClsid;
	        final String actionClsid = buttonOpenActionClsid;
	        final String descriptor = buttonOpenDescriptor;

	        View.OnClickListener oclBtnOpen = new View.OnClickListener() {
	            public void onClick(View v) {
	                // descriptor is null unless action1 was VALUE.
	                WidgetData.executeAction(MotorUDProvider.class, getApplicationContext(), site_id, device_key, propClsid, actionClsid, "0", descriptor, state_clsid_cdata);
	                finish();
	            }
	        };

	        // Only the visible button of the open/up pair receives the listener.
	        if (bOpen.getVisibility() == View.VISIBLE) {
                bOpen.setOnClickListener(oclBtnOpen);
            }
            if (bUp.getVisibility() == View.VISIBLE) {
            bUp.setOnClickListener(oclBtnOpen);
            }
		}

		String buttonClosePropClsid = null;
		String buttonCloseActionClsid = null;
		String buttonCloseDescriptor = null;
		// The second action is matched the same way as the first, but against the close-side
		// actions.
		if (action2 == null) {
			bClose.setVisibility(View.GONE);
			bDown.setVisibility(View.GONE);
		}else if (action2.equals(DeviceActionEnum.CLOSE.toString())
				|| action2.equals(DevicePropertyEnum.TOR_SW.toString())
				|| action2.equals(DeviceActionEnum.VALUE.toString())) {
			bClose.setVisibility(View.VISIBLE);
			bDown.setVisibility(View.GONE);
			bClose.setText(getString(R.string.CLSID_LBL_CLOSE).toUpperCase());
			if (action2.equals(DeviceActionEnum.CLOSE.toString())) {
				buttonClosePropClsid = DevicePropertyEnum.MOTOR_UD.toString();
				buttonCloseActionClsid = DeviceActionEnum.CLOSE.toString();
			}else if (action2.equals(DevicePropertyEnum.TOR_SW.toString())) {
				buttonClosePropClsid = DevicePropertyEnum.TOR_SW.toString();
				buttonCloseActionClsid = DeviceActionEnum.CLOSE.toString();
			}else if (action2.equals(DeviceActionEnum.VALUE.toString())) {
				buttonClosePropClsid = DevicePropertyEnum.MOTOR_VA_POS.toString();
				buttonCloseActionClsid = DeviceActionEnum.VALUE.toString();
				// This is the reverse of the open side: closing sends 0 for these two types and
				// 100 for the others, which matches how NUMERIC states are read.
				if (deviceClsid == DeviceTypeEnum.STORE_BANNE || deviceClsid == DeviceTypeEnum.ECRAN_DE_CINEMA) {
					buttonCloseDescriptor = "<Args><Arg><name>"+PropertyValueEnum.POSITION.toString()+"</name><value>0</value></Arg></Args>";
				}else{
					buttonCloseDescriptor = "<Args><Arg><name>"+PropertyValueEnum.POSITION.toString()+"</name><value>100</value></Arg></Args>";
				}
			}
		}else if (action2.equals(DeviceActionEnum.DOWN.toString())) {
			bClose.setVisibility(View.GONE);
			bDown.setVisibility(View.VISIBLE);
			buttonClosePropClsid = DevicePropertyEnum.MOTOR_UD.toString();
			buttonCloseActionClsid = DeviceActionEnum.DOWN.toString();
		}else if (action2.equals(DeviceActionEnum.LOCK_RELEASE.toString())) {
			bClose.setVisibility(View.VISIBLE);
			bDown.setVisibility(View.GONE);
			bClose.setText(getString(R.string.CLSID_LBL_LOCK_RELEASE).toUpperCase());
			buttonClosePropClsid = DevicePropertyEnum.MOTOR_ON_OFF.toString();
			buttonCloseActionClsid = DeviceActionEnum.LOCK_RELEASE.toString();
		}else if (action2.equals(DeviceActionEnum.DEFAULT_UNLOCK.toString()) 
				|| action2.equals(DeviceActionEnum.UNLOCK.toString())) {
			bClose.setVisibility(View.VISIBLE);
			bDown.setVisibility(View.GONE);
			bClose.setText(getString(R.string.CLSID_LBL_ACTION_UNLOCK).toUpperCase());
			if (action2.equals(DeviceActionEnum.DEFAULT_UNLOCK.toString())) {
				buttonClosePropClsid = DevicePropertyEnum.MOTOR_ON_OFF.toString();
				buttonCloseActionClsid = DeviceActionEnum.DEFAULT_UNLOCK.toString();
			} else if (action2.equals(DeviceActionEnum.UNLOCK.toString())) {
				buttonClosePropClsid = DevicePropertyEnum.MOTOR_ON_OFF.toString();
				buttonCloseActionClsid = DeviceActionEnum.UNLOCK.toString();
			}
		}else{
			bClose.setVisibility(View.GONE);
			bDown.setVisibility(View.GONE);
		}

		// Selected only when ouvert is FALSE; a null state leaves both buttons unselected.
		bClose.setSelected(ouvert == null || ouvert ? false : true);
		if (buttonClosePropClsid != null && buttonCloseActionClsid != null) {
	        final String propClsid = buttonClosePropClsid;
	        final String actionClsid = buttonCloseActionClsid;
	        final String descriptor = buttonCloseDescriptor;
	        
	        View.OnClickListener oclBtnClose = new View.OnClickListener() {
	            public void onClick(View v) {
	                WidgetData.executeAction(MotorUDProvider.class, getApplicationContext(), site_id, device_key, propClsid, actionClsid, "0", descriptor, state_clsid_cdata);
	                finish();
	            }
	        };
	        
	        // As on the open side, only the visible button of the close/down pair gets the
	        // listener.
	        if (bClose.getVisibility() == View.VISIBLE) {
	        	bClose.setOnClickListener(oclBtnClose);
	        }
	        if (bDown.getVisibility() == View.VISIBLE) {
	        	bDown.setOnClickListener(oclBtnClose);
	        }
		}

        ImageView ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks WidgetData to refresh every state of this site, passing true as its last
				// argument, and then closes this screen.
				WidgetData.refreshAllState(MotorUDProvider.class, getApplicationContext(), site_id, true);
				finish();
			}
		});

		ImageView ivApp = (ImageView) findViewById(R.id.ivApp);
		ivApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent mIntent = new Intent(MotorUDControlActivity.this, SplashScreen.class);
				// NEW_TASK together with CLEAR_TOP starts the splash screen, and if an instance of
				// it is already in the task, the activities above that instance are cleared.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				finish();
			}
		});
	}
}
