/*
 * Fetches a panel's fault counts for one device key and keypad code. AlarmCodeTask runs
 * StatisticsRequest off the main thread, then hands a non-null result to onResponse, and a null
 * result or a cancellation to onCancelled. Both listener calls pass back the key and code the task
 * was built with, so one listener can tell several tasks apart.
 */
package data.protection.tyxalplus.request;

import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;

import net.request.BaseRequest;

/**
 * How many faults of each kind a Tyxal+ alarm panel reports, and how many events wait for an
 * acknowledgement: GET DomoBox/rest/Mobile/GetAlarmFaultsStatistics?session_key=K&amp;device_key=D&amp;access_code=C,
 * answered with {"statistics":{"inhibitions":0,"openEntrance":0,"others":0,"selfProtection":0,"unacknowledgedEvents":0}}.
 */
public class GetAlarmFaultsStatisticsTask extends AlarmCodeTask<XxdAlarmFaultsStatisticsDescriptor> {

    public interface OnGetAlarmFaultsStatisticsResponseListener {
        void onResponse(String deviceKey, String access_code, XxdAlarmFaultsStatisticsDescriptor statistics);

        /**
         * The task was cancelled, or the panel gave no statistics.
         */
        void onCancelled(String deviceKey, String access_code);
    }

    /**
     * Null until set, and while null every outcome is dropped without notice. AsyncTask delivers
     * onPostExecute and onCancelled on the main thread after the background work ends, so setting
     * this before execute() avoids racing the result.
     */
    private OnGetAlarmFaultsStatisticsResponseListener listener;

    public GetAlarmFaultsStatisticsTask(String deviceKey, String accessCode) {
        super(deviceKey, accessCode);
    }

    public void setOnGetAlarmFaultsStatisticsResponseListener(OnGetAlarmFaultsStatisticsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseRequest<XxdAlarmFaultsStatisticsDescriptor> request() {
        return new StatisticsRequest(deviceKey, accessCode);
    }

    @Override
    protected void onAnswer(XxdAlarmFaultsStatisticsDescriptor statistics) {
        if (listener != null) {
            listener.onResponse(deviceKey, accessCode, statistics);
        }
    }

    @Override
    protected void onNoAnswer() {
        if (listener != null) {
            listener.onCancelled(deviceKey, accessCode);
        }
    }

    /**
     * Static, so the request keeps its own copy of the key and code and holds no reference to the
     * task.
     */
    private static class StatisticsRequest extends BaseRequest<XxdAlarmFaultsStatisticsDescriptor> {

        private static final String WS_GET_ALARM_FAULTS_STATISTICS = "GetAlarmFaultsStatistics";

        private static class Reply extends JsonReply {
            XxdAlarmFaultsStatisticsDescriptor statistics;
        }

        private final String deviceKey;
        private final String accessCode;

        StatisticsRequest(String deviceKey, String accessCode) {
            this.deviceKey = deviceKey;
            this.accessCode = accessCode;
        }

        @Override
        protected XxdAlarmFaultsStatisticsDescriptor process(int timeout) throws Exception {
            // A null reply gives null, and so does a reply whose statistics field stays null.
            // AlarmCodeTask.onPostExecute turns either case into onCancelled, not onResponse.
            Reply reply = getJsonWithSession(WS_GET_ALARM_FAULTS_STATISTICS, param("device_key", deviceKey) + param("access_code", accessCode), Reply.class, timeout);
            return reply == null ? null : reply.statistics;
        }
    }
}
