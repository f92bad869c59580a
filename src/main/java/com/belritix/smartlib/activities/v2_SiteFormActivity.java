/*
 * Shows v2_SiteFormFragment full screen as the manual site form, which the discover screen opens
 * and may prefill with the IP_ADDRESS and SERVER_NAME extras.
 */
package com.belritix.smartlib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Window;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivityFragment;
import com.belritix.smartlib.fragments.siteCreation.v2_SiteFormFragment;
import com.belritix.smartlib.helpers.Global;

public class v2_SiteFormActivity extends BaseActivityFragment implements ldActivityInterface {

    public final static int SITE_FORM_RESULT    = 1337;
    public final static String CURRENT_SITE     = "CURRENT_SITE";
    public final static String IP_ADDRESS = "IP_ADDRESS";
    public final static String SERVER_NAME = "SERVER_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_fullscreen);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The fragment is added only when no fragment with this tag exists, so after a recreation
        // the restored fragment is kept instead of a second one being stacked.
        if (getSupportFragmentManager().findFragmentByTag(getString(R.string.SiteEditionFragment)) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.flContentFrame, v2_SiteFormFragment.newInstance(), getString(R.string.SiteEditionFragment));
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        // Clears the network access type on every resume, undoing the LOCAL mode that the discover
        // screen sets before connecting.
        Global.getBaseApplication(this).setNetworkAccess(null);
        super.onResume();
    }

}
