package net.business.coreservices.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP reply of the box's CoreServices (CheckVersion, GetVersion), read with Simple-XML:
 * <pre>
 * &lt;SOAP-ENV:Envelope xmlns:SOAP-ENV="http://schemas.xmlsoap.org/soap/envelope/"&gt;&lt;SOAP-ENV:Body&gt;
 *   &lt;ns2:CheckVersionResponse xmlns:ns2="http://CoreServices.ws.homebox.example/"&gt;&lt;return&gt;0&lt;/return&gt;&lt;/ns2:CheckVersionResponse&gt;
 * &lt;/SOAP-ENV:Body&gt;&lt;/SOAP-ENV:Envelope&gt;
 * </pre>
 * (GetVersionResponse likewise), or on an error, with HTTP 500, a Body holding
 * &lt;SOAP-ENV:Fault&gt;&lt;faultcode/&gt;&lt;faultstring/&gt;&lt;detail&gt;&lt;errorCode&gt;CODE&lt;/errorCode&gt;&lt;/detail&gt;&lt;/SOAP-ENV:Fault&gt;.
 */
@Root(name = "Envelope", strict = false)
public class CoreServicesSOAPResponseEnvelope {

    @Element(name = "Body", required = false)
    private Body body;

    @Root(strict = false)
    static class Body {
        @Element(name = "CheckVersionResponse", required = false)
        private Response checkVersionResponse;

        @Element(name = "GetVersionResponse", required = false)
        private Response getVersionResponse;

        @Element(name = "Fault", required = false)
        private Fault fault;
    }

    @Root(strict = false)
    static class Response {
        @Element(name = "return", required = false)
        private String value;
    }

    @Root(strict = false)
    static class Fault {
        @Element(name = "detail", required = false)
        private Detail detail;
    }

    @Root(strict = false)
    static class Detail {
        @Element(name = "errorCode", required = false)
        private String errorCode;
    }

    /**
     * The error code of a fault reply, e.g. INCOMPATIBLE_APPLICATION; null otherwise.
     */
    public String getErrorCode() {
        return body == null || body.fault == null || body.fault.detail == null ? null : body.fault.detail.errorCode;
    }

    /**
     * CheckVersion's answer: "0" when the application and the box fit, "-1" when the application is
     * too old, "1" when the box is.
     */
    public String getCheckVersionValue() {
        return body == null || body.checkVersionResponse == null ? null : body.checkVersionResponse.value;
    }

    /**
     * GetVersion's answer: the box version.
     */
    public String getVersionValue() {
        return body == null || body.getVersionResponse == null ? null : body.getVersionResponse.value;
    }
}
