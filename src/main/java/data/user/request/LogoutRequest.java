package data.user.request;

import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import net.request.BaseRequest;

/**
 * Ends a session: GET DomoBox/Mobile/Logout?session_key=K, answered with &lt;return&gt;true&lt;/return&gt;.
 * The result is true when the box ended the session.
 */
public class LogoutRequest extends BaseRequest<Boolean> {

    private static final String WS_LOGOUT = "Logout";

    private final String prefixUrl;
    private final String sessionKey;

    /**
     * @param prefixUrl the box root, "https://host:port/"
     */
    public LogoutRequest(String prefixUrl, String sessionKey) {
        this.prefixUrl = prefixUrl;
        this.sessionKey = sessionKey;
    }

    @Override
    protected Boolean process(int timeout) throws Exception {
        ExecuteActionParser parser = get(prefixUrl + WS_DOMOBOX_MOBILE + WS_LOGOUT + "?session_key=" + sessionKey, new ExecuteActionParser(), timeout);
        return Boolean.TRUE.equals(parser.getSuccess());
    }
}
