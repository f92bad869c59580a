package data.visio.request;

import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.ServerResponseParser;

import data.Session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.xml.parsers.SAXParserFactory;

import net.request.BaseRequest;

/**
 * The configuration of a visiophone, as the XML document the box keeps for it (read by
 * VisioParametersParser): GET DomoBox/Mobile/GetVisiophoneConfiguration?session_key=K&amp;visio_key=V.
 * The result is that document, null when the box answered with an error code.
 */
public class GetConfigurationRequest extends BaseRequest<String> {

    private static final String WS_GET_VISIOPHONE_CONFIGURATION = "GetVisiophoneConfiguration";

    private final String visioKey;

    public GetConfigurationRequest(String visioKey) {
        this.visioKey = visioKey;
    }

    @Override
    protected String process(int timeout) throws Exception {
        String configuration = read(timeout);
        if (ServerResponseParser.INVALID_SESSION.equalsIgnoreCase(errorCode(configuration)) && renewSession(timeout)) {
            configuration = read(timeout);
        }
        return errorCode(configuration) == null ? configuration : null;
    }

    private String read(int timeout) throws Exception {
        InputStream inputStream = NetworkManager.HttpsGetInputStream(getPrefixUrl() + WS_DOMOBOX_MOBILE + WS_GET_VISIOPHONE_CONFIGURATION
                + "?session_key=" + Session.getInstance().getSessionKey() + param("visio_key", visioKey), null, timeout);
        if (inputStream == null) {
            throw new IOException(WS_GET_VISIOPHONE_CONFIGURATION + ": no reply");
        }
        // Read here rather than by NetworkManager.convertStreamToString, whose charset name "UTF_8"
        // only Android's lenient charset look-up knows
        try (Scanner scanner = new Scanner(inputStream, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    private static String errorCode(String document) throws Exception {
        ServerResponseParser parser = new ServerResponseParser();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(document.getBytes("UTF-8")), parser);
        return parser.getErrorCode();
    }
}
