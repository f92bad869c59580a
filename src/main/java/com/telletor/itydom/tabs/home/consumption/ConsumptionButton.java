/*
 * A text button whose color and background follow its selected state. Each setSelected call ends
 * in stateChanged, which applies either the selected drawable and color or the normal ones, so
 * callers only need to toggle selection.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;

public class ConsumptionButton extends Button {

	public ConsumptionButton(Context context) {
		super(context);
	}

	/**
	 * The normal text color set here is replaced by setSelected, which applies the colors for the
	 * given state.
	 */
	public ConsumptionButton(Context context, String label, boolean selected) {
		super(context);
		setText(label);
		setTextColor(ContextCompat.getColor(context, R.color.meterNormal));
		setSelected(selected);
        setTextSize(20);
		// DimensionHelper.convertOneDpToPixel turns 15 and 10 into pixel values for this context,
		// used as the horizontal and vertical padding.
		int horizontalPadding = DimensionHelper.convertOneDpToPixel(15, context);
        int verticalPadding = DimensionHelper.convertOneDpToPixel(10, context);
		setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}

	// Surcharge de la methode (permet la sélection entre les différents boutons)
	@Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
	    setTextColor(getContext().getResources().getColor(R.color.meterSelected));
        stateChanged();
	}
	
	/**
	 * Applies the color and background matching isSelected(), whether it is called from
	 * setSelected or directly.
	 */
	public void stateChanged() {
		if (this.isSelected()) {
			setTextColor(getContext().getResources().getColor(R.color.meterSelected));
			setBackgroundResource(R.drawable.consumption_button_shape_selected);
		} else {
			setBackgroundResource(R.drawable.consumption_button_shape);
			setTextColor(getContext().getResources().getColor(R.color.meterNormal));
		}
	}
}
