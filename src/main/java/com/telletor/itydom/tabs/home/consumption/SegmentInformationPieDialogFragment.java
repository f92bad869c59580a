/*
 * Shows one slice of a consumption pie chart in a dialog: the slice's category label, its
 * whole-number share of the total, and the slice and total amounts formatted by a
 * ConsumptionValueManager. All inputs come from the fragment arguments ("unity", "energy",
 * "title", "value", "total"), which the caller must set before the dialog is shown.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.smartlib.R;

import helpers.EnumHelper;
import helpers.StringHelper;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;

public class SegmentInformationPieDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.segment_information_pie_dialog_layout, container, false);
		
		Bundle args = getArguments();
		
		String unit = args.getString("unity");
		ConsumptionValueManager consumptionValueManager = new ConsumptionValueManager(unit, 
				EnumHelper.<RtDataTypeEnum>getEnumFromString(RtDataTypeEnum.class, args.getString("energy")));
		
		TextView txtTitle = (TextView)rootView.findViewById(R.id.segment_infopie_title);
		TextView txtValuePC = (TextView)rootView.findViewById(R.id.segment_infopie_pourcentage);
		TextView txtTitleValuePC = (TextView)rootView.findViewById(R.id.segment_infopie_pourcentage_title);
		TextView txtValue = (TextView)rootView.findViewById(R.id.segment_infopie_value);
		TextView txtTitleValue = (TextView)rootView.findViewById(R.id.segment_infopie_value_title);
		TextView txtTotalValue = (TextView)rootView.findViewById(R.id.segment_infopie_total);
	
		String title = args.getString("title");
		
		// The raw "title" string is parsed here to find the label, and is also passed unparsed to
		// the button added further down.
		CategoryValueTypeEnum cat = EnumHelper.<CategoryValueTypeEnum>getEnumFromString(CategoryValueTypeEnum.class, title);
		
		// getIdentifier returns 0 when no string resource matches, so each label falls back to
		// empty text instead of failing in getString.
		int resId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-RT-PERCENTAGE}"), 
				"string", getActivity().getPackageName());
		txtTitleValuePC.setText(resId > 0 ? getResources().getString(resId) : "");
		
		resId = getResources().getIdentifier(StringHelper.clsidToResName("{CLSID-LBL-VALUE}"), 
				"string", getActivity().getPackageName());
		txtTitleValue.setText(resId > 0 ? getResources().getString(resId) : "");
		
		resId = getResources().getIdentifier(StringHelper.clsidToResName(cat.getLabelClsid()), 
				"string", getActivity().getPackageName());
		txtTitle.setText(resId > 0 ? getResources().getString(resId) : "");
		
		// The arguments carry amounts as ints in thousandths, so dividing by 1000f turns 2500 into
		// 2.5.
		float value = args.getInt("value") / 1000f;
		float total = args.getInt("total") / 1000f;
				
		// With value 2500 and total 10000 this is 2.5 / 10.0 * 100 = 25, shown as "25 %". The int
		// cast truncates, so 33.9 shows as 33. A total of 0 yields NaN or Infinity, which the cast
		// turns into 0 or Integer.MAX_VALUE.
		txtValuePC.setText((int)(value / total * 100) + " %");
		txtValue.setText(consumptionValueManager.getCounterText(value));
		txtTotalValue.setText(consumptionValueManager.getCounterText(total));
		
				
		RelativeLayout relLayout = (RelativeLayout)rootView.findViewById(R.id.segment_infopie_titleLayout);
		relLayout.addView(new RoundedConsumptionButton(getActivity(), args.getString("title")));
	    
		// requestFeature must run before the dialog window gets its content, which DialogFragment
		// sets only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
	    setCancelable(true);
	    return rootView;
	}
}
