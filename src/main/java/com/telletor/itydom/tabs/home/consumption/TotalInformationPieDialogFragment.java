/*
 * Builds a dialog that lists each consumption category with its amount, then adds a rule and the
 * summed total under the amounts column. The arguments give parallel arrays: "titles" and "values"
 * have one entry per row, and "colors" has two gradient colors per row, so it needs at least twice
 * as many entries as values. Each row is a horizontal LinearLayout split into two equal-width
 * cells. addLine and addTotal reuse that split so the rule and the total line up under the values.
 * Amounts arrive as ints in thousandths and become floats only for display.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.itydom.tabs.generic.Utils;
import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.smartlib.R;

import helpers.EnumHelper;
import helpers.StringHelper;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;

public class TotalInformationPieDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.total_information_pie_dialog_layout, container, false);
		
		LinearLayout layout = (LinearLayout )rootView.findViewById(R.id.consumption_totalpie_layout);
		
		Bundle args = getArguments();
		// The number of rows comes from values.length, so titles must have at least that many
		// entries or the indexing inside the loop throws.
		String[] titles = args.getStringArray("titles");
		
		int[] valueInt = args.getIntArray("values");
		int[] colorsInt = args.getIntArray("colors");
		
		int totalValue = 0;
		// Index into colorsInt: two gradient colors per entry
		int cursor = 0;
	
		String unit = args.getString("unity");
		ConsumptionValueManager consumptionValueManager = new ConsumptionValueManager(unit, 
				EnumHelper.<RtDataTypeEnum>getEnumFromString(RtDataTypeEnum.class, args.getString("energy")));

		int margin = getResources().getDimensionPixelSize(R.dimen.pie_total_inforamtion_item_margin);
		int padding = getResources().getDimensionPixelSize(R.dimen.pie_total_inforamtion_item_padding_right);
			
		for(int i = 0; i < valueInt.length; i++)
		{
			LinearLayout linlay = new LinearLayout(getActivity());
			layout.addView(linlay);
			LinearLayout.LayoutParams linlayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			TextView txtView = new TextView(getActivity());
			CategoryValueTypeEnum cat = EnumHelper.<CategoryValueTypeEnum>getEnumFromString(CategoryValueTypeEnum.class, titles[i]);

			// A zero resource id means there is no matching label string, so the label cell is
			// left empty.
			int resId = getResources().getIdentifier(StringHelper.clsidToResName(cat.getLabelClsid()), 
					"string", getActivity().getPackageName());
			txtView.setText( resId > 0 ? getResources().getString(resId) : "" );
			
			txtView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT );
			txtView.setPadding(padding, padding/2, padding, padding/2);
			txtView.setTextColor(Color.WHITE);
			// A width of 0 with weight 1 on both cells makes the label half and the value half
			// share the row width equally.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;	
			layoutParams.setMargins(margin, margin, margin, margin);
			txtView.setLayoutParams(layoutParams);
			
			// Reads this row's two colors, colors[2i] and colors[2i+1], and advances cursor by
			// two. Both cells of row i use this same top-to-bottom gradient with rounded corners.
			GradientDrawable gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{colorsInt[cursor++], colorsInt[cursor++]});
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setCornerRadius(10);
			Utils.setBackgroundDrawable(txtView, gradientDrawable);

			TextView txtValue = new TextView(getActivity());
			txtValue.setText(consumptionValueManager.getCounterText(valueInt[i]/ 1000f));
			txtValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			txtValue.setPadding(padding, padding/2, padding, padding/2);
			txtValue.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			valueLayoutParams.weight = 1;
			valueLayoutParams.setMargins(margin, margin, margin, margin);
			// Rewinds cursor to the row's first color so the value cell's gradient reads the same
			// pair. For row 1, cursor goes from 2 to 4, back to 2, then to 4 again, ready for row
			// 2.
			cursor -= 2;
			txtValue.setLayoutParams(valueLayoutParams);
			
			GradientDrawable gradientDrawableValue = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{colorsInt[cursor++], colorsInt[cursor++]});
			gradientDrawableValue.setShape(GradientDrawable.RECTANGLE);
			gradientDrawableValue.setCornerRadius(10);
			Utils.setBackgroundDrawable(txtValue, gradientDrawableValue);

			linlay.addView(txtView);
			linlay.addView(txtValue);
			
			linlay.setLayoutParams(linlayParams);
			
			// The sum stays in integer thousandths and is divided only once, at the end, so values
			// {1500, 2500} give 4000, which is formatted from 4.0f.
			totalValue += valueInt[i];
			
		}
		
		// The rule and total rows are appended after every category row, so they appear at the
		// bottom of the list.
		addLine(layout, margin);
		addTotal(layout, consumptionValueManager.getCounterText(totalValue / 1000f), margin, padding);
		
		// requestFeature must run before the dialog window gets its content, which DialogFragment
		// sets after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		setCancelable(true);		
		return rootView;
	}
	
	/**
	 * Appends a row whose left half is an empty spacer and whose right half is a 2-pixel white
	 * line, so the line underlines the values column.
	 */
	private void addLine(LinearLayout layout, int margin)
	{
		LinearLayout linlay = new LinearLayout(getActivity());
		layout.addView(linlay);
		LinearLayout.LayoutParams linlayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		ImageView spacerView = new ImageView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;	
		layoutParams.setMargins(margin, margin, margin, margin);
		spacerView.setLayoutParams(layoutParams);
		
		ImageView lineView = new ImageView(getActivity());
		LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(0, 2);
		valueLayoutParams.weight = 1;	
		valueLayoutParams.setMargins(margin, margin, margin, margin);
		lineView.setLayoutParams(valueLayoutParams);
		
		// A two-stop gradient with two equal colors fills the line view in solid white.
		GradientDrawable gradientDrawableValue = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
		gradientDrawableValue.setShape(GradientDrawable.RECTANGLE);
		lineView.setImageDrawable(gradientDrawableValue);
		
		linlay.addView(spacerView);
		linlay.addView(lineView);
		
		linlay.setLayoutParams(linlayParams);
	}
	
	/**
	 * Appends a row with an empty left cell and the already formatted total in a right-aligned
	 * right cell. It uses the same spacing as the category rows but has no background.
	 */
	private void addTotal(LinearLayout layout, String value, int margin, int padding)
	{
		LinearLayout linlay = new LinearLayout(getActivity());
		layout.addView(linlay);
		LinearLayout.LayoutParams linlayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView txtView = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;	
		layoutParams.setMargins(margin, margin, margin, margin);
		txtView.setLayoutParams(layoutParams);
		
		TextView txtValue = new TextView(getActivity());
		txtValue.setText(value);
		txtValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		txtValue.setPadding(padding, padding/2, padding, padding/2);
		txtValue.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		valueLayoutParams.weight = 1;	
		valueLayoutParams.setMargins(margin, margin, margin, margin);
		txtValue.setLayoutParams(valueLayoutParams);
		
		linlay.addView(txtView);
		linlay.addView(txtValue);
		
		linlay.setLayoutParams(linlayParams);
	}
}
