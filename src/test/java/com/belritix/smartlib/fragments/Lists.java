package com.belritix.smartlib.fragments;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;


import org.robolectric.RuntimeEnvironment;

/**
 * What the dashboard's list tests read besides the screens: the box's side through the app's own
 * tasks (a new login), the Favorite table, and the app's requests answered.
 */
final class Lists {

    private Lists() {
    }

    /** A new login to the current site: what the box holds now. */
    static LoginResult login() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        return new LoginToSiteTask(app, app, ResourcesSingleton.getInstance().getCurrentSite(), false).execute().get(60, TimeUnit.SECONDS);
    }

    /**
     * Whether the site's Favorite table holds that key (once, as FavoriteDAL.itemExist counts it),
     * read on a connection of the test's own: a FavoriteDAL here would recompile FavoriteDAL's
     * static statement and close it under the app's task that is storing the star.
     */
    static boolean favourite(Context context, String key, FavoriteCategory category) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(context.getString(R.string.belritix_db)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, "SELECT count(0) FROM " + FavoriteDAL.TABLE_NAME + " WHERE item_key = ? AND item_category = ? AND site_id = ?",
                    new String[]{key, category.toString(), Long.toString(ResourcesSingleton.getInstance().getCurrentSite().getSiteID())}) == 1;
        } finally {
            db.close();
        }
    }

    /** Waits until the app's requests to the box (the request layer's pool) are answered. */
    static void answered() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        App.until("the requests answered", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }
}
