/*
 * Binds the climatisation layout's widgets to the fields inherited from its details view holder.
 * initView finds each control group's container and its controls: on/off switch and value, four
 * fan buttons, five mode buttons, the louver button and two setpoint rows with minus and plus. It
 * calls setViewInited only after every field is assigned; the fragment inflates the layout
 * returned by getLayout_resId before calling initView on it.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.ClimatisationDetailsViewHolder;

public class ClimatisationDetailsViewHolderImpl extends ClimatisationDetailsViewHolder {

	/**
	 * Public and mutable; getLayout_resId returns whatever it holds at inflation time.
	 */
	public int layout_resId = R.layout.control_climatisation;

	/**
	 * Package-private, so only classes in this package, such as the climatisation details
	 * fragment, can create it.
	 */
	ClimatisationDetailsViewHolderImpl() {
		super(true);
	}

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	@Override
	public void initView(Activity activity, View view) {
		llContainerOnOff = view.findViewById(R.id.llContainerOnOff);
		// Each cast throws ClassCastException if the layout declares a different widget type under
		// that id.
		tvValue = (TextView) view.findViewById(R.id.tvValue);
		swStarted = (CompoundButton) view.findViewById(R.id.swStarted);

		llContainerClimfan = view.findViewById(R.id.llContainerClimfan);
		ibClimFan1 = (ImageButton) view.findViewById(R.id.ibClimFan1);
		ibClimFan2 = (ImageButton) view.findViewById(R.id.ibClimFan2);
		ibClimFan3 = (ImageButton) view.findViewById(R.id.ibClimFan3);
		ibClimFan4 = (ImageButton) view.findViewById(R.id.ibClimFan4);

		llContainerClimmode = view.findViewById(R.id.llContainerClimmode);
		ibClimModeAuto = (ImageButton) view.findViewById(R.id.ibClimModeAuto);
		ibClimModeHeat = (ImageButton) view.findViewById(R.id.ibClimModeHeat);
		ibClimModeCool = (ImageButton) view.findViewById(R.id.ibClimModeCool);
		ibClimModeFan = (ImageButton) view.findViewById(R.id.ibClimModeFan);
		ibClimModeDry = (ImageButton) view.findViewById(R.id.ibClimModeDry);

		llContainerLouverPosition = view.findViewById(R.id.llContainerLouverPosition);
		bLouverPosition = (Button) view.findViewById(R.id.bLouverPosition);

		llContainerConsigne = view.findViewById(R.id.llContainerConsigne);
		ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);

		llContainerConsigne2 = view.findViewById(R.id.llContainerConsigne2);
		ibMinus2 = (ImageButton) view.findViewById(R.id.ibMinus2);
		tvConsigne2 = (TextView) view.findViewById(R.id.tvConsigne2);
		ibPlus2 = (ImageButton) view.findViewById(R.id.ibPlus2);

		setViewInited();
	}
}
