/*
 * Main activity layer that routes the back key through an optional listener, starts and stops a
 * BaseApplication transition timer with the activity lifecycle, and lets SIP connection attempts
 * through only when ResourcesSingleton reports visio authorization. It also serves itself as the
 * Context and BaseApplication source for IBaseActivityFragment.
 */
package com.belritix.smartlib.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belritix.core.CommonMainActivity;
import com.belritix.core.IOnBackPressedManager;
import com.belritix.smartlib.helpers.ResourcesSingleton;

public class MainActivityFragment extends CommonMainActivity implements IBaseActivityFragment {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void onBackPressed() {
        // With no listener set, this default makes the back press run the system back and leaves
        // the listener cleared.
        IOnBackPressedManager.OnBackPressedReturnType behavior = IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;

        if (listener != null)
            behavior = listener.onBackPressedListener();

        // Only CONSUMED_AND_KEEP and CONSUMED_AND_FLUSH skip the system back; for example
        // CONSUMED_AND_FLUSH skips it and then clears the listener, while UNCONSUMED_AND_KEEP runs
        // it and keeps the listener.
        if (behavior == IOnBackPressedManager.OnBackPressedReturnType.DO_SYSTEM_BACK_PRESSED_AND_KEEP) {
            super.onBackPressed();
        } else if ((behavior != IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_KEEP) && (behavior != IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_FLUSH)) {
            super.onBackPressed();
        }

        // Results other than the three KEEP values tested here drop the listener, so a FLUSH
        // result handles a single back press.
        if ((behavior != IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_KEEP) && (behavior != IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_KEEP) && (behavior != IOnBackPressedManager.OnBackPressedReturnType.DO_SYSTEM_BACK_PRESSED_AND_KEEP)) {
            listener = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((BaseApplication)getApplication()).stopActivityTransitionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ((BaseApplication)getApplication()).startActivityTransitionTimer();
    }

    /**
     * IBaseActivityFragment
     */

    @Override
    public BaseApplication getBaseApplication() {
        return ((BaseApplication)getApplication());
    }
    public void closeAllCommunication(){}

    /**
     * SIP
     */

    @Override
    protected void trySIPConnexion() {
        System.out.println("LD_TAG SMART MAIN ACTIVITY trySIPConnexion");
        // The whole attempt is skipped when visio is not authorized.
        if (ResourcesSingleton.getInstance().isVisioAuthorized())
            super.trySIPConnexion();
    }

    @Override
    protected void trySIPDisonnexion() {
        if (ResourcesSingleton.getInstance().isVisioAuthorized())
            super.trySIPDisonnexion();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void startSocket() {
    }
}
