package com.belritix.smartlib.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belritix.smartlib.model.Site;
import com.belritix.smartlib.model.User;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteParsersTest {

    private static void parse(String xml, ServerResponseParser parser) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    @Test
    public void sitesAndUsersAreReadFromTheBoxReplies() throws Exception {
        GetSitesParser sites = new GetSitesParser();
        parse("<sites><site><site_key>SITE_1</site_key><label>Maison</label><picture_key>PIC_1</picture_key></site>"
                + "<site><site_key>SITE_2</site_key><label>Chalet</label><picture_key></picture_key></site></sites>", sites);
        ArrayList<Site> s = sites.getSites();
        assertEquals(2, s.size());
        assertEquals("SITE_1", s.get(0).getSite_key());
        assertEquals("Maison", s.get(0).getLabel());
        assertEquals("PIC_1", s.get(0).getPicture_key());
        assertEquals("Chalet", s.get(1).getLabel());
        assertNull(sites.getErrorCode());

        GetUsersParser users = new GetUsersParser();
        parse("<users><user><user_key>USER_1</user_key><nickname>Alice</nickname><picture_key>P</picture_key></user></users>", users);
        ArrayList<User> u = users.getUsers();
        assertEquals(1, u.size());
        assertEquals("USER_1", u.get(0).getUser_key());
        assertEquals("Alice", u.get(0).getNickname());
    }

    @Test
    public void anErrorCodeInTheReplyIsReported() throws Exception {
        GetUsersParser users = new GetUsersParser();
        parse("<response><errorCode>INVALID_SESSION</errorCode></response>", users);
        assertEquals(ServerResponseParser.INVALID_SESSION, users.getErrorCode());
        assertEquals(0, users.getUsers().size());
    }
}
