package data.device.request;

import net.request.BaseRequest;

/**
 * The connection protocol of a device (its conn_clsid, e.g. CLSID-CONN-P-BUS-UNIVERSAL):
 * GET DomoBox/Mobile/GetProtocol?session_key=K&amp;device_key=D, answered with
 * &lt;return&gt;CLSID-CONN-…&lt;/return&gt;. The result is null when the box gives none.
 */
public class GetProtocolRequest extends BaseRequest<String> {

    private static final String WS_GET_PROTOCOL = "GetProtocol";

    private final String deviceKey;

    public GetProtocolRequest(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    protected String process(int timeout) throws Exception {
        return getWithSession(WS_DOMOBOX_MOBILE, WS_GET_PROTOCOL, param("device_key", deviceKey),
                new ReturnParser(), new ReturnParser(), timeout).getValue();
    }
}
