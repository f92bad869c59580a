/*
 * Lists the sites passed in its arguments and hands the tapped one to the hosting
 * v2_SiteCreationActivity through selectSite. newInstance packs the data into the fragment's
 * arguments so that the list is still there when the fragment is re-created, and onCreateView
 * reads it back into a SiteListingAdapter.
 */
package com.belritix.smartlib.fragments.siteCreation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_SiteCreationActivity;
import com.belritix.smartlib.activities.adapter.SiteListingAdapter;
import com.belritix.smartlib.model.Site;
import com.belritix.smartlib.model.StockedSite;

import java.util.ArrayList;

/**
 * The sites a box offers. Tapping one hands it to v2_SiteCreationActivity.selectSite.
 */
public class v2_SiteListFragment extends Fragment {

    public static v2_SiteListFragment newInstance(StockedSite currentSite, ArrayList<Site> sites) {
        v2_SiteListFragment fragment = new v2_SiteListFragment();
        // Two entries are stored; the list goes under the activity's SITE_ARRAY key, which
        // onCreateView reads back.
        Bundle args = new Bundle(2);
        args.putParcelable("CURRENT_SITE", currentSite);
        args.putSerializable(v2_SiteCreationActivity.SITE_ARRAY, sites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_selection, container, false);
        ListView list = (ListView) view.findViewById(R.id.lvSelection);
        // The cast is unchecked because the Bundle only returns a Serializable; it holds the
        // ArrayList that newInstance stored.
        final SiteListingAdapter adapter = new SiteListingAdapter(getActivity(),
                (ArrayList<Site>) getArguments().getSerializable(v2_SiteCreationActivity.SITE_ARRAY));
        list.setAdapter(adapter);
        // The host must be a v2_SiteCreationActivity, otherwise the cast throws. The site at the
        // tapped position is passed on with true.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((v2_SiteCreationActivity) getActivity()).selectSite(adapter.getItem(position), true);
            }
        });
        return view;
    }
}
