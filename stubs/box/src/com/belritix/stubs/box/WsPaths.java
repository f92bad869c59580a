package com.belritix.stubs.box;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in (not the real box): reads the app's web-service paths (the ws_* strings of
 * src/main/res/values/ws.xml), so that the box stand-in's routes are the app's own.
 */
final class WsPaths {

    private final Map<String, String> paths = new LinkedHashMap<>();

    WsPaths(Path wsXml) throws IOException {
        try (InputStream in = Files.newInputStream(wsXml)) {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element e = (Element) strings.item(i);
                paths.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read " + wsXml, e);
        }
    }

    /** The string named {@code name}; a missing one is an error, since the app uses every one. */
    String get(String name) {
        String v = paths.get(name);
        if (v == null) throw new IllegalStateException("ws.xml has no " + name);
        return v;
    }
}
