/*
 * Inflates the second fixed test layout without attaching it to the container and returns it as
 * the fragment's view. It holds no state and sets no listeners.
 */
package com.belritix.smartlib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.R;

public class test_smart_design_fragment_target2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_test_smart_design_fragment_target2, container, false);
        return rootView;
    }
}
