/*
 * Shows one motor-driven device (shutters, pool cover, cinema screen, garage door, horizontal
 * curtain, Velux-type skylight, hinged shutter) as a draggable control with Up/Down/Stop and
 * slat-angle buttons. The constructor picks a layout from the descriptor's device class, finds the
 * widgets, then calls refreshView() and refreshViewAction(). refreshViewImpl turns the values in
 * stateHolder into a 0–100 percentage, then scrolls draggableView or swaps its drawable to match.
 * refreshViewAction uses the flags in actionPermHolder to show or hide each button and to attach a
 * touch listener that follows the finger and sends the position on release. While a finger is
 * down, the listeners keep the shared authorizeRefresh flag false.
 */
package com.belritix.smartlib.business.ui.motor;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;

/**
 * Deprecated; the two holders below are handed to the base class only through getStateHolder and
 * getActionPermHolder.
 */
@Deprecated
public class MotorDetailView extends BaseDetailView {
    /**
     * Permission flags are read when the buttons are set up and again inside each click handler,
     * so a flag cleared later makes the click a no-op.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
    /**
     * Supplies percentage, posState, isUp, actionState and the optional percentage_unity suffix
     * that refreshViewImpl turns into a position and label.
     */
    MotorStateHolder stateHolder = new MotorStateHolder();

    private View viewControl;
    private View draggableView;
    private TextView tvPercentage;
    private ImageButton ibUp;
    private ImageButton ibDown;
    private ImageButton ibStop;
    private ImageButton ibMinus;
    private ImageButton ibPlus;
    private ImageView bgRideaux;
    /**
     * Snap margin in pixels near the ends of the drag range. refreshViewImpl sets it to 11% of the
     * curtain background width for horizontal curtains and to 5dp for every other class. It stays
     * 0 until refreshViewImpl runs with a non-null device.
     */
    private int magneticPx;
    /**
     * Set only in the constructor switch: true for the cinema screen, Velux and hinged shutter
     * layouts. When false, the touch listeners hide the label again after release or cancel.
     */
    private boolean stateLabelVisible = false;

    /**
     * Current position, 0 to 100. refreshViewImpl writes it from state and the touch listeners
     * write it during a drag. The value it holds at ACTION_UP is what gets sent to the device.
     */
    public int percentage = 0;

    public MotorDetailView(final StockedDevice device, final DeviceDescriptor deviceDescriptor, Context context) {
        super(device, deviceDescriptor, context);

        authorizationManagement();

        /* Set the view depending on the device type */
        switch (deviceDescriptor.getDevc_clsid()) {
            // Each case adds one layout and sets the label policy. A device class with no case
            // inflates nothing, and stateLabelVisible keeps its initial false.
            case VOLET_DE_PISCINE:
                this.addView(LayoutInflater.from(context).inflate(R.layout.control_swimming_pool_dimmer, null));
                stateLabelVisible = false;
                break;
            case ECRAN_DE_CINEMA:
                this.addView(LayoutInflater.from(context).inflate(R.layout.control_cinema_dimmer, null));
                stateLabelVisible = true;
                break;
            case PORTE_DE_GARAGE:
                this.addView(LayoutInflater.from(context).inflate(R.layout.control_garage_door_dimmer, null));
                stateLabelVisible = false;
                break;
            case VOLET_ROULANT:
                this.addView(LayoutInflater.from(context).inflate(R.layout.control_volet_dimmer, null));
                stateLabelVisible = false;
                break;
            case RIDEAU_HORIZONTAL:
                this.addView(LayoutInflater.from(context).inflate(R.layout.control_rideau_hori_dimmer, null));
                stateLabelVisible = false;
                break;
            case VELUX:
                this.addView(LayoutInflater.from(context).inflate(R.layout.control_velux, null));
                stateLabelVisible = true;
                break;
            case VOLET_BATTANT:
                this.addView(LayoutInflater.from(context).inflate(R.layout.control_volet_battant, null));
                stateLabelVisible = true;
                break;
        }
        // Transparent so whatever sits behind this view shows around the inflated layout.
        this.setBackgroundColor(Color.TRANSPARENT);

        /* Find views */
        ibUp = (ImageButton) findViewById(R.id.ibUp);
        ibDown = (ImageButton) findViewById(R.id.ibDown);
        ibStop = (ImageButton) findViewById(R.id.ibStop);
        ibMinus = (ImageButton) findViewById(R.id.ibMinus);
        ibPlus = (ImageButton) findViewById(R.id.ibPlus);

        // viewControl receives touches, draggableView is what gets scrolled or redrawn, and
        // bgRideaux supplies the horizontal curtain geometry. Buttons missing from a layout come
        // back null, and refreshViewAction checks each one before use.
        viewControl = findViewById(R.id.viewControl);
        draggableView = findViewById(R.id.draggableView);
        tvPercentage = (TextView) findViewById(R.id.tvPercentage);
        bgRideaux = (ImageView)findViewById(R.id.ivBgRideauH);
        // State is applied before the listeners are wired, because the touch listeners read
        // magneticPx, which refreshViewImpl computes.
        refreshView();
        refreshViewAction();
    }

