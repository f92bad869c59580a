package data.visio.request;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a visiophone configuration (as GetConfigurationRequest gives it) for the key of the sound
 * the visiophone rings with: the text of its first &lt;sound_key&gt; element.
 */
public class VisioParametersParser {

    private static final String SOUND_KEY = "sound_key";

    /**
     * @return the ring sound key, null when the configuration names none
     */
    public String parse(Reader reader) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && SOUND_KEY.equalsIgnoreCase(parser.getName())) {
                String soundKey = parser.nextText().trim();
                return TextUtils.isEmpty(soundKey) ? null : soundKey;
            }
        }
        return null;
    }
}
