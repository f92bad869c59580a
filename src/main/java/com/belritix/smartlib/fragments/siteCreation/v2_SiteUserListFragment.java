/*
 * Lists the users passed in its arguments, marking the one whose key matches the current site's
 * user, and hands the tapped user to the hosting v2_SiteCreationActivity through selectUser.
 * newInstance stores the current site and the list in the fragment's arguments, so onCreateView
 * can rebuild both after the fragment is re-created.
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
import com.belritix.smartlib.activities.adapter.SiteUserListingAdapter;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.User;

import java.util.ArrayList;

/**
 * The users of the chosen site; the site's current user is marked. Tapping one hands it to
 * v2_SiteCreationActivity.selectUser.
 */
public class v2_SiteUserListFragment extends Fragment {

    public static v2_SiteUserListFragment newInstance(StockedSite currentSite, ArrayList<User> users) {
        v2_SiteUserListFragment fragment = new v2_SiteUserListFragment();
        Bundle args = new Bundle(2);
        args.putParcelable("CURRENT_SITE", currentSite);
        // The list goes under the activity's USER_ARRAY key, which onCreateView reads back.
        args.putSerializable(v2_SiteCreationActivity.USER_ARRAY, users);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_selection, container, false);
        ListView list = (ListView) view.findViewById(R.id.lvSelection);
        // It may be null when newInstance got no current site; then no user key is given to the
        // adapter.
        StockedSite currentSite = getArguments().getParcelable("CURRENT_SITE");
        // The adapter receives the current site's user key so it can mark that user; the list cast
        // is unchecked because the Bundle only returns a Serializable.
        final SiteUserListingAdapter adapter = new SiteUserListingAdapter(getActivity(),
                (ArrayList<User>) getArguments().getSerializable(v2_SiteCreationActivity.USER_ARRAY),
                currentSite != null ? currentSite.getUser_key() : null);
        list.setAdapter(adapter);
        // The host must be a v2_SiteCreationActivity, otherwise the cast throws. The tapped user
        // is passed on with true.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((v2_SiteCreationActivity) getActivity()).selectUser(adapter.getItem(position), true);
            }
        });
        return view;
    }
}
