/*
 * Inflates a layout with three buttons, Open, Close and Stop, and forwards each click to the
 * matching method of a single OnActionCLickListener. Clicks made while no listener is set are
 * ignored. Other code can enable, disable or relabel each button individually, with a text or a
 * string resource overload.
 */
package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belritix.smartlib.R;

/**
 * Control view composed of three buttons : Open, Close and Stop.
 * The view is for groups action control
 *
 */
public class GroupActionControlTripleButtonView extends LinearLayout{

	private Button bActionOpen;
	private Button bActionClose;
	private Button bActionStop;
	
	/**
	 * Only one listener is kept; each call to setOnActionCLickListener replaces it, and passing
	 * null turns clicks into no-ops.
	 */
	private OnActionCLickListener listener;
	
	public interface OnActionCLickListener{
		public void onClickOpen();
		public void onClickClose();
		public void onClickStop();
	}
	
	public GroupActionControlTripleButtonView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.control_group_action_triple_button, this, true);
		bActionOpen = (Button) findViewById(R.id.bActionOpen);
		bActionClose = (Button) findViewById(R.id.bActionClose);
		bActionStop = (Button) findViewById(R.id.bActionStop);
		
		// The listener field is read at click time, so a listener set after construction still
		// receives clicks.
		bActionOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onClickOpen();
				}
			}
		});
		bActionClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onClickClose();
				}
			}
		});
		bActionStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onClickStop();
				}
			}
		});	
	}

	public void setOnActionCLickListener(OnActionCLickListener listener){
		this.listener = listener;
	}
	/**
	 * The null checks cover ids that are absent from the inflated layout, which leave the field
	 * null.
	 */
	public void setButtonOpenEnabled(boolean enable){
		if (bActionOpen != null){
			bActionOpen.setEnabled(enable);
		}
	}
	
	public void setButtonCloseEnabled(boolean enable){
		if(bActionClose != null) {
			bActionClose.setEnabled(enable);
		}
	}
	
	public void setButtonStopEnabled(boolean enable){
		if(bActionStop != null) {
			bActionStop.setEnabled(enable);
		}
	}
	
	

	public void setButtonOpenText(CharSequence text){
		if (bActionOpen != null){
			bActionOpen.setText(text);
		}
	}
	
	/**
	 * The int overload takes a string resource id and lets the Button resolve it.
	 */
	public void setButtonOpenText(int stringResId){
		if (bActionOpen != null){
			bActionOpen.setText(stringResId);
		}
	}
	
	public void setButtonCloseText(CharSequence text){
		if(bActionClose != null) {
			bActionClose.setText(text);
		}
	}
	
	public void setButtonCloseText(int stringResId){
		if(bActionClose != null) {
			bActionClose.setText(stringResId);
		}
	}
	
	public void setButtonStopText(CharSequence text){
		if(bActionStop != null) {
			bActionStop.setText(text);
		}
	}
	
	public void setButtonStopText(int stringResId){
		if(bActionStop != null) {
			bActionStop.setText(stringResId);
		}
	}
}
