package data.visio.request;

import java.util.ArrayList;

import model.camera.Visiophone;

import net.request.BaseRequest;

/**
 * The visiophones of the site: GET DomoBox/rest/Mobile/GetVisiophoneList?session_key=K, answered
 * with {"visiophone":[{"visioKey":"…","modelClsid":"CLSID-VISIO-MODL-…","type":"P2P"|"PROXY"}]}.
 * The result is that list, null when the site has none.
 */
public class WSVisiophoneListRequest extends BaseRequest<ArrayList<Visiophone>> {

    private static final String WS_GET_VISIOPHONE_LIST = "GetVisiophoneList";

    private static class Reply extends JsonReply {
        ArrayList<Visiophone> visiophone;
    }

    @Override
    protected ArrayList<Visiophone> process(int timeout) throws Exception {
        Reply reply = getJsonWithSession(WS_GET_VISIOPHONE_LIST, "", Reply.class, timeout);
        return reply == null || reply.visiophone == null || reply.visiophone.isEmpty() ? null : reply.visiophone;
    }
}
