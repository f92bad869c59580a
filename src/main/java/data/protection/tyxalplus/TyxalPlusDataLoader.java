package data.protection.tyxalplus;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

import net.request.BaseRequest;

/**
 * Loads the Tyxal+ alarm history and faults page by page into TyxalPlusData, per panel, access
 * code and category. A list is completed when the box gives fewer entries than asked for.
 *
 * GET DomoBox/rest/Mobile/GetAlarmHistoryList (and GetAlarmFaultList)
 * ?session_key=K&amp;device_key=D&amp;access_code=C&amp;category=CAT&amp;offset=N&amp;count=M, answered with
 * {"history":[{"label","timestamp","originatorId","originatorName","originatorType","zones":[…]}]}
 * (and {"fault":[{"label","productId","productName","productType","zone"}]}).
 */
public class TyxalPlusDataLoader {

    private static TyxalPlusDataLoader instance;

    private final Set<String> completed = new HashSet<>();
    private final Set<String> loading = new HashSet<>();
    private final Map<String, BaseRequest<?>> pending = new HashMap<>();

    public static synchronized TyxalPlusDataLoader getInstance() {
        if (instance == null) {
            instance = new TyxalPlusDataLoader();
        }
        return instance;
    }

    /**
     * Forgets what was loaded; a page still on its way is dropped.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.completed.clear();
            instance.loading.clear();
        }
    }

    public static synchronized void reset() {
        instance = null;
    }

    public boolean isAlarmHistoryListCompleted(String deviceKey, String accessCode, XxdAlarmHistoryCategoryEnum category) {
        return completed.contains("H" + TyxalPlusData.key(deviceKey, accessCode, category));
    }

    /**
     * @return whether the entry at offset is loaded
     */
    public boolean isAlarmHistoryListLoaded(String deviceKey, String accessCode, XxdAlarmHistoryCategoryEnum category, int offset) {
        return TyxalPlusData.getInstance().getAlarmHistoryList(deviceKey, accessCode, category).size() > offset;
    }

    /**
     * Loads the count entries that follow those loaded; TyxalPlusData tells its observers when
     * they are there.
     */
    public void loadNextAlarmHistoryList(String deviceKey, String accessCode, XxdAlarmHistoryCategoryEnum category, int count) {
        final String key = TyxalPlusData.key(deviceKey, accessCode, category);
        int offset = TyxalPlusData.getInstance().getAlarmHistoryList(deviceKey, accessCode, category).size();
        load(new HistoryPageRequest(deviceKey, accessCode, category, offset, count), "H" + key, count, new PageSink<XxdAlarmHistoryDescriptor>() {
            @Override
            public void add(List<XxdAlarmHistoryDescriptor> page) {
                TyxalPlusData.getInstance().addAlarmHistory(key, page);
            }
        });
    }

    /**
     * Forgets the entries loaded, so the list is loaded again from its start.
     */
    public void unloadAlarmHistoryList(String deviceKey, String accessCode, XxdAlarmHistoryCategoryEnum category) {
        String key = TyxalPlusData.key(deviceKey, accessCode, category);
        TyxalPlusData.getInstance().removeAlarmHistory(key);
        completed.remove("H" + key);
        loading.remove("H" + key);
    }

    public boolean isAlarmFaultListCompleted(String deviceKey, String accessCode, XxdAlarmFaultCategoryEnum category) {
        return completed.contains("F" + TyxalPlusData.key(deviceKey, accessCode, category));
    }

    /**
     * @return whether the fault at offset is loaded
     */
    public boolean isAlarmFaultListLoaded(String deviceKey, String accessCode, XxdAlarmFaultCategoryEnum category, int offset) {
        return TyxalPlusData.getInstance().getAlarmFaultList(deviceKey, accessCode, category).size() > offset;
    }

    /**
     * Loads the count faults that follow those loaded; TyxalPlusData tells its observers when
     * they are there.
     */
    public void loadNextAlarmFaultList(String deviceKey, String accessCode, XxdAlarmFaultCategoryEnum category, int count) {
        final String key = TyxalPlusData.key(deviceKey, accessCode, category);
        int offset = TyxalPlusData.getInstance().getAlarmFaultList(deviceKey, accessCode, category).size();
        load(new FaultPageRequest(deviceKey, accessCode, category, offset, count), "F" + key, count, new PageSink<XxdAlarmFaultDescriptor>() {
            @Override
            public void add(List<XxdAlarmFaultDescriptor> page) {
                TyxalPlusData.getInstance().addAlarmFaults(key, page);
            }
        });
    }

    private interface PageSink<E> {
        void add(List<E> page);
    }

    /**
     * Sends request in the background unless a page of the same list is on its way; on the UI
     * thread, adds the page, marks the list completed when the page is short, and tells
     * TyxalPlusData's observers (also when the request failed, so they stop waiting).
     */
    private <E> void load(final BaseRequest<List<E>> request, final String listKey, final int count, final PageSink<E> sink) {
        if (!loading.add(listKey)) {
            return;
        }
        pending.put(listKey, request);
        new AsyncTask<Void, Void, List<E>>() {
            @Override
            protected List<E> doInBackground(Void... voids) {
                request.execute();
                return request.getResults();
            }

            @Override
            protected void onPostExecute(List<E> page) {
                // Dropped when the list was cleared or unloaded meanwhile
                if (instance != TyxalPlusDataLoader.this || pending.get(listKey) != request || !loading.remove(listKey)) {
                    return;
                }
                pending.remove(listKey);
                if (page != null) {
                    sink.add(page);
                    if (page.size() < count) {
                        completed.add(listKey);
                    }
                }
                TyxalPlusData.getInstance().notifyDataChanged(TyxalPlusData.DATA_CHANGED);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class HistoryPageRequest extends BaseRequest<List<XxdAlarmHistoryDescriptor>> {

        private static final String WS_GET_ALARM_HISTORY_LIST = "GetAlarmHistoryList";

        private static class Reply extends JsonReply {
            List<XxdAlarmHistoryDescriptor> history;
        }

        private final String query;

        HistoryPageRequest(String deviceKey, String accessCode, XxdAlarmHistoryCategoryEnum category, int offset, int count) {
            query = param("device_key", deviceKey) + param("access_code", accessCode) + param("category", category)
                    + param("offset", offset) + param("count", count);
        }

        @Override
        protected List<XxdAlarmHistoryDescriptor> process(int timeout) throws Exception {
            Reply reply = getJsonWithSession(WS_GET_ALARM_HISTORY_LIST, query, Reply.class, timeout);
            return reply == null ? null : reply.history != null ? reply.history : new ArrayList<XxdAlarmHistoryDescriptor>();
        }
    }

    private static class FaultPageRequest extends BaseRequest<List<XxdAlarmFaultDescriptor>> {

        private static final String WS_GET_ALARM_FAULT_LIST = "GetAlarmFaultList";

        private static class Reply extends JsonReply {
            List<XxdAlarmFaultDescriptor> fault;
        }

        private final String query;

        FaultPageRequest(String deviceKey, String accessCode, XxdAlarmFaultCategoryEnum category, int offset, int count) {
            query = param("device_key", deviceKey) + param("access_code", accessCode) + param("category", category)
                    + param("offset", offset) + param("count", count);
        }

        @Override
        protected List<XxdAlarmFaultDescriptor> process(int timeout) throws Exception {
            Reply reply = getJsonWithSession(WS_GET_ALARM_FAULT_LIST, query, Reply.class, timeout);
            return reply == null ? null : reply.fault != null ? reply.fault : new ArrayList<XxdAlarmFaultDescriptor>();
        }
    }
}
