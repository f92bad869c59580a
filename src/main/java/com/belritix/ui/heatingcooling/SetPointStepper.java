package com.belritix.ui.heatingcooling;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belritix.smartlib.helpers.Global;

import helpers.StringHelper;

import model.action.PropertyValueEnum;

/**
 * The minus and plus buttons of one set-point, as the thermostat screens drive them (the pattern of
 * ThermostatNestDetailsViewHolder and ThermostatFlatDetailsView): a press steps the value by 0.5 at
 * once, then every 200 ms while the finger stays down, never past the limits; the value is shown as
 * it changes and sent once, 1 s after the finger lifts, so a burst of presses sends only the last
 * value. While a press or a send is pending, values from the device do not overwrite the one being
 * edited.
 */
final class SetPointStepper {

    interface OnSetPointListener {
        /** Called on the main thread with the value to send, already kept within the limits. */
        void onSetPoint(float value, String argsXml);

        /** The finger went down (true) or the value was sent (false). */
        void onInteraction(boolean started);
    }

    static final float STEP = 0.5f;

    private final View minus;
    private final View plus;
    private final TextView text;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnSetPointListener listener;
    private float min = 5;
    private float max = 28;
    private Float value;
    private String unit = "";
    private float direction;
    private boolean touched;
    private boolean sendPending;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (touched && step(direction)) {
                handler.postDelayed(this, 200L);
            }
        }
    };

    private final Runnable send = new Runnable() {
        @Override
        public void run() {
            sendPending = false;
            if (listener != null && value != null) {
                listener.onSetPoint(value, args(value));
                listener.onInteraction(false);
            }
        }
    };

    SetPointStepper(View minus, View plus, TextView text) {
        this.minus = minus;
        this.plus = plus;
        this.text = text;
    }

    /**
     * The temperature argument of a set-point action, the value written with a dot: 21.5 gives
     * {@code <Args><Arg><name>temperature</name><value>21.5</value></Arg></Args>}.
     */
    static String args(float value) {
        return "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>"
                + Global.Round(value, "1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>";
    }

    /** A box value such as "21.5" or "21,5"; null when it is not a number. */
    static Float parse(String text) {
        try {
            return text != null ? Float.valueOf(text.trim().replace(',', '.')) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A temperature as the screens show it, "21.5°C"; "--" when unknown. */
    static String format(Float value, String unit) {
        return value != null ? StringHelper.round(value) + (unit != null ? unit : "") : "--";
    }

    /**
     * The limits the device's action gives; without them 5 to 28, or 41 to 83 for a value in °F.
     */
    void setLimits(float min, float max) {
        if (!Float.isNaN(min) && !Float.isNaN(max)) {
            this.min = min;
            this.max = max;
        } else {
            boolean fahrenheit = "°F".equals(unit);
            this.min = fahrenheit ? 41 : 5;
            this.max = fahrenheit ? 83 : 28;
        }
    }

    /** The value the device reports; kept aside while the user is changing it. */
    void setValue(Float value, String unit) {
        if (touched || sendPending) {
            return;
        }
        this.value = value;
        this.unit = unit != null ? unit : "";
        if (text != null) {
            text.setText(format(value, this.unit));
        }
    }

    Float getValue() {
        return value;
    }

    boolean isBusy() {
        return touched || sendPending;
    }

    /** Arms both buttons, or hides them when the device takes no set-point (listener null). */
    void bind(OnSetPointListener listener) {
        this.listener = listener;
        int visibility = listener != null ? View.VISIBLE : View.GONE;
        bindButton(minus, -STEP, visibility);
        bindButton(plus, STEP, visibility);
    }

    void setEnabled(boolean enabled) {
        for (View v : new View[]{minus, plus, text}) {
            if (v != null) {
                v.setEnabled(enabled);
                v.setAlpha(enabled ? 1f : 0.5f);
            }
        }
    }

    private void bindButton(View button, final float delta, int visibility) {
        if (button == null) {
            return;
        }
        button.setVisibility(visibility);
        button.setOnClickListener(null);
        button.setOnTouchListener(listener == null ? null : new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        press(delta);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        release();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void press(float delta) {
        handler.removeCallbacks(repeat);
        if (value == null || !canStep(delta)) {
            return;
        }
        handler.removeCallbacks(send);
        direction = delta;
        touched = true;
        if (listener != null) {
            listener.onInteraction(true);
        }
        step(delta);
        handler.postDelayed(repeat, 200L);
    }

    /** True when a step this way stays within the limits. */
    private boolean canStep(float delta) {
        return delta > 0 ? value < max : value > min;
    }

    private boolean step(float delta) {
        if (value == null || !canStep(delta)) {
            return false;
        }
        value = delta > 0 ? Math.min(max, value + delta) : Math.max(min, value + delta);
        if (text != null) {
            text.setText(format(value, unit));
        }
        return true;
    }

    private void release() {
        handler.removeCallbacks(repeat);
        if (!touched) {
            return;
        }
        touched = false;
        sendPending = true;
        handler.removeCallbacks(send);
        handler.postDelayed(send, 1000L);
    }
}
