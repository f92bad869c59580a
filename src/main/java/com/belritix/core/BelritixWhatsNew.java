package com.belritix.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.belritix.smartlib.R;

/**
 * The "what's new" dialog: shown once after the app has been updated to a new version.
 */
public final class BelritixWhatsNew {
    static final String PREFS = "BelritixWhatsNew";
    static final String KEY_VERSION = "last_version_code";

    private BelritixWhatsNew() {
    }

    /**
     * Compares the app's version code with the one seen at the last launch and stores it. Shows
     * the dialog when the version is newer than the one seen; at the very first launch (no version
     * seen yet) only when skipFirstInstall is false. Returns true when it shows the dialog.
     */
    public static boolean appLaunched(Activity activity, boolean skipFirstInstall) {
        int current;
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int seen = prefs.getInt(KEY_VERSION, -1);
        prefs.edit().putInt(KEY_VERSION, current).apply();
        if (seen >= current || (seen == -1 && skipFirstInstall)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.whats_new_title)
                .setMessage(R.string.whats_new_message)
                .setPositiveButton(R.string.common_ok, null)
                .show();
        return true;
    }
}
