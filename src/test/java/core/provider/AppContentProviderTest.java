package core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;

import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.model.Favorite;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;

import data.account.FavoriteDAO;
import data.account.FavoriteManager;
import data.server.ConnectionType;
import data.server.ServerDAO;
import data.server.ServerManager;
import data.server.SsidDAO;
import data.server.SsidManager;
import data.server.UserAccessDAO;
import data.server.UserAccessManager;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final ServerManager servers = new ServerManager(resolver);
    private final UserAccessManager accesses = new UserAccessManager(resolver);
    private final FavoriteManager favorites = new FavoriteManager(resolver);

    /** SiteDAL and FavoriteDAL copy the old store into the provider; SplashScreen.onCreate reads it back. */
    @Test
    public void theOldStoreIsCopiedIntoTheProviderAndReadBack() {
        // The copies run on Rx's io and main schedulers; here they run in place.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        try {
            Application app = RuntimeEnvironment.getApplication();
            SiteDAL sites = new SiteDAL(app);
            long siteId = sites.insert(new StockedSite("SITE_1", "Maison", "Alex", "USER_1", "PIC_U", "", "PIC_S", "",
                    "192.0.2.10", "home.example", "9443", null, true, null, false, "UUID-1", true, false));
            FavoriteDAL favoriteDAL = new FavoriteDAL(app);
            favoriteDAL.insert(new Favorite(siteId, "DEVC_1", FavoriteCategory.DEVICE.getValue(), 2), siteId);
            favoriteDAL.insert(new Favorite(siteId, "SCNR_1", FavoriteCategory.SCENARIO.getValue(), null), siteId);

            List<ServerDAO> serverList = servers.getServerList();
            assertEquals(1, serverList.size());
            assertEquals("192.0.2.10", serverList.get(0).localHostAddress());
            assertEquals(Long.valueOf(9443L), serverList.get(0).distantPortWebService());
            List<UserAccessDAO> accessList = accesses.getUserAccessList();
            assertEquals(1, accessList.size());
            UserAccessDAO access = accessList.get(0);
            assertEquals(Long.valueOf(siteId), access.old_uid());
            assertEquals(Long.valueOf(serverList.get(0)._id()), access.server_uid());
            assertEquals("Alex", access.user_name());
            assertEquals(Boolean.TRUE, access.favorite());
            List<FavoriteDAO> favoriteList = favorites.getFavoriteList(access._id());
            assertEquals(2, favoriteList.size());
            assertEquals(FavoriteCategory.SCENARIO.toString(), favorites.getFavoriteByIds(access._id(), "SCNR_1").target_type());
            assertEquals(Long.valueOf(-1L), favorites.getFavoriteByIds(access._id(), "SCNR_1").position());

            // A site update finds the same server and access again and adds no rows.
            sites.setAutoConnect(siteId, true);
            assertEquals(1, servers.getServerList().size());
            assertEquals("Maison", servers.getServerList().get(0).hostName()); // passed as null: kept
            assertEquals(Boolean.TRUE, accesses.getUserAccessList().get(0).autoconnect());
            assertEquals(2, favorites.getFavoriteList(access._id()).size());

            sites.deleteRow(siteId);
            assertTrue(accesses.getUserAccessList().isEmpty());
            sites.close();
            favoriteDAL.close();
        } finally {
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
    }

    /** The migration reads the older app's provider (URI_TYDOM), a store apart from this app's. */
    @Test
    public void theOlderAppsRowsAreReadThroughTheTydomUris() {
        Robolectric.setupContentProvider(AppContentProvider.class, AppContract.AUTHORITY_TYDOM);
        long serverId = ContentUris.parseId(resolver.insert(AppContract.ServerContract.URI_TYDOM,
                ServerDAO.FACTORY.marshal().uuid("UUID-T").localHostAddress("192.0.2.20").asContentValues()));
        long accessId = ContentUris.parseId(resolver.insert(AppContract.UserAccessContract.URI_TYDOM,
                UserAccessDAO.FACTORY.marshal().server_uid(serverId).site_key("SITE_T").user_key("USER_T").asContentValues()));
        resolver.insert(AppContract.FavoriteContract.URI_TYDOM,
                FavoriteDAO.FACTORY.marshal().access_uid(accessId).target_key("GRP_1").target_type("GROUP").position(4L).asContentValues());

        List<ServerDAO> tydomServers = servers.getTydomServerList();
        assertEquals(1, tydomServers.size());
        assertEquals("UUID-T", tydomServers.get(0).uuid());
        assertEquals(Long.valueOf(8090L), tydomServers.get(0).distantPortSocket());
        List<UserAccessDAO> tydomAccesses = accesses.getTydomUserAccessList();
        assertEquals("SITE_T", tydomAccesses.get(0).site_key());
        assertEquals(Long.valueOf(serverId), tydomAccesses.get(0).server_uid());
        assertEquals("GRP_1", favorites.getTydomFavoriteList(accessId).get(0).target_key());

        assertTrue(servers.getServerList().isEmpty());
        assertTrue(accesses.getUserAccessList().isEmpty());
        assertNull(servers.getServerByUuid("UUID-T"));
    }

    /**
     * Discovery (v2_SiteDiscoverActivity.onBoxReceived) and the login stamp (SplashScreen/PasswordLogin)
     * pass null for what they do not set; those columns keep their values.
     */
    @Test
    public void discoveryAndLoginUpdatesLeaveTheirNullColumnsUnchanged() {
        ServerDAO server = servers.createServer("UUID-1", "Maison", "box1", "192.0.2.10", "home.example", 8090L, 9443L, 1L, 2L, 3L, true);
        servers.updateById(server._id(), "UUID-1", null, "box2", "192.0.2.11", null, null, null, 4L, 5L, 6L, null, null);
        ServerDAO updated = servers.getServerByUuid("UUID-1");
        assertEquals("box2", updated.hostName());
        assertEquals("192.0.2.11", updated.localHostAddress());
        assertEquals(Long.valueOf(4L), updated.hardwareType());
        assertEquals("Maison", updated.customLabel());
        assertEquals("home.example", updated.distantHostAddress());
        assertEquals(Long.valueOf(9443L), updated.distantPortWebService());
        assertEquals(Boolean.TRUE, updated.pinned());

        SsidManager ssids = new SsidManager(resolver);
        SsidDAO ssid = ssids.createSsid("HomeWifi");
        assertEquals(ssid._id(), ssids.getSsidByName("HomeWifi")._id());
        assertNull(servers.getServerSsid(server._id(), ssid._id()));
        servers.createServerSsid(server._id(), ssid._id(), ConnectionType.LOCAL);
        assertEquals(ConnectionType.LOCAL, servers.getServerSsid(server._id(), ssid._id()).connection_type());

        UserAccessDAO access = accesses.createUserAccess(7L, server._id(), "SITE_1", "Maison", "PIC_S", "USER_1", "Alex", "PIC_U",
                true, true, false, null, 1000L);
        assertNull(accesses.createUserAccess(8L, server._id(), null, null, null, "USER_2", null, null, null, null, null, null, 0L));
        accesses.updateById(access._id(), null, null, null, null, null, null, null, null, null, null, null, null, 2000L);
        UserAccessDAO touched = accesses.getUserAccessByOldId(7L);
        assertEquals(Long.valueOf(2000L), touched.lastAccess());
        assertEquals("SITE_1", touched.site_key());
        assertEquals("Alex", touched.user_name());
        assertEquals(Long.valueOf(server._id()), touched.server_uid());
        assertEquals(Boolean.TRUE, touched.autoconnect());
        assertEquals(Boolean.FALSE, touched.favorite());
    }
}
