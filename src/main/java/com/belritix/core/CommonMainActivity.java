package com.belritix.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belritix.core.sip.SipCall;
import com.belritix.core.sip.VisioPage;

import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedSite;

/**
 * Base of the activity shown after login: holds the Back listener a fragment can install, and the
 * visiophone (visio) hooks. The SIP session itself belongs to a device and a server: here the
 * hooks keep its state (enabled by the subclass's startSocket, which onCreate calls; connected
 * while the activity is resumed) and, while connected, hear the door phones' rings (SipCall), each
 * shown through OnVisioEvent with the ringing door phone and the call's info; toggleVisio asks the
 * subclass, through OnVisioEvent, to show or hide the visio page.
 */
public abstract class CommonMainActivity extends AppCompatActivity implements IOnBackPressedManager {

    /** Read and cleared by the subclass's onBackPressed. */
    protected IOnBackPressedManager.OnBackPressedListener listener;

    private OnVisioEvent onVisioEvent;
    private boolean sipConnexionEnabled = false;
    private boolean sipConnected = false;
    private boolean resumed = false;

    /** A door phone's ring while the SIP connexion is open: its visio page, saying who rings. */
    private final SipCall.RingListener ringListener = new SipCall.RingListener() {
        @Override
        public void onRing(String visioKey, String info) {
            if (onVisioEvent != null) {
                StockedSite site = ResourcesSingleton.getInstance().getCurrentSite();
                onVisioEvent.onShowVisio(visioKey, site != null ? site.getSiteID() : -1, info);
            }
        }
    };

    /**
     * Told when a visio page is to be shown (an incoming call, or the user's VISIO entry) and
     * when it is to be hidden.
     */
    public interface OnVisioEvent {
        void onShowVisio(String visiophone, long site_id, String info);

        void hideVisio();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSocket();
    }

    /** Starts the subclass's links to the box (its SIP connexion among them); none here. */
    public void startSocket() {
    }

    @Override
    public void setOnBackPressedListener(IOnBackPressedManager.OnBackPressedListener listener) {
        this.listener = listener;
    }

    /** Loads the site's background picture behind the screens; nothing to load here. */
    public void loadBackground() {
    }

    /**
     * The rooms screen's design chosen from its menu: the list. Kept as "switch_design" in the
     * "ConfigDashboard" preferences, which the dashboard reads; the dashboard also shows it at once.
     */
    public void setZoneListItem() {
        getSharedPreferences("ConfigDashboard", Context.MODE_PRIVATE).edit().putBoolean("switch_design", true).apply();
    }

    /** As {@link #setZoneListItem()}, for the pages of room tiles. */
    public void setZonePagerItem() {
        getSharedPreferences("ConfigDashboard", Context.MODE_PRIVATE).edit().putBoolean("switch_design", false).apply();
    }

    /** null stops the events (the subclass's onStop); a shown visio counts as hidden then. */
    public void setOnVisioEvent(OnVisioEvent onVisioEvent) {
        this.onVisioEvent = onVisioEvent;
    }

    /**
     * Shows the visio page of the current site (every visiophone: none named, no call info), or
     * hides it when it is shown.
     */
    public void toggleVisio() {
        if (onVisioEvent == null) {
            return;
        }
        if (isVisioShown()) {
            onVisioEvent.hideVisio();
        } else {
            StockedSite site = ResourcesSingleton.getInstance().getCurrentSite();
            onVisioEvent.onShowVisio(null, site != null ? site.getSiteID() : -1, null);
        }
    }

    /** True while a visio page is shown (the subclass adds it, and removes it also when the page asks). */
    private boolean isVisioShown() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VisioPage) {
                return true;
            }
        }
        return false;
    }

    /** Turns the SIP connexion on (connected while resumed) or off (disconnected now). */
    public void setSIPConnexionEnabled(boolean enabled) {
        sipConnexionEnabled = enabled;
        if (enabled && resumed) {
            trySIPConnexion();
        } else if (!enabled) {
            trySIPDisonnexion();
        }
    }

    /** Opens the SIP connexion when it is enabled and not open yet. */
    protected void trySIPConnexion() {
        if (sipConnexionEnabled && !sipConnected) {
            sipConnected = true;
            SipCall.setRingListener(ringListener);
        }
    }

    /** Closes the SIP connexion when it is open. */
    protected void trySIPDisonnexion() {
        if (sipConnected) {
            sipConnected = false;
            SipCall.setRingListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        trySIPConnexion();
    }

    @Override
    protected void onPause() {
        resumed = false;
        trySIPDisonnexion();
        super.onPause();
    }
}
