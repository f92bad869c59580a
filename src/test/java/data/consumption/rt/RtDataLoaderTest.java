package data.consumption.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belritix.smartlib.App;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;

import data.Session;
import data.user.request.LoginRequest;

import java.io.File;

import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The energy manager's counter, reset through RtDataLoader and loaded again from the box stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RtDataLoaderTest {

    private static final String METER = "DEVC_00000000000000000000000000000000073";

    private static BoxStandIn box;

    @BeforeClass
    public static void startBox() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    private static TotalValueDescriptor total(RtDataLoader loader) {
        App.until("the meter's totals", () -> loader.isTotalValueLoaded(METER, RtDataTypeEnum.ELEC, null));
        return loader.getTotalValue(METER, RtDataTypeEnum.ELEC, null);
    }

    @Test
    public void aResetCounterIsLoadedAgainFromZero() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        StockedSite site = new StockedSite();
        site.setSiteKey("SITE_00000000000000000000000000000000001");
        site.setUser_key("USER_00000000000000000000000000000000001");
        site.setPassword("1234");
        site.setExternalAccess("127.0.0.1");
        site.setExternalPort(String.valueOf(box.httpsPort()));
        app.setNetworkAccess(Session.NetworkAccessType.REMOTE);
        app.setCurrentSite(site);
        LoginRequest login = new LoginRequest(NetworkManager.GeneratePrefixUrl(app), site.getSiteKey(), site.getUser_key(), "1234");
        login.execute();
        app.setSessionKey(login.getResults());

        RtDataLoader loader = RtDataLoader.getInstance();
        loader.loadTotalValue(METER, RtDataTypeEnum.ELEC, null);
        TotalValueDescriptor before = total(loader);
        assertTrue(before.getValue_reset() > 0 && before.getValue() >= before.getValue_reset());

        loader.resetTotalValue(METER, RtDataTypeEnum.ELEC, null);
        TotalValueDescriptor after = total(loader);
        assertEquals(0, after.getValue_reset(), 1);
        assertEquals(before.getValue(), after.getValue(), 10);
    }
}
