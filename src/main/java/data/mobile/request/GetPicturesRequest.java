/*
 * Sends GetPictures with the session and parses the XML reply with a SAX parser that gathers the
 * text of each picture_key element into a list. Any error code turns the result into null instead
 * of a partial list.
 */
package data.mobile.request;

import com.belritix.smartlib.xmlparser.ServerResponseParser;

import net.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The box's pictures a room can be given: GET DomoBox/Picture/GetPictures?session_key=K, answered
 * with &lt;picture&gt;&lt;picture_key&gt;P&lt;/picture_key&gt;&lt;/picture&gt;*. The result is their keys.
 */
public class GetPicturesRequest extends BaseRequest<List<String>> {

    private static final String WS_DOMOBOX_PICTURE = "DomoBox/Picture/";
    private static final String WS_GET_PICTURES = "GetPictures";

    private static class PicturesParser extends ServerResponseParser {
        final List<String> keys = new ArrayList<>();

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Called first so that the base parser handles the closing tag, and buffer holds that
            // element's text.
            super.endElement(uri, localName, qName);
            if (localName.equalsIgnoreCase("picture_key")) {
                // Each picture_key element adds one key in reply order; duplicates are kept.
                keys.add(buffer.toString());
            }
        }
    }

    @Override
    protected List<String> process(int timeout) throws Exception {
        PicturesParser parser = getWithSession(WS_DOMOBOX_PICTURE, WS_GET_PICTURES, "", new PicturesParser(), new PicturesParser(), timeout);
        // A reply with no picture_key elements and no error gives an empty list, not null.
        return parser.getErrorCode() == null ? parser.keys : null;
    }
}
