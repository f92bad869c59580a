package data.audiovideo.multiroom.request;

import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import data.Session;

import net.request.BaseRequest;

/**
 * Adds a media to the Sonos favorites through ws_get_sonos_addfavorite, the SOAP POST that
 * sonos.AddFavoriteTask sends: &lt;session_key/&gt;&lt;device_key/&gt; and, when given, &lt;path/&gt;,
 * &lt;rincon_uri/&gt; and &lt;metadata/&gt;. Without them, the media is the one the coordinator plays.
 * The result is true when the box added it. Nothing is sent in demo mode, as for the other Sonos
 * commands.
 */
public class AddMediaToFavoritesRequest extends BaseRequest<Boolean> {

    // res/values/ws.xml: ws_get_sonos_addfavorite
    private static final String WS_GET_SONOS_ADDFAVORITE = "SonosAddFavorite";

    private final String coordinatorKey;
    private final String path;
    private final String rinconUri;
    private final String metadata;

    /**
     * @param path      the media id, null for the playing media
     * @param rinconUri the media uri, or null
     * @param metadata  the media metadata, or null
     */
    public AddMediaToFavoritesRequest(String coordinatorKey, String path, String rinconUri, String metadata) {
        this.coordinatorKey = coordinatorKey;
        this.path = path;
        this.rinconUri = rinconUri;
        this.metadata = metadata;
    }

    @Override
    protected Boolean process(int timeout) throws Exception {
        if (Session.getInstance().isDemo()) {
            return null;
        }
        String content = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>"
                + "<device_key>" + coordinatorKey + "</device_key>"
                + (path == null ? "" : "<path>" + NetworkManager.encode(path) + "</path>")
                + (rinconUri == null ? "" : "<rincon_uri>" + NetworkManager.encode(rinconUri) + "</rincon_uri>")
                + (metadata == null ? "" : "<metadata>" + NetworkManager.encode(metadata) + "</metadata>");
        ExecuteActionParser parser = post(getPrefixUrl() + WS_DOMOBOX_MOBILE + WS_GET_SONOS_ADDFAVORITE, content, new ExecuteActionParser());
        return Boolean.TRUE.equals(parser.getSuccess());
    }
}
