/*
 * Asks a panel which access level a keypad code grants, running AccessLevelRequest through
 * AlarmCodeTask's background step. The parsed level goes to onResponse; onCancelled is called when
 * the task is cancelled or no level comes back. A refused code is still an answer: when the reply
 * carries a level such as DENIED, it arrives through onResponse, so callers must check the level
 * there rather than wait for onCancelled.
 */
package data.protection.tyxalplus.request;

import model.protection.tyxalplus.XxdAccessLevelEnum;

import net.request.BaseRequest;

/**
 * Checks a keypad code on a Tyxal+ alarm panel and gets the access level it grants:
 * GET DomoBox/rest/Mobile/GetAlarmAccessLevel?session_key=K&amp;device_key=D&amp;access_code=C,
 * answered with {"access_level":"MASTER"|"DENIED"|…}.
 */
public class GetAlarmeAccessLevelTask extends AlarmCodeTask<XxdAccessLevelEnum> {

    public interface OnGetAlarmeAccessLevelResponseListener {
        void onResponse(String deviceKey, String access_code, XxdAccessLevelEnum level);

        /**
         * The task was cancelled, or the panel gave no level.
         */
        void onCancelled(String deviceKey, String access_code);
    }

    /**
     * Null until set, and while null every outcome is dropped.
     */
    private OnGetAlarmeAccessLevelResponseListener listener;

    public GetAlarmeAccessLevelTask(String deviceKey, String accessCode) {
        super(deviceKey, accessCode);
    }

    public void setOnGetAlarmeAccessLevelResponseListener(OnGetAlarmeAccessLevelResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseRequest<XxdAccessLevelEnum> request() {
        return new AccessLevelRequest(deviceKey, accessCode);
    }

    @Override
    protected void onAnswer(XxdAccessLevelEnum level) {
        if (listener != null) {
            listener.onResponse(deviceKey, accessCode, level);
        }
    }

    @Override
    protected void onNoAnswer() {
        if (listener != null) {
            listener.onCancelled(deviceKey, accessCode);
        }
    }

    /**
     * Static, holding its own copy of the key and code rather than a reference to the task.
     */
    private static class AccessLevelRequest extends BaseRequest<XxdAccessLevelEnum> {

        private static final String WS_GET_ALARM_ACCESS_LEVEL = "GetAlarmAccessLevel";

        private static class Reply extends JsonReply {
            /**
             * Named after the reply's key; when the key is missing, this field stays null and the
             * task reports onCancelled.
             */
            XxdAccessLevelEnum access_level;
        }

        private final String deviceKey;
        private final String accessCode;

        AccessLevelRequest(String deviceKey, String accessCode) {
            this.deviceKey = deviceKey;
            this.accessCode = accessCode;
        }

        @Override
        protected XxdAccessLevelEnum process(int timeout) throws Exception {
            Reply reply = getJsonWithSession(WS_GET_ALARM_ACCESS_LEVEL, param("device_key", deviceKey) + param("access_code", accessCode), Reply.class, timeout);
            return reply == null ? null : reply.access_level;
        }
    }
}
