/*
 * Door drawing used by MotorPorteDetailsFragment. refreshView works out a 0-100 percentage from
 * the state holder, picks the door icon, lets manageStateButton set the buttons, then shows or
 * hides a battery icon. One device class, tested against DeviceTypeEnum, shows its lock state and
 * always shows a known battery level; other doors show opened or closed. refreshViewAction only
 * calls manageActionButton, and both refresh methods wait until initView has run.
 */
package com.belritix.smartlib.business.ui.motor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belritix.smartlib.R;

import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.device.BatteryLevelEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;

public class MotorPorteDetailsViewHolder extends MotorDetailsViewHolder {

    private ImageView ivAlarme, ivDoor;
    public int layout_resId = R.layout.control_electrical_door;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public int getLayout_resId(IDeviceDescriptor d) {
        return getLayout_resId();
    }

    @Override
    public void initView(Activity activity, View v) {
        bUp = (ImageButton) v.findViewById(R.id.bUp);
        bDown = (ImageButton) v.findViewById(R.id.bDown);
        bStop = (ImageButton) v.findViewById(R.id.bStop);
        bOpen = (Button) v.findViewById(R.id.bOpen);
        bClose = (Button) v.findViewById(R.id.bClose);

        ivDoor = (ImageView) v.findViewById(R.id.ivDoor);
        ivAlarme = (ImageView) v.findViewById(R.id.ivAlarme);

        // Set after the lookups, so refreshes never run with unassigned image views.
        setViewInited();
    }

    @Override
    public void refreshView(Context ctx, IDeviceDescriptor d, MotorStateHolder st, MotorActionPermHolder ap) {

        if (!isViewInited()) {
            return;
        }

        // en % (null if unknown)
        if (st.percentage != null) {
            // Sources are tried in order: percentage, posState, isUp, then actionState, and the
            // first non-null one wins. When none is set, the previous value stays, and here it
            // only serves as the last fallback for the door icon.
            this.percentage = st.percentage;
        }
        // POSSTATE_HIGH | POSSTATE_INTERMEDIATE | POSSTATE_LOW | null
        else if (st.posState != null) {
            // Values other than the three listed leave percentage unchanged.
            switch (st.posState) {
                case POSSTATE_HIGH:
                    this.percentage = 0;
                    break;
                case POSSTATE_INTERMEDIATE:
                    this.percentage = 50;
                    break;
                case POSSTATE_LOW:
                    this.percentage = 100;
                    break;

            }
        }
        // true|false
        else if (st.isUp != null) {
            this.percentage = st.isUp ? 0 : 100;
        }
        else if (st.actionState != null) {
            this.percentage = st.actionState;
        }

        // For this device class the icon shows locked or unlocked only; an unknown lock state
        // draws unlocked.
        if (d.getDevc_clsid() == DeviceTypeEnum.SIMONS_VOSS) {
            if (st.isLocked != null && st.isLocked) {
                ivDoor.setImageResource(R.drawable.icon_simon_voss_locked_detail);
            } else {
                ivDoor.setImageResource(R.drawable.icon_simon_voss_unlocked_detail);
            }
        } else {
            // Other doors use isOpened first, then isLocked, then percentage. For example,
            // isOpened null with isLocked false draws open; both null with percentage 50 draws
            // open; percentage 100 or null draws closed.
            if (st.isOpened != null && st.isOpened) {
                ivDoor.setImageResource(R.drawable.porte_open);
            } else if (st.isOpened != null && !st.isOpened) {
                ivDoor.setImageResource(R.drawable.porte_closed);
            } else if (st.isLocked != null && st.isLocked) {
                ivDoor.setImageResource(R.drawable.porte_closed);
            } else if (st.isLocked != null && !st.isLocked) {
                ivDoor.setImageResource(R.drawable.porte_open);
            } else if (percentage != null && percentage < 100) {
                ivDoor.setImageResource(R.drawable.porte_open);
            } else {
                ivDoor.setImageResource(R.drawable.porte_closed);
            }
        }
        // Buttons are updated before the battery icon, on every refresh.
        manageStateButton(ctx, d, st, ap);

        // The battery icon appears only for a known level, and for other device classes only when
        // that level is not FULL. Example: FULL on an ordinary door hides it, while MEDIUM on any
        // door shows the medium icon.
        if (st.getBatteryLevel() != null && (d.getDevc_clsid() == DeviceTypeEnum.SIMONS_VOSS || st.getBatteryLevel() != BatteryLevelEnum.FULL)) {
            // NO_STATUS_AVAILABLE enters this branch but is hidden.
            ivAlarme.setVisibility(st.getBatteryLevel() != BatteryLevelEnum.NO_STATUS_AVAILABLE ? View.VISIBLE : View.GONE);
            // Only FULL, MEDIUM and LOW set an image; any other level keeps the previous one.
            switch (st.getBatteryLevel()) {
                case FULL:
                    ivAlarme.setImageResource(R.drawable.battery_level_full_20dp);
                    break;
                case MEDIUM:
                    ivAlarme.setImageResource(R.drawable.battery_level_medium_20dp);
                    break;
                case LOW:
                    ivAlarme.setImageResource(R.drawable.battery_level_low_20dp);
                    break;
            }
        } else {
            ivAlarme.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshViewAction(Context ctx, IDeviceDescriptor d, MotorStateHolder st, MotorActionPermHolder ap) {
        if (!isViewInited()) {
            return;
        }
        // Buttons are enabled or hidden by the inherited logic from this door's state and
        // permissions.
        manageActionButton(ctx, d, st, ap);
    }

}
