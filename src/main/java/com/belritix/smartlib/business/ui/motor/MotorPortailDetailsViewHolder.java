/*
 * Entrance-gate drawing and button logic used by MotorPortailDetailsFragment. initView fills the
 * button fields inherited from MotorDetailsViewHolder and the two gate leaves, and both refresh
 * methods do nothing until it has run. refreshView turns the state holder into a percentage from 0
 * (up/open) to 100 (down/closed), slides the leaves apart or together, then lets manageStateButton
 * set the buttons; refreshViewAction only calls manageActionButton. oldPercentage remembers the
 * last drawn value so that only changes are animated, and reinitView clears it.
 */
package com.belritix.smartlib.business.ui.motor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;

import com.belritix.smartlib.R;

import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.device.IDeviceDescriptor;

public class MotorPortailDetailsViewHolder extends MotorDetailsViewHolder {

    private View leftGate;
    private View rightGate;
    public int layout_resId = R.layout.control_entrance_gate;
    /**
     * Null until a percentage has been drawn. While it is null, the next drawing is instant rather
     * than animated.
     */
    protected Integer oldPercentage = null;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public int getLayout_resId(IDeviceDescriptor d) {
        // The descriptor is ignored, so every device gets the same gate layout.
        return getLayout_resId();
    }

    @Override
    public void initView(Activity activity, View v) {
        bUp = (ImageButton) v.findViewById(R.id.bUp);
        bDown = (ImageButton) v.findViewById(R.id.bDown);
        bStop = (ImageButton) v.findViewById(R.id.bStop);
        bOpen = (Button) v.findViewById(R.id.bOpen);
        bClose = (Button) v.findViewById(R.id.bClose);
        ibPush = (ImageButton) v.findViewById(R.id.ibPush);
        vgControlMotorContainer = v.findViewById(R.id.vgControlMotorContainer);
        leftGate = v.findViewById(R.id.tbEntranceGateG);
        rightGate = v.findViewById(R.id.tbEntranceGateD);

        // Set last, so refreshView and refreshViewAction only proceed once every field above has
        // been assigned.
        setViewInited();
    }

    @Override
    public void reinitView() {
        // Clearing both means the next refresh with a known state places the leaves instantly, as
        // on first display.
        this.percentage = null;
        this.oldPercentage = null;
    }

    @Override
    public void refreshView(Context ctx, IDeviceDescriptor d, MotorStateHolder st, MotorActionPermHolder ap) {

        if (!isViewInited()) {
            return;
        }
        // en % (null if unknown)
        if (st.percentage != null) {
            // Sources are tried in order: percentage, posState, isUp, actionState, then isOpened,
            // and the first non-null one wins. When none is set, percentage keeps its previous
            // value.
            this.percentage = st.percentage;
        }
        // POSSTATE_HIGH | POSSTATE_INTERMEDIATE | POSSTATE_LOW | null
        else if (st.posState != null) {
            // Values other than the three listed leave percentage unchanged, since the switch has
            // no default.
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
        // true|false
        else if (st.isOpened != null) {
            // Opened maps to 0 and closed to 100, the same as isUp.
            this.percentage = st.isOpened ? 0 : 100;
        }

        //Permet de faire une animation si la valeur a été modifiée
        int duration = 0;
        // Example: a first refresh with percentage 100 has oldPercentage null, so duration is 0
        // and the close animation lands at once. A later refresh with posState HIGH gives 0, which
        // differs, so the open animation runs over 2000 ms.
        if (oldPercentage != null) {
            duration = 2000;
        }

        // Animation vers la position demandée
        android.view.animation.TranslateAnimation rightGateOpen = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        android.view.animation.TranslateAnimation rightGateClose = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);

        android.view.animation.TranslateAnimation leftGateOpen = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        android.view.animation.TranslateAnimation leftGateClose = new android.view.animation.TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);

        rightGateOpen.setDuration(duration);
        rightGateClose.setDuration(duration);

        // Fill-after keeps each leaf at its end offset once the animation finishes, which holds
        // the gate open between refreshes.
        rightGateOpen.setFillAfter(true);
        rightGateClose.setFillAfter(true);

        leftGateOpen.setFillAfter(true);
        leftGateClose.setFillAfter(true);

        leftGateOpen.setDuration(duration);
        leftGateClose.setDuration(duration);

        // With no known percentage, nothing is animated and oldPercentage is left as it was.
        if (this.percentage != null) {
            if (oldPercentage == null || !oldPercentage.equals(this.percentage)) {
                // Portail ouvert
                if (this.percentage < 100) {
                    rightGate.startAnimation(rightGateOpen);
                    leftGate.startAnimation(leftGateOpen);
                }
                // Porte fermé
                else {
                    rightGate.startAnimation(rightGateClose);
                    leftGate.startAnimation(leftGateClose);
                }
            }
            // Saved even when no animation ran, so an unchanged value never replays the animation.
            oldPercentage = this.percentage;
        }

        // Button states are refreshed on every call, even when the gate did not move.
        manageStateButton(ctx, d, st, ap);
    }

    @Override
    public void refreshViewAction(Context ctx, IDeviceDescriptor d, MotorStateHolder st, MotorActionPermHolder ap) {
        if (!isViewInited()) {
            return;
        }
        manageActionButton(ctx, d, st, ap);
    }

}
