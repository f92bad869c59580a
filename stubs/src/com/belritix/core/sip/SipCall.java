package com.belritix.core.sip;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the SIP link to a video door phone, whose other end (the door phone and its SIP
 * server) cannot be had here: a plain stand-in that takes the line (the call is connected at
 * once) and hangs it up, telling the listener each change on the main thread. No audio or video
 * goes through it.
 */
public final class SipCall {

    public enum State { CONNECTED, ENDED }

    public interface Listener {
        void onCallState(SipCall call, State state);
    }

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
