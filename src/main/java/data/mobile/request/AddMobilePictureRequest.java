package data.mobile.request;

import android.util.Base64;

import com.belritix.smartlib.xmlparser.ServerResponseParser;

import data.Session;

import net.request.BaseRequest;

/**
 * Sends a picture the user chose for a room: POST DomoBox/Picture/AddMobilePicture?session_key=K,
 * SOAP &lt;room_key/&gt;&lt;size_dtyp/&gt;&lt;picture_key/&gt;&lt;content/&gt;: size_dtyp MOBILE for the small (SD) copy,
 * LARGE for the full (HD) one sent under the small copy's picture_key; content is the JPEG in
 * base64. Answered with the picture's key, &lt;return&gt;PICTURE_KEY&lt;/return&gt;, which is the result.
 */
public class AddMobilePictureRequest extends BaseRequest<String> {

    private static final String WS_ADD_MOBILE_PICTURE = "DomoBox/Picture/AddMobilePicture";

    private final String roomKey;
    private final String sizeType;
    private final String pictureKey;
    private final byte[] jpeg;

    public AddMobilePictureRequest(String roomKey, String sizeType, String pictureKey, byte[] jpeg) {
        this.roomKey = roomKey;
        this.sizeType = sizeType;
        this.pictureKey = pictureKey;
        this.jpeg = jpeg;
    }

    @Override
    protected String process(int timeout) throws Exception {
        String content = "<room_key>" + roomKey + "</room_key><size_dtyp>" + sizeType + "</size_dtyp>"
                + (pictureKey == null ? "" : "<picture_key>" + pictureKey + "</picture_key>")
                + "<content>" + Base64.encodeToString(jpeg, Base64.NO_WRAP) + "</content>";
        ReturnParser parser = post(getPrefixUrl() + WS_ADD_MOBILE_PICTURE + "?session_key=" + Session.getInstance().getSessionKey(), content, new ReturnParser());
        if (ServerResponseParser.INVALID_SESSION.equalsIgnoreCase(parser.getErrorCode()) && renewSession(timeout)) {
            parser = post(getPrefixUrl() + WS_ADD_MOBILE_PICTURE + "?session_key=" + Session.getInstance().getSessionKey(), content, new ReturnParser());
        }
        return parser.getValue();
    }
}
