package data.mobile.request;

import net.request.BaseRequest;

/**
 * Drops the picture the user gave a room, so the room shows its picture from the box again:
 * GET DomoBox/Mobile/CancelMobilePicture?session_key=K&amp;room_key=R, answered with the room's
 * picture key now, &lt;return&gt;PICTURE_KEY&lt;/return&gt;. The result is that key.
 */
public class CancelMobilePictureRequest extends BaseRequest<String> {

    private static final String WS_CANCEL_MOBILE_PICTURE = "CancelMobilePicture";

    private final String roomKey;

    public CancelMobilePictureRequest(String roomKey) {
        this.roomKey = roomKey;
    }

    @Override
    protected String process(int timeout) throws Exception {
        return getWithSession(WS_DOMOBOX_MOBILE, WS_CANCEL_MOBILE_PICTURE, param("room_key", roomKey),
                new ReturnParser(), new ReturnParser(), timeout).getValue();
    }
}
