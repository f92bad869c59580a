/*
 * Shows the app information screen. It appends the installed version name and code to the layout's
 * text, then builds each link's accessibility description and the requirement text from string
 * resources.
 */
package com.belritix.smartlib.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.base.BaseActivity;

public class Informations extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_informations);

        TextView information = ((TextView) findViewById(R.id.tvInformation));
        PackageInfo packageInfo;

        // The package lookup uses this app's own name. If it throws NameNotFoundException, the
        // catch is empty, so the text stays exactly as the layout defines it.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version is appended after a space. For example, "Version" with versionName "2.1"
            // and versionCode 14 becomes "Version 2.1-14".
            information.setText(information.getText() + " " + packageInfo.versionName + "-" + packageInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) { }

        ((TextView) findViewById(R.id.tvLink)).setContentDescription(String.format(getString(R.string.common_link_contact).replace("%1$", "%1$s"), getString(R.string.bu_name)));
        ((TextView) findViewById(R.id.tvLinkSite)).setContentDescription(String.format(getString(R.string.common_link_site).replace("%1$", "%1$s"), getString(R.string.bu_name)));
        ((TextView) findViewById(R.id.tvRequirement)).setText(String.format(getString(R.string.informations_requirement).replace("%1$", "%1$s").replace("%2$", "%2$s"), getString(R.string.app_name), getString(R.string.server_name_default)));
    }
}