    /**
     * The source for percentage is chosen by priority. An explicit percentage wins, then posState
     * (HIGH→0, INTERMEDIATE→50, LOW→100), then isUp (true→0, false→100), then actionState. If all
     * are null, the previous percentage is kept. The device class then decides how that value is
     * drawn.
     */
    @Override
    public void refreshViewImpl() {
        /* Update the slider depending on the position type available */
        if (stateHolder.percentage != null ) {
            percentage = stateHolder.percentage;
        } else if (stateHolder.posState != null) {
            // A posState value outside the three listed leaves percentage unchanged.
            switch (stateHolder.posState) {
                case POSSTATE_HIGH:
                    percentage = 0;
                    break;
                case POSSTATE_INTERMEDIATE:
                    percentage = 50;
                    break;
                case POSSTATE_LOW:
                    percentage = 100;
                    break;
            }
        } else if (stateHolder.isUp != null) {
            percentage = (stateHolder.isUp) ? 0 : 100;
        } else if (stateHolder.actionState != null) {
            percentage = stateHolder.actionState;
        }

        // Default description. The Velux and hinged shutter branches below overwrite it.
        draggableView.setContentDescription(getActivity().getString(R.string.ouverture_rideau));

        // This method only ever makes the label visible; hiding it is left to the touch listeners.
        if (stateLabelVisible) {
            tvPercentage.setVisibility(View.VISIBLE);
        }

        // With a null device, only the percentage mapping and the default description take effect;
        // nothing is scrolled or redrawn.
        if (device != null) {
            if (device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_HORIZONTAL) {
                draggableView.setContentDescription(getActivity().getString(R.string.ouverture_rideau));
                // 11 * width is computed as an int and then divided as a float, so a 500px
                // background gives (int)55.0 = 55.
                magneticPx = (int) (11 * bgRideaux.getWidth() / (float) 100);
                // At 0 the curtain scrolls to the background width minus the margin, at 100 to the
                // background's left edge. In between it scrolls by the closed fraction of the
                // draggable width less the margin: 30% on a 500px view with a 55px margin gives
                // 0.7 * 445 = 311.5, truncated to 311.
                if (percentage == 0) {
                    draggableView.scrollTo(bgRideaux.getWidth() - magneticPx, 0);
                } else if (percentage == 100) {
                    draggableView.scrollTo(bgRideaux.getLeft(), 0);
                } else {
                    float ratio = ((float) 100 - percentage)/ (float) 100;
                    draggableView.scrollTo((int) (ratio * (draggableView.getWidth() - magneticPx )), 0);
                }
                // Label is the number followed by the unit, or the bare number when
                // percentage_unity is null.
                tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":stateHolder.percentage_unity));
            } else if (device.getDevc_clsid() == DeviceTypeEnum.VELUX) {
                draggableView.setContentDescription(getActivity().getString(R.string.ouverture_velux));
                // 5dp converted to pixels for the current screen density, e.g. density 2.0 gives
                // 10.
                magneticPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());
                // Three images stand in for closed (0), fully open (100) and anything in between.
                // If decoding one throws OutOfMemoryError, the background is cleared instead of
                // the view failing.
                try {
                    if (percentage == 0) {
                        draggableView.setBackgroundResource(R.drawable.device_velux03);
                    } else if (percentage == 100) {
                        draggableView.setBackgroundResource(R.drawable.device_velux01);
                    } else {
                        draggableView.setBackgroundResource(R.drawable.device_velux02);
                    }
                } catch (OutOfMemoryError error) {
                    ThrowableExtension.printStackTrace(error);
                    // setBackground only exists from API 16 (Jelly Bean), so older devices use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        draggableView.setBackgroundDrawable(null);
                    } else {
                        draggableView.setBackground(null);
                    }
                }
                tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":stateHolder.percentage_unity));
            } else if (device.getDevc_clsid() == DeviceTypeEnum.VOLET_BATTANT) {
                // Unlike the Velux branch, this description includes the current value and unit.
                draggableView.setContentDescription(getActivity().getString(R.string.ouverture_velux)+percentage +
                        ((stateHolder.percentage_unity==null)?"":stateHolder.percentage_unity));
                magneticPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());
                // Same three-state image scheme as the Velux branch, using the hinged shutter
                // drawables.
                if (percentage == 0) {
                    draggableView.setBackgroundResource(R.drawable.device_volet_battant_3);
                } else if (percentage == 100) {
                    draggableView.setBackgroundResource(R.drawable.device_volet_battant_1);
                } else {
                    draggableView.setBackgroundResource(R.drawable.device_volet_battant_2);
                }
                tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":stateHolder.percentage_unity));
            } else {
                magneticPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());
                // Vertical slider for every other class. The scroll is height minus percentage *
                // height / 100 in integer math: a 400px view at 25% scrolls to 400 - 100 = 300, at
                // 0% to 400, at 100% to 0.
                draggableView.scrollTo(0, draggableView.getHeight() - (percentage * draggableView.getHeight()/100));
                tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":stateHolder.percentage_unity));
            }
        }
    }

    /**
     * Each button is shown only when at least one of its actions is permitted. Otherwise its
     * listener is removed and it is set to GONE. Open is preferred over Up and Close over Down,
     * for both the icon and the action sent. The touch handling on viewControl is then chosen by
     * device class.
     */
    @Override
    public void refreshViewAction() {
        if (ibUp != null) {
            if (!actionPermHolder.actionUpEnabled && !actionPermHolder.actionOpenEnabled) {
                ibUp.setOnClickListener(null);
                ibUp.setVisibility(GONE);
            } else {
                ibUp.setVisibility(VISIBLE);
                // The icon follows the same preference the click handler uses, so the picture
                // matches the action sent.
                if (actionPermHolder.actionOpenEnabled) {
                    ibUp.setImageResource(R.drawable.device_selector_open);
                } else {
                    ibUp.setImageResource(R.drawable.device_selector_up);
                }
                ibUp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while getActivity() returns null.
                        if (getActivity() == null) {
                            return;
                        }
                        // Flags are checked again at click time. If both have been cleared since
                        // setup, nothing is sent.
                        if (actionPermHolder.actionOpenEnabled) {
                            executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.OPEN.toString(),
                                    0, null);
                        } else if (actionPermHolder.actionUpEnabled) {
                            executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.UP.toString(), 0,
                                    null);

                        }
                    }
                });
            }
        }
        if (ibDown != null) {
        	 // Mirrors the Up button: Close takes precedence over Down, and the button is hidden
        	 // when neither is allowed.
        	 if (!actionPermHolder.actionDownEnabled && !actionPermHolder.actionCloseEnabled) {
        		ibDown.setOnClickListener(null);
                ibDown.setVisibility(View.GONE);
        	}else {
            ibDown.setVisibility(View.VISIBLE);
            if (actionPermHolder.actionCloseEnabled) {
                ibDown.setImageResource(R.drawable.device_selector_close);
            } else {
                ibDown.setImageResource(R.drawable.device_selector_down);
            }
            ibDown.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (actionPermHolder.actionCloseEnabled) {
                        executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.CLOSE.toString(), 0,
                                null);
                    } else if (actionPermHolder.actionDownEnabled) {
                        executeAction(DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.DOWN.toString(), 0,
                                null);
                    }
                }
            });
        	}
        }
        if (ibStop != null) {
            // Stop is sent on a different property, MOTOR_SW_STOP, than the up/down actions.
            if (actionPermHolder.actionStopEnabled) {
                ibStop.setVisibility(VISIBLE);
                ibStop.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (actionPermHolder.actionStopEnabled) {
                            executeAction(DevicePropertyEnum.MOTOR_SW_STOP.toString(),
                                    DeviceActionEnum.STOP.toString(), 0, null);
                        }
                    }
                });
            } else {
                ibStop.setOnClickListener(null);
                ibStop.setVisibility(GONE);
            }
        }
        if (ibMinus != null) {
            // Minus and Plus both act on MOTOR_VA_SLAT_ANGLE_PM and differ only in the action,
            // ANGLE_MOINS or ANGLE_PLUS.
            if (actionPermHolder.actionPMAngleMoinsEnable) {
                ibMinus.setVisibility(VISIBLE);
                ibMinus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (actionPermHolder.actionPMAngleMoinsEnable) {
                            executeAction(DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM.toString(),
                                    DeviceActionEnum.ANGLE_MOINS.toString(), 0, null);
                        }
                    }
                });
            } else {
                ibMinus.setOnClickListener(null);
                ibMinus.setVisibility(GONE);
            }
        }
        if (ibPlus != null) {
            if (actionPermHolder.actionPMAnglePlusEnable) {
                ibPlus.setVisibility(VISIBLE);
                ibPlus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (actionPermHolder.actionPMAnglePlusEnable) {
                            executeAction(DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM.toString(),
                                    DeviceActionEnum.ANGLE_PLUS.toString(), 0, null);
                        }
                    }
                });
            } else {
                ibPlus.setOnClickListener(null);
                ibPlus.setVisibility(GONE);
            }
        }

        // Re-enabled on every call so a newly granted position permission takes effect. It is
        // disabled again at the end when no position control applies, and a disabled view does not
        // pass touches to a listener attached earlier.
        viewControl.setEnabled(true);
        // Four position-control variants exist. The first three need a non-null device of a
        // specific class. The last covers any other class, or a null device, as long as
        // positioning is permitted.
        if (actionPermHolder.actionPosEnabled && device != null && device.getDevc_clsid() == DeviceTypeEnum.
                RIDEAU_HORIZONTAL) {
            viewControl.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Cleared on every event of the gesture, and set back only on ACTION_UP or
                    // ACTION_CANCEL.
                    authorizeRefresh = false;

                    float x = event.getX();
                    // The finger's x is clamped between the background's left edge plus the margin
                    // and its right edge. With left 20, width 500 and margin 55, the range is
                    // 75..520. A touch at 300 scrolls to (220/445) * (500 - 55) = 220 on a 500px
                    // draggable view, and gives round(100 * 225/445) = 51%.
                    float max = bgRideaux.getLeft() + bgRideaux.getWidth();
                    float min = bgRideaux.getLeft() + magneticPx;

                    if (x < min) {
                        x = min;
                    }

                    if (x > max) {
                        x = max;
                    }

                    draggableView.scrollTo((int) (((max - x) / ((max - min))) *
                            (draggableView.getWidth() - magneticPx)), 0);
                    // If max equals min, the division yields NaN. Math.round turns that into 0,
                    // and the int cast in the scroll above also gives 0.
                    percentage = Math.round(100 * ((x - min) / (max - min)));

                    draggableView.setContentDescription(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    tvPercentage.setVisibility(View.VISIBLE);
                    tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    // Only the release sends a command: property MOTOR_VA_POS, action VALUE, with
                    // the percentage wrapped in an Args/Arg XML fragment named by POSITION. At 51%
                    // the value element reads <value>51</value>.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        authorizeRefresh = true;
                        executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE
                                        .toString(), 0,
                                "<Args><Arg><name>"
                                        + PropertyValueEnum.POSITION.toString()
                                        + "</name><value>"
                                        + Integer.toString(percentage)
                                        + "</value></Arg></Args>");

                        draggableView.setContentDescription(getActivity().getString(R.string.ouverture_rideau) +
                                percentage + ((stateHolder.percentage_unity == null)?"":
                                stateHolder.percentage_unity));

                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Cancel restores the flag and the label policy but sends nothing. percentage
                    // keeps the dragged value until the next refreshViewImpl.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        authorizeRefresh = true;
                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Returning true consumes the gesture, so the move and release events keep
                    // arriving at this listener.
                    return true;
                }
            });
        } else if (actionPermHolder.actionPosEnabled && device != null && device.getDevc_clsid() == DeviceTypeEnum
                .VELUX) {
            viewControl.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    authorizeRefresh = false;

                    // y counts from the top of the view. Within the margin of the top it snaps to
                    // 0 with the closed image; within the margin of the bottom it snaps to the
                    // full height with the open image. With height 300 and a 10px margin, y=150
                    // gives 50% and y=295 snaps to 300, giving 100%.
                    float y = event.getY();
                    try {
                        if (y <= magneticPx) {
                            y = 0;
                            draggableView.setBackgroundResource(R.drawable.device_velux03);
                        } else if (y > draggableView.getHeight() - magneticPx) {
                            y = draggableView.getHeight();
                            draggableView.setBackgroundResource(R.drawable.device_velux01);
                        } else {
                            draggableView.setBackgroundResource(R.drawable.device_velux02);
                        }
                    } catch (OutOfMemoryError error) {
                        ThrowableExtension.printStackTrace(error);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            draggableView.setBackgroundDrawable(null);
                        } else {
                            draggableView.setBackground(null);
                        }
                    }
                    percentage = Math.round(100 * (y / (float) draggableView.getHeight()));

                    // During the drag the description is set on viewControl. On release it is set
                    // on draggableView.
                    viewControl.setContentDescription(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    tvPercentage.setVisibility(View.VISIBLE);
                    tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        authorizeRefresh = true;
                        executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE
                                        .toString(), 0,
                                "<Args><Arg><name>"
                                        + PropertyValueEnum.POSITION.toString()
                                        + "</name><value>"
                                        + Integer.toString(percentage)
                                        + "</value></Arg></Args>");

                        // After release, the description combines the Velux string with the value
                        // just sent.
                        draggableView.setContentDescription(getActivity().getString(R.string.ouverture_velux) +
                                percentage + ((stateHolder.percentage_unity == null)?"":
                                stateHolder.percentage_unity));
                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        authorizeRefresh = true;
                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                }
            });
        } else if (actionPermHolder.actionPosEnabled && device != null && device.getDevc_clsid() == DeviceTypeEnum
                .VOLET_BATTANT) {
            // Same top-based mapping and snapping as the Velux listener, with the hinged shutter
            // images and no OutOfMemoryError guard.
            viewControl.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    authorizeRefresh = false;

                    float y = event.getY();
                    if (y <= magneticPx) {
                        y = 0;
                        draggableView.setBackgroundResource(R.drawable.device_volet_battant_3);
                    } else if (y > draggableView.getHeight() - magneticPx) {
                        y = draggableView.getHeight();
                        draggableView.setBackgroundResource(R.drawable.device_volet_battant_1);
                    } else {
                        draggableView.setBackgroundResource(R.drawable.device_volet_battant_2);
                    }

                    // y has already been snapped to 0 or the full height near the ends, so the
                    // ends report exactly 0 or 100.
                    percentage = Math.round(100 * (y / (float) draggableView.getHeight()));

                    viewControl.setContentDescription(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    tvPercentage.setVisibility(View.VISIBLE);
                    tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        authorizeRefresh = true;
                        executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE
                                        .toString(), 0,
                                "<Args><Arg><name>"
                                        + PropertyValueEnum.POSITION.toString()
                                        + "</name><value>"
                                        + Integer.toString(percentage)
                                        + "</value></Arg></Args>");

                        draggableView.setContentDescription(getActivity().getString(R.string.ouverture_velux) +
                                percentage + ((stateHolder.percentage_unity == null)?"":
                                stateHolder.percentage_unity));

                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        authorizeRefresh = true;
                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                }
            });
         }else if (actionPermHolder.actionPosEnabled) {
            // Vertical slider: the scroll is height - y, which matches the formula in
            // refreshViewImpl. With a 400px view, a touch at y=100 scrolls to 300 and gives 25%.
            viewControl.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    authorizeRefresh = false;

                    float y = event.getY();

                    // The top snap uses a strict comparison here, where the Velux and hinged
                    // shutter listeners use <=. A touch exactly at the margin is therefore kept as
                    // is.
                    if (y < magneticPx) {
                        y = 0;
                    }

                    if (y > draggableView.getHeight() - magneticPx) {
                        y = draggableView.getHeight();
                    }
                    draggableView.scrollTo(0, (int) (draggableView.getHeight() - y));
                    percentage = Math.round(100 * (y / (float) draggableView.getHeight()));

                    draggableView.setContentDescription(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    tvPercentage.setVisibility(View.VISIBLE);
                    tvPercentage.setText(percentage + ((stateHolder.percentage_unity==null)?"":
                            stateHolder.percentage_unity));
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        authorizeRefresh = true;
                        executeAction(DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE
                                        .toString(), 0,
                                "<Args><Arg><name>"
                                        + PropertyValueEnum.POSITION.toString()
                                        + "</name><value>"
                                        + Integer.toString(percentage)
                                        + "</value></Arg></Args>");
                        // No content description is restored after release in this variant; it
                        // keeps the bare value set during the drag.
                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        authorizeRefresh = true;
                        if (!stateLabelVisible) {
                            tvPercentage.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                }
            });
        } else {
            // No position permission, so the control surface gets no touches.
            viewControl.setEnabled(false);
        }
    }

    /**
     * Returns the same instance refreshViewImpl reads from, so any state written into it shows on
     * the next refresh.
     */
    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    /**
     * Returns the instance whose flags refreshViewAction and every click handler read.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
