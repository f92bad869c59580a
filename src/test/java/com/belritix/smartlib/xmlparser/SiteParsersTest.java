/*
 * Feeds an XML reply held in a string straight to one of the app's SAX parsers, with no server
 * involved, and checks what the parser collected.
 */
package com.belritix.smartlib.xmlparser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteParsersTest {

    /**
     * The text is encoded as UTF-8 bytes so the parser reads it as a stream, as it reads a network
     * body.
     */
    private static void parse(String xml, ServerResponseParser parser) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    @Test
    public void anErrorCodeInTheReplyIsReported() throws Exception {
        GetUsersParser users = new GetUsersParser();
        // A reply holding only an error: the parser reports the code and leaves its user list
        // empty rather than null.
        parse("<response><errorCode>INVALID_SESSION</errorCode></response>", users);
        assertEquals(ServerResponseParser.INVALID_SESSION, users.getErrorCode());
        assertEquals(0, users.getUsers().size());
    }
}
