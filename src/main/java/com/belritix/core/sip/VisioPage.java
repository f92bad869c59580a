package com.belritix.core.sip;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.core.CommonMainActivity;
import com.belritix.smartlib.R;

import java.util.ArrayList;

import model.camera.Visiophone;

/**
 * The video door phone page, shown over the dashboard: the site's door phone (the one that
 * called, else the first), why the page is shown (the call's info, or ready when the user opened
 * it), Answer, which takes the line, and Hang up, which ends the call and asks to hide the page.
 */
public class VisioPage extends Fragment {

    /** Told when the page is to be hidden (the user hung up). */
    public interface OnVisioEventListener {
        void onHideVisio();
    }

    private static final String ARG_VISIOPHONES = "visiophones";
    private static final String ARG_VISIOPHONE = "visiophone";
    private static final String ARG_SITE_ID = "site_id";
    private static final String ARG_INFO = "info";

    private ArrayList<Visiophone> visiophones;
    private OnVisioEventListener listener;
    private SipCall call;

    private TextView tvName, tvState;
    private Button bAnswer;

    /**
     * @param list       the site's door phones (VisioData)
     * @param visiophone the key of the door phone calling, null when the user opened the page
     * @param siteId     the site's id
     * @param info       what the call says (e.g. who rings), or null
     */
    public static VisioPage newInstance(ArrayList<Visiophone> list, String visiophone, long siteId, String info) {
        VisioPage page = new VisioPage();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VISIOPHONES, list);
        args.putString(ARG_VISIOPHONE, visiophone);
        args.putLong(ARG_SITE_ID, siteId);
        args.putString(ARG_INFO, info);
        page.setArguments(args);
        return page;
    }

    public void setOnVisioEventListener(OnVisioEventListener listener) {
        this.listener = listener;
    }

    /** A page the system made anew has no listener: Hang up then hides it as VISIO does. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof CommonMainActivity) {
            final CommonMainActivity host = (CommonMainActivity) context;
            listener = new OnVisioEventListener() {
                @Override
                public void onHideVisio() {
                    host.toggleVisio();
                }
            };
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visiophones = (ArrayList<Visiophone>) getArguments().getSerializable(ARG_VISIOPHONES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_visio_page, container, false);
        tvName = (TextView) v.findViewById(R.id.tvVisioName);
        tvState = (TextView) v.findViewById(R.id.tvVisioState);
        bAnswer = (Button) v.findViewById(R.id.bVisioAnswer);
        bAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Visiophone visiophone = visiophone();
                if (visiophone != null && call == null) {
                    bAnswer.setEnabled(false);
                    call = SipCall.connect(visiophone.getVisioKey(), callListener);
                }
            }
        });
        v.findViewById(R.id.bVisioHangUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (call != null) {
                    call.hangUp();
                } else if (listener != null) {
                    listener.onHideVisio();
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadWidgetData();
    }

    /** Shows the door phone and the page's reason. UI thread; does nothing before the page's view exists. */
    public void loadWidgetData() {
        if (tvName == null) {
            return;
        }
        Visiophone visiophone = visiophone();
        if (visiophone == null) {
            tvName.setText(R.string.visio_none);
            tvState.setText(null);
            bAnswer.setEnabled(false);
            return;
        }
        tvName.setText(getString(R.string.visio_door_phone, visiophones.indexOf(visiophone) + 1));
        String info = getArguments().getString(ARG_INFO);
        tvState.setText(info != null ? getString(R.string.visio_incoming, info) : getString(R.string.visio_ready));
        bAnswer.setEnabled(call == null);
    }

    @Override
    public void onDestroyView() {
        if (call != null) {
            call.hangUp();
        }
        super.onDestroyView();
    }

    /** The door phone that called (none when its key is none of the site's), else the site's first one. */
    private Visiophone visiophone() {
        if (visiophones == null || visiophones.isEmpty()) {
            return null;
        }
        String key = getArguments().getString(ARG_VISIOPHONE);
        for (Visiophone visiophone : visiophones) {
            if (key != null && key.equals(visiophone.getVisioKey())) {
                return visiophone;
            }
        }
        return key == null ? visiophones.get(0) : null;
    }

    private final SipCall.Listener callListener = new SipCall.Listener() {
        @Override
        public void onCallState(SipCall c, SipCall.State state) {
            if (c != call) {
                return;
            }
            if (state == SipCall.State.CONNECTED) {
                if (tvState != null) {
                    tvState.setText(R.string.visio_in_call);
                }
            } else {
                call = null;
                if (listener != null && isAdded()) {
                    listener.onHideVisio();
                }
            }
        }
    };
}
