package com.belritix.core.sip;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the SIP link to a video door phone, whose other end (the door phone and its SIP
 * server) cannot be had here: a plain stand-in that takes the line (the call is connected at
 * once) and hangs it up, telling the listener each change on the main thread. No audio or video
 * goes through it. A door phone's ring, which the door phone would send, is made by {@link #ring}
 * and told on the main thread to the ring listener of the open SIP connexion, if any.
 */
public final class SipCall {

    public enum State { CONNECTED, ENDED }

    public interface Listener {
        void onCallState(SipCall call, State state);
    }

    /** Told when a door phone rings. */
    public interface RingListener {
        void onRing(String visioKey, String info);
    }

    private static volatile RingListener ringListener;

    private final String visioKey;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private State state;

    private SipCall(String visioKey, Listener listener) {
        this.visioKey = visioKey;
        this.listener = listener;
    }

    /** Takes the line of the door phone {@code visioKey} (answers it when it rings). */
    public static SipCall connect(String visioKey, Listener listener) {
        SipCall call = new SipCall(visioKey, listener);
        call.change(State.CONNECTED);
        return call;
    }

    /** The open SIP connexion's ring listener; null when the connexion closes. */
    public static void setRingListener(RingListener listener) {
        ringListener = listener;
    }

    /** The door phone {@code visioKey} rings, saying {@code info} (who rings); unheard when no connexion is open. */
    public static void ring(final String visioKey, final String info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RingListener listener = ringListener;
                if (listener != null) {
                    listener.onRing(visioKey, info);
                }
            }
        });
    }

    public String getVisioKey() {
        return visioKey;
    }

    public synchronized State getState() {
        return state;
    }

    /** Ends the call; a call already ended stays so. */
    public void hangUp() {
        if (getState() != State.ENDED) {
            change(State.ENDED);
        }
    }

    private void change(final State s) {
        synchronized (this) {
            state = s;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCallState(SipCall.this, s);
            }
        });
    }
}
