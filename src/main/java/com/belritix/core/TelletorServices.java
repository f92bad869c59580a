package com.belritix.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.R;

/**
 * The presentation of the services offered with the app, shown once, at the first launch of the
 * dashboard, in a container of the activity's layout; the user closes it.
 */
public final class TelletorServices {
    static final String PREFS = "TelletorServices";
    static final String KEY_SHOWN = "services_shown";

    private TelletorServices() {
    }

    /**
     * Shows the presentation in containerViewId when it has never been shown and the activity has
     * that container. Returns true when it shows it (the caller then shows nothing else).
     */
    public static boolean appLaunched(Activity activity, int containerViewId) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_SHOWN, false) || !(activity instanceof AppCompatActivity)
                || activity.findViewById(containerViewId) == null) {
            return false;
        }
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(containerViewId, new ServicesFragment(), ServicesFragment.TAG)
                .commitAllowingStateLoss();
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        return true;
    }

    /** The presentation page; its close button removes it. */
    public static class ServicesFragment extends Fragment {
        static final String TAG = "telletor_services";

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_services, container, false);
            view.findViewById(R.id.bServicesClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().remove(ServicesFragment.this).commitAllowingStateLoss();
                    }
                }
            });
            return view;
        }
    }
}
