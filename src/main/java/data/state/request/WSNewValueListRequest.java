package data.state.request;

import com.belritix.smartlib.xmlparser.ServerResponseParser;

import java.util.ArrayList;

import model.state.ValueDescriptor;

import net.request.BaseRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The current values of a list of states, in one call: the SOAP POST DomoBox/Mobile/GetNewValueList
 * (sent by NetworkManager.HttpsPostInputStream) whose body is the caller's
 * &lt;session_key/&gt;&lt;site_key/&gt; followed by one
 * &lt;target_list&gt;&lt;target_type/&gt;&lt;target_key/&gt;&lt;state_clsid/&gt;&lt;prop_numr/&gt;&lt;index/&gt;&lt;/target_list&gt;
 * per state. The reply holds one &lt;return&gt;&lt;index/&gt;&lt;value/&gt;&lt;unit/&gt;&lt;/return&gt; per state
 * found, index being the one of its target_list. The result is these values.
 */
public class WSNewValueListRequest extends BaseRequest<ArrayList<ValueDescriptor>> {

    private static final String WS_GET_NEW_VALUE_LIST = "GetNewValueList";

    private final String prefixUrl;
    private final String content;

    /**
     * @param prefixUrl the box root, "https://host:port/"
     * @param content   the body of the request
     */
    public WSNewValueListRequest(String prefixUrl, String content) {
        this.prefixUrl = prefixUrl;
        this.content = content;
    }

    @Override
    protected ArrayList<ValueDescriptor> process(int timeout) throws Exception {
        ValueListParser parser = post(prefixUrl + WS_DOMOBOX_MOBILE + WS_GET_NEW_VALUE_LIST, content, new ValueListParser());
        return parser.getErrorCode() != null ? null : parser.getValues();
    }

    /**
     * Reads a list of values, one per &lt;return&gt;&lt;index/&gt;&lt;value/&gt;&lt;unit/&gt;&lt;/return&gt;, along with the error code.
     */
    private static class ValueListParser extends ServerResponseParser {

        private final ArrayList<ValueDescriptor> values = new ArrayList<>();
        private ValueDescriptor value;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equalsIgnoreCase("return")) {
                value = new ValueDescriptor();
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (value == null) {
                return;
            }
            if (localName.equalsIgnoreCase("index")) {
                value.setIndex(buffer.toString());
            } else if (localName.equalsIgnoreCase("value")) {
                value.setValue(buffer.toString());
            } else if (localName.equalsIgnoreCase("unit")) {
                value.setUnit(buffer.toString());
            } else if (localName.equalsIgnoreCase("return")) {
                values.add(value);
                value = null;
            }
        }

        public ArrayList<ValueDescriptor> getValues() {
            return values;
        }
    }
}
