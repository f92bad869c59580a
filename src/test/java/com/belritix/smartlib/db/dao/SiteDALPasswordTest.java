package com.belritix.smartlib.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;

import com.belritix.smartlib.model.StockedSite;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A site's password is stored encrypted by SiteDAL and read back in clear, as the login reads it. */
@RunWith(RobolectricTestRunner.class)
public class SiteDALPasswordTest {

    @Before
    public void runCopiesInPlace() {
        // insert/update mirror the site into the provider on Rx's schedulers; here they run in place.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void passwordIsStoredEncryptedAndReadBackInClear() {
        Context context = RuntimeEnvironment.getApplication();
        SiteDAL sites = new SiteDAL(context);
        long id = sites.insert(new StockedSite("SITE_1", "Maison", "Alex", "USER_1", "", "", "", "",
                "192.0.2.10", "home.example", "9443", "pa55-wörd", true, null, false, "UUID-1", false, false));

        Cursor c = sites.getOpenedDB().rawQuery("SELECT password FROM Site WHERE site_id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        String stored = c.getString(0);
        c.close();
        assertFalse(stored.contains("pa55"));
        sites.close();

        // Another DAL (as after a restart) reads it back through every read path.
        SiteDAL again = new SiteDAL(context);
        assertEquals("pa55-wörd", again.getBySiteId(id).getPassword());
        assertEquals("pa55-wörd", again.getBySiteKeyUserKey("SITE_1", "USER_1").getPassword());
        again.updatePassword(id, "n3w");
        assertEquals("n3w", again.getAll().get(0).getPassword());
        again.close();
    }
}
