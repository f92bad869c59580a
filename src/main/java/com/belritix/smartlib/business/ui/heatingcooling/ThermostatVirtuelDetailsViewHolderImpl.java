/*
 * Binds the virtual thermostat layout's widgets to fields declared by the parent view holder. It
 * also shows dialogs by placing them in an in-layout container on the activity's back stack.
 * `initView` must run on a view inflated from `getLayout_resId` before the holder is used, because
 * every field it sets comes from that layout. It finishes by calling `setViewInited`.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.ThermostatVirtuelDetailsViewHolder;

public class ThermostatVirtuelDetailsViewHolderImpl extends ThermostatVirtuelDetailsViewHolder{

	/**
	 * Public and returned by `getLayout_resId`, so assigning another layout before inflation
	 * changes what the fragment inflates.
	 */
	public int layout_resId = R.layout.control_thermostat_virtuel;
	
	public ThermostatVirtuelDetailsViewHolderImpl() {
		super(true);
	}

	@Override
	public int getLayout_resId() {
		return this.layout_resId;
	}

	@Override
	public void initView(Activity context, View view) {
		// Each lookup expects the id in the inflated layout; a missing id leaves that field null.
		llContainerThermMode = (ViewGroup)view.findViewById(R.id.llContainerThermMode);
    	ivStateIconFlagOver = view.findViewById(R.id.ivStateIconFlagOver);
		llContainerMode1 = (LinearLayout) view.findViewById(R.id.llContainerMode1);
		ibMode1 = (ImageButton) view.findViewById(R.id.ibMode1);
		ibMode2 = (ImageButton) view.findViewById(R.id.ibMode2);
		ibMode3 = (ImageButton) view.findViewById(R.id.ibMode3);
		ibMode4 = (ImageButton) view.findViewById(R.id.ibMode4);
		ibMode5 = (ImageButton) view.findViewById(R.id.ibMode5);
    	tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
		llContainerConsigne = (LinearLayout) view.findViewById(R.id.llContainerConsigne);
	    ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
	    tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
	    ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
	    ivParams = (ImageView) view.findViewById(R.id.ivParams);		
		
	    // Marked as bound only after every widget lookup has run.
	    setViewInited();
	}

	@Override
	public void showDialogFragmentInFullscreen(Context context, DialogFragment dialog) {
		FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
		ft.replace(R.id.flDialogContainer, dialog);
		ft.addToBackStack(null);
		ft.commit();
	}
}
