package data.user.request;

import android.text.TextUtils;

import com.belritix.smartlib.xmlparser.GetSessionKeyParser;

import net.request.BaseRequest;

/**
 * Logs a user in to a site: the GET ws_login_login_infos, whose reply gives the session key (as in
 * LoginToSiteTask). The result is the session key, null when the login failed.
 */
public class LoginRequest extends BaseRequest<String> {

    private final String prefixUrl;
    private final String siteKey;
    private final String userKey;
    private final String password;

    /**
     * @param prefixUrl the box root, "https://host:port/"
     * @param password  null or empty when the user has none
     */
    public LoginRequest(String prefixUrl, String siteKey, String userKey, String password) {
        this.prefixUrl = prefixUrl;
        this.siteKey = siteKey;
        this.userKey = userKey;
        this.password = password;
    }

    @Override
    protected String process(int timeout) throws Exception {
        GetSessionKeyParser parser = get(prefixUrl + WS_DOMOBOX_MOBILE + WS_LOGIN_LOGIN_INFOS
                + "?site_key=" + siteKey + "&user_key=" + userKey
                + (TextUtils.isEmpty(password) ? "" : param("password", password)), new GetSessionKeyParser(), timeout);
        return TextUtils.isEmpty(parser.getSessionKey()) ? null : parser.getSessionKey();
    }
}
