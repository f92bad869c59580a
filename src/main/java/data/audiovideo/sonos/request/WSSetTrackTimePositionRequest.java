package data.audiovideo.sonos.request;

import com.belritix.smartlib.xmlparser.ExecuteActionParser;

import data.Session;

import net.request.BaseRequest;

/**
 * Moves the playing track of a Sonos coordinator to a time position:
 * GET DomoBox/Mobile/SonosSetTrackTimePosition?session_key=K&amp;device_key=D&amp;value=SECONDS,
 * shaped as ws_set_sonos_setcurrenttracknumber and answered with &lt;return&gt;true&lt;/return&gt;.
 * The result is true when the box did it. Nothing is sent in demo mode, as for the other Sonos
 * commands.
 */
public class WSSetTrackTimePositionRequest extends BaseRequest<Boolean> {

    private static final String WS_SET_SONOS_TRACK_TIME_POSITION = "SonosSetTrackTimePosition";

    private final String coordinatorKey;
    private final int seconds;

    /**
     * @param seconds the position from the start of the track
     */
    public WSSetTrackTimePositionRequest(String coordinatorKey, int seconds) {
        this.coordinatorKey = coordinatorKey;
        this.seconds = seconds;
    }

    @Override
    protected Boolean process(int timeout) throws Exception {
        if (Session.getInstance().isDemo()) {
            return null;
        }
        ExecuteActionParser parser = getWithSession(WS_DOMOBOX_MOBILE, WS_SET_SONOS_TRACK_TIME_POSITION,
                param("device_key", coordinatorKey) + param("value", seconds),
                new ExecuteActionParser(), new ExecuteActionParser(), timeout);
        return Boolean.TRUE.equals(parser.getSuccess());
    }
}
