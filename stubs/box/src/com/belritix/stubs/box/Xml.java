package com.belritix.stubs.box;

/**
 * Stand-in (not the real box): writes the box stand-in's XML replies, unindented (the app's
 * parsers read the text since the last opening tag, so no whitespace may sit between tags) and
 * wrapped in a SOAP envelope whose prefixes are all declared.
 */
final class Xml {

    private final StringBuilder out = new StringBuilder();
    private final String response;

    /**
     * Starts {@code <S:Envelope><S:Body><ns2:{op}Response xmlns:ns2="http://{ns}/">}, with the
     * namespace the app gives a service in its own SOAP requests (NetworkManager).
     */
    Xml(String service, String op) {
        response = "ns2:" + op + "Response";
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>")
                .append('<').append(response).append(" xmlns:ns2=\"http://").append(namespace(service)).append("/\">");
    }

    private static String namespace(String service) {
        switch (service) {
            case "Action": return "Actions.ws.homebox.example";
            case "History": return "Histo.ws.homeboxpro.example";
            case "Mobile": return "Mobile.ws.homeboxpro.example";
            default: return service + ".ws.homebox.example";
        }
    }

    Xml open(String tag) {
        out.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        out.append("</").append(tag).append('>');
        return this;
    }

    /** An element with text; null is written as an empty element. */
    Xml el(String tag, Object text) {
        open(tag);
        if (text != null) escape(String.valueOf(text));
        return close(tag);
    }

    private void escape(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
    }

    String end() {
        return out.append("</").append(response).append("></S:Body></S:Envelope>").toString();
    }

    /** A SOAP fault carrying the box's error code, answered with HTTP 500. */
    static String fault(String errorCode) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault>"
                + "<faultcode>S:Server</faultcode><faultstring>" + errorCode + "</faultstring>"
                + "<detail><errorCode>" + errorCode + "</errorCode></detail></S:Fault></S:Body></S:Envelope>";
    }
}
