package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import com.belritix.helpers.DimensionHelper;
import com.telletor.itydom.tabs.generic.Utils;
import com.telletor.itydom.tabs.home.consumption.charts.DistributionViewLayout;

import helpers.EnumHelper;

import model.consumption.rt.CategoryValueTypeEnum;

/**
 * Round button in the colours of a consumption category, as its slice of the distribution pie.
 */
public class RoundedConsumptionButton extends Button {

	/**
	 * @param title the category's name (a CategoryValueTypeEnum constant)
	 */
	public RoundedConsumptionButton(Context context, String title) {
		super(context);

		int[] colors = DistributionViewLayout.getColors(EnumHelper.getEnumFromString(CategoryValueTypeEnum.class, title));
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setShape(GradientDrawable.OVAL);
		Utils.setBackgroundDrawable(this, drawable);

		int size = DimensionHelper.convertOneDpToPixel(32, context);
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
		setWidth(size);
		setHeight(size);
	}
}
