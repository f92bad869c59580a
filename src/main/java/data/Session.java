package data;

/**
 * The network side of the current login: which site and user, how the box is reached (local
 * network, remote address or the demo data), its host and web-service port, the session key the
 * box gave, the box version and the language of the labels.
 *
 * BaseApplication stays the source of truth: setSessionKey, setCurrentSite and setNetworkAccess
 * there push their values in here, and the request classes read them back to build
 * "https://hostname:portWS/..." with the session_key, site_key and user_key parameters.
 */
public class Session {

    /**
     * How the box is reached. DEMO means no box: the demo tables answer instead.
     */
    public enum NetworkAccessType {
        LOCAL,
        REMOTE,
        DEMO
    }

    private static final Session instance = new Session();

    private NetworkAccessType networkAccessType;
    private String siteKey;
    private String userKey;
    private String password;
    private String hostname;
    private int portWS = 8443;
    private String sessionKey;
    private String boxVersion;
    private String lang_clsid_deft;

    private Session() {
    }

    public static Session getInstance() {
        return instance;
    }

    /**
     * The Mobotix door station is reached through the box it is wired to, so it can only be offered
     * while connected to a real box, not in the demo or before any access mode is chosen.
     */
    public static boolean isMobotixAvailable() {
        NetworkAccessType type = instance.getNetworkAccessType();
        return type == NetworkAccessType.LOCAL || type == NetworkAccessType.REMOTE;
    }

    public synchronized NetworkAccessType getNetworkAccessType() {
        return networkAccessType;
    }

    public synchronized void setNetworkAccessType(NetworkAccessType networkAccessType) {
        this.networkAccessType = networkAccessType;
    }

    public boolean isDemo() {
        return getNetworkAccessType() == NetworkAccessType.DEMO;
    }

    public boolean isLocalAccess() {
        return getNetworkAccessType() == NetworkAccessType.LOCAL;
    }

    public boolean isRemoteAccess() {
        return getNetworkAccessType() == NetworkAccessType.REMOTE;
    }

    public synchronized String getSiteKey() {
        return siteKey;
    }

    public synchronized void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public synchronized String getUserKey() {
        return userKey;
    }

    public synchronized void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public synchronized String getHostname() {
        return hostname;
    }

    public synchronized void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public synchronized int getPortWS() {
        return portWS;
    }

    public synchronized void setPortWS(int portWS) {
        this.portWS = portWS;
    }

    public synchronized String getSessionKey() {
        return sessionKey;
    }

    public synchronized void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * The version the box reported, or "none" when it did not answer.
     */
    public synchronized String getBoxVersion() {
        return boxVersion;
    }

    public synchronized void setBoxVersion(String boxVersion) {
        this.boxVersion = boxVersion;
    }

    /**
     * The language (e.g. "fr") the box labels are shown in.
     */
    public synchronized String getLang_clsid_deft() {
        return lang_clsid_deft;
    }

    public synchronized void setLang_clsid_deft(String lang_clsid_deft) {
        this.lang_clsid_deft = lang_clsid_deft;
    }
}
