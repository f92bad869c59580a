package com.belritix.smartlib.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belritix.smartlib.R;
import com.belritix.stubs.box.BoxStandIn;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.SAXParserFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The app's parsers over what the box stand-in answers, fetched as the app fetches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication is still out of the build (README)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS, which the in-process stand-in serves with
public class BoxRepliesTest {

    private static final String SITE = "SITE_00000000000000000000000000000000001";
    private static final String ALICE = "USER_00000000000000000000000000000000001";

    private static BoxStandIn box;

    @BeforeClass
    public static void startBox() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    /** Box URL as the app builds it: prefix + ws_domobox_mobile + op. */
    private static String url(int op, String query) {
        Context c = RuntimeEnvironment.getApplication();
        return "https://127.0.0.1:" + box.httpsPort() + "/" + c.getString(R.string.ws_domobox_mobile) + c.getString(op) + query;
    }

    /** As NetworkManager.HttpsGetInputStream, with the trust-all TLS that BaseApplication installs. */
    private static <T extends ServerResponseParser> T fetch(String url, T parser) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        conn.setSSLSocketFactory(tls.getSocketFactory());
        conn.setHostnameVerifier((host, session) -> true);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        int code = conn.getResponseCode();
        InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream()
                : code == HttpURLConnection.HTTP_INTERNAL_ERROR ? conn.getErrorStream() : null;
        SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
        return parser;
    }

    @Test
    public void sitesThenUsersOfTheChosenSite() throws Exception {
        GetSitesParser sites = fetch(url(R.string.ws_get_sites, ""), new GetSitesParser());
        assertEquals(1, sites.getSites().size());
        assertEquals(SITE, sites.getSites().get(0).getSite_key());
        assertEquals("Maison", sites.getSites().get(0).getLabel());

        GetUsersParser users = fetch(url(R.string.ws_get_users, "?site_key=" + SITE), new GetUsersParser());
        assertEquals(2, users.getUsers().size());
        assertEquals(ALICE, users.getUsers().get(0).getUser_key());
        assertEquals("Alice", users.getUsers().get(0).getNickname());
        assertNull(users.getErrorCode());
    }

    @Test
    public void loginTwinGivesASessionThatLaterCallsUseAndAnUnknownOneIsRefused() throws Exception {
        String run = "&target_key=SCNR_00000000000000000000000000000000001&action_clsid=CLSID-ACTION-RUN&prop_numr=0";
        ExecuteActionParser login = fetch(url(R.string.ws_login_execute_action,
                "?site_key=" + SITE + "&user_key=" + ALICE + "&password=1234" + run), new ExecuteActionParser());
        assertNotNull(login.getToken());
        assertTrue(login.getSuccess());

        ExecuteActionParser again = fetch(url(R.string.ws_execute_action, "?session_key=" + login.getToken() + run),
                new ExecuteActionParser());
        assertTrue(again.getSuccess());
        assertNull(again.getErrorCode());

        ExecuteActionParser stale = fetch(url(R.string.ws_execute_action, "?session_key=0badc0de" + run), new ExecuteActionParser());
        assertEquals(ServerResponseParser.INVALID_SESSION, stale.getErrorCode());

        ExecuteActionParser wrong = fetch(url(R.string.ws_login_execute_action,
                "?site_key=" + SITE + "&user_key=" + ALICE + "&password=9999" + run), new ExecuteActionParser());
        assertNull(wrong.getToken());
    }
}
