package data.mobile.request;

import net.request.BaseRequest;

/**
 * Gives a room a picture: GET DomoBox/Mobile/SetMobilePicture?session_key=K&amp;room_key=R&amp;picture_key=P
 * &amp;visibility=V[&amp;password=W], V being MOBILE (this phone), PROJECT (this site) or ALL_PROJECTS (every
 * site, with the user's password). Answered with &lt;return&gt;true&lt;/return&gt;, or a fault
 * (AUTHORIZATION_BY_PASS for a wrong password). The result is whether the box took it.
 */
public class SetMobilePictureRequest extends BaseRequest<Boolean> {

    private static final String WS_SET_MOBILE_PICTURE = "SetMobilePicture";

    private final String roomKey;
    private final String pictureKey;
    private final String visibility;
    private final String password;

    public SetMobilePictureRequest(String roomKey, String pictureKey, String visibility, String password) {
        this.roomKey = roomKey;
        this.pictureKey = pictureKey;
        this.visibility = visibility;
        this.password = password;
    }

    @Override
    protected Boolean process(int timeout) throws Exception {
        String query = param("room_key", roomKey) + param("picture_key", pictureKey) + param("visibility", visibility) + param("password", password);
        return "true".equalsIgnoreCase(getWithSession(WS_DOMOBOX_MOBILE, WS_SET_MOBILE_PICTURE, query,
                new ReturnParser(), new ReturnParser(), timeout).getValue());
    }
}
