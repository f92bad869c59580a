/*
 * Displays one total-consumption reading as kWh, Wh and a price per hour. The parent pushes data
 * through setInstantConso, which stores the reading and redraws. The views exist only after
 * onCreateView, so updateUI checks each one for null and skips the missing ones.
 */
package com.belritix.smartlib.fragments.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.customView.SingleLineTextView;
import com.belritix.smartlib.model.TotalConsumption;

import java.util.Currency;
import java.util.Locale;

public class DashboardConsommationGlobale extends Fragment {
    private SingleLineTextView tvKWHvalue;
    private SingleLineTextView tvWHvalue;
    private SingleLineTextView tvPriceValue;
    private TextView tvPriceUnit = null;
    private TotalConsumption instantConso = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.consommation_globale, null,
                false);
        tvKWHvalue = (SingleLineTextView) v.findViewById(R.id.tvKWHvalue);
        tvWHvalue = (SingleLineTextView) v.findViewById(R.id.tvWHvalue);
        tvPriceValue = (SingleLineTextView) v.findViewById(R.id.tvPriceValue);
        tvPriceUnit = (TextView) v.findViewById(R.id.tvPriceUnit);

        return v;
    }

    /**
     * Stores the reading before redrawing, so updateUI always renders the newest value.
     */
    public void setInstantConso(TotalConsumption instantConso) {
        this.instantConso = instantConso;
        updateUI();
    }

    private void updateUI() {

        if (instantConso != null) {
            if (tvKWHvalue != null)
                tvKWHvalue.setText("" + (Float.parseFloat(instantConso.getValue()) / 1000));
            if (tvWHvalue != null)
                tvWHvalue.setText("" + ((int) Float.parseFloat(instantConso.getValue())));
            if (tvPriceValue != null)
                tvPriceValue.setText("" + ((Math.round((Float.parseFloat(instantConso.getValue()) / 1000) * Float.parseFloat(instantConso.getPrice()) * 100)) / (float) 100));
            if (tvPriceUnit != null)
                tvPriceUnit.setText((instantConso.getCurrency() != null && !instantConso.getCurrency().isEmpty() ? instantConso.getCurrency() : Currency.getInstance(Locale.getDefault()).getSymbol()) + "/h");
        }
    }
}
