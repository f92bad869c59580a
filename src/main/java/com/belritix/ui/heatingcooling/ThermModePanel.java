package com.belritix.ui.heatingcooling;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belritix.smartlib.R;

/**
 * The heating/cooling choice behind the parameters button, as ThermostatNestDetailsViewHolder and
 * ThermostatFlatDetailsView show it: collapsed, only the current mode's icon shows; the parameters
 * button opens every mode the device offers, and the panel closes on its own 3.6 s after it was
 * opened or redrawn, or when a mode is chosen.
 */
final class ThermModePanel {

    static final long COLLAPSE_DELAY = 3600L;

    private final ImageView params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable redraw;
    private boolean expanded;

    private final Runnable collapse = new Runnable() {
        @Override
        public void run() {
            if (expanded) {
                expanded = false;
                redraw.run();
            }
        }
    };

    /** redraw draws the panel again (it calls {@link #show}). */
    ThermModePanel(ImageView params, Runnable redraw) {
        this.params = params;
        this.redraw = redraw;
        if (params != null) {
            params.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    boolean isExpanded() {
        return expanded;
    }

    void toggle() {
        expanded = !expanded;
        redraw.run();
    }

    /**
     * Shows each mode icon: while expanded every offered one, collapsed only the current one;
     * offered[i] and current[i] go with icons[i].
     */
    void show(ImageView[] icons, boolean[] offered, boolean[] current) {
        handler.removeCallbacks(collapse);
        if (expanded) {
            handler.postDelayed(collapse, COLLAPSE_DELAY);
        }
        if (params != null) {
            params.setImageResource(expanded ? R.drawable.thermo_dd_params_on : R.drawable.thermo_dd_params_off);
        }
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                icons[i].setVisibility((expanded ? offered[i] || current[i] : current[i]) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
