/*
 * Keeps one shared loader that fetches a consumption meter's energy kinds, totals and chart values
 * in background AsyncTasks, and caches them in string-keyed maps on the UI thread. Each public
 * load method builds a request, an in-flight key and a Sink. load() drops the call when that key
 * is already in flight, runs the request on the thread pool, and in onPostExecute stores the
 * result through the sink and notifies RtData's observers. The is…Loaded and get… methods read the
 * same maps with the same keys, so callers load first and read after DATA_CHANGED. clear() and
 * reset() make replies still in flight be ignored.
 */
package data.consumption.rt;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;
import model.state.ValueDescriptor;

import net.request.BaseRequest;

/**
 * Loads a consumption meter's data from the box, in the background, and keeps it: the kinds of
 * energy it measures (into RtData), its totals, and the values of its histogram and pie charts.
 * When something arrives, RtData's observers are told with RtData.DATA_CHANGED.
 *
 * The services, under DomoBox/rest/Mobile/, all take session_key and device_key:
 * <ul>
 * <li>GetRtDataTypes: {"data_type":["ELEC","GAS",…]}</li>
 * <li>GetRtTotalValue, with data_type[&amp;category]:
 * {"total":{"value":N,"value_reset":N,"date_reset":{"year":Y,"month":"JANUARY","dayInMonth":D}}}</li>
 * <li>ResetRtTotalValue, with data_type[&amp;category]: resets the user's counter; {"code":null}</li>
 * <li>GetRtHistogramValues and GetRtPieChartValues, with data_type, chart_type, chart_label,
 * [category,] and date={"year":Y,"month":"MAY","dayInMonth":D}:
 * {"value":[{"index":0,"value":"1.5","unit":"kWh","label":"…"},…]}</li>
 * </ul>
 */
public class RtDataLoader {

    /**
     * Serializes LdDateDescriptor both into cache keys and into the date query parameter, so a
     * date gives the same JSON text in both places.
     */
    private static final Gson GSON = new Gson();

    /**
     * onPostExecute compares this with the task's own loader, so replies that arrive after reset()
     * are dropped.
     */
    private static RtDataLoader instance;

    /**
     * Set false when a load starts and true only when a data-type list is stored, so it stays
     * false after a failed request.
     */
    private boolean dataNChartTypeLoaded;
    /**
     * Keyed by key(deviceKey, energy, category); both loadTotalValue and resetTotalValue write
     * here.
     */
    private final Map<String, TotalValueDescriptor> totalValues = new HashMap<>();
    /**
     * The cache key leaves out the date, so values loaded for a new date replace the previous
     * date's entry.
     */
    private final Map<String, List<ValueDescriptor>> histogramValues = new HashMap<>();
    /**
     * The pie key includes the date, so each date keeps its own entry.
     */
    private final Map<String, List<ValueDescriptor>> pieChartValues = new HashMap<>();
    /**
     * In-flight keys can differ from cache keys (the "T" and "R" prefixes, the histogram's date),
     * so a key's absence here does not mean its value is absent from the maps.
     */
    private final Set<String> loading = new HashSet<>();

    public static synchronized RtDataLoader getInstance() {
        if (instance == null) {
            instance = new RtDataLoader();
        }
        return instance;
    }

    /**
     * Forgets what was loaded; a reply still on its way is dropped.
     */
    public static synchronized void clear() {
        // The instance is kept, but emptying loading makes loading.remove fail in onPostExecute
        // for earlier requests, which drops their replies.
        if (instance != null) {
            instance.dataNChartTypeLoaded = false;
            instance.totalValues.clear();
            instance.histogramValues.clear();
            instance.pieChartValues.clear();
            instance.loading.clear();
        }
    }

    public static synchronized void reset() {
        // The next getInstance() builds a loader with empty maps; tasks of the old one fail the
        // instance check.
        instance = null;
    }

    /**
     * Joins each part with a trailing '|'; a null part appends "null". For example, key("T",
     * "abc") gives "T|abc|", and a null category adds "null|".
     */
    private static String key(Object... parts) {
        StringBuilder key = new StringBuilder();
        for (Object part : parts) {
            // Dates go through Gson, so the key depends on the date's fields rather than on its
            // toString.
            key.append(part instanceof LdDateDescriptor ? GSON.toJson(part) : part).append('|');
        }
        return key.toString();
    }

    /**
     * Loads the kinds of energy the meter measures into RtData.
     */
    public void loadDataNChartType(String deviceKey) {
        // Cleared even when a request with the same key is already in flight; that call is then
        // dropped, and the flag waits for the earlier reply.
        dataNChartTypeLoaded = false;
        load(new DataTypesRequest(deviceKey), key("T", deviceKey), new Sink<List<RtDataTypeEnum>>() {
            @Override
            public void put(List<RtDataTypeEnum> dataTypes) {
                RtData.getInstance().setDataTypeList(dataTypes);
                dataNChartTypeLoaded = true;
            }
        });
    }

    public boolean isDataNChartTypeLoaded() {
        return dataNChartTypeLoaded;
    }

    public boolean isTotalValueLoaded(String deviceKey, RtDataTypeEnum energy, CategoryValueTypeEnum category) {
        // True only once a reply has been stored; a failed request leaves it false.
        return totalValues.containsKey(key(deviceKey, energy, category));
    }

    public void loadTotalValue(String deviceKey, RtDataTypeEnum energy, CategoryValueTypeEnum category) {
        final String key = key(deviceKey, energy, category);
        load(new TotalValueRequest(TotalValueRequest.WS_GET_RT_TOTAL_VALUE, deviceKey, energy, category), key, new Sink<TotalValueDescriptor>() {
            @Override
            public void put(TotalValueDescriptor total) {
                totalValues.put(key, total);
            }
        });
    }

    /**
     * @return the meter's totals, null until they are loaded
     */
    public TotalValueDescriptor getTotalValue(String deviceKey, RtDataTypeEnum energy, CategoryValueTypeEnum category) {
        return totalValues.get(key(deviceKey, energy, category));
    }

    /**
     * Resets the user's counter of the meter on the box, and loads the totals again.
     */
    public void resetTotalValue(String deviceKey, RtDataTypeEnum energy, CategoryValueTypeEnum category) {
        final String key = key(deviceKey, energy, category);
        // Removed first, so getTotalValue returns null and isTotalValueLoaded returns false until
        // the reset's reply lands.
        totalValues.remove(key);
        // The "R" prefix lets a reset run while a plain load of the same totals is in flight; both
        // write the same cache key, and the later reply wins.
        load(new TotalValueRequest(TotalValueRequest.WS_RESET_RT_TOTAL_VALUE, deviceKey, energy, category), key("R", deviceKey, energy, category), new Sink<TotalValueDescriptor>() {
            @Override
            public void put(TotalValueDescriptor total) {
                totalValues.put(key, total);
            }
        });
    }

    public boolean isHistogramValueLoaded(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartLabel, RtDataTypeEnum energy, CategoryValueTypeEnum category) {
        return histogramValues.containsKey(key(deviceKey, chartType, chartLabel, energy, category));
    }

    public void loadHistogramValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartLabel, RtDataTypeEnum energy, CategoryValueTypeEnum category, LdDateDescriptor date) {
        final String key = key(deviceKey, chartType, chartLabel, energy, category);
        // The in-flight key includes the date, so two dates can load at once; whichever reply
        // comes last fills the dateless cache entry.
        load(new ChartValuesRequest(ChartValuesRequest.WS_GET_RT_HISTOGRAM_VALUES, deviceKey, chartType, chartLabel, energy, category, date), key(deviceKey, chartType, chartLabel, energy, category, date), new Sink<List<ValueDescriptor>>() {
            @Override
            public void put(List<ValueDescriptor> values) {
                histogramValues.put(key, values);
            }
        });
    }

    /**
     * @return the histogram's values, null until they are loaded
     */
    public List<ValueDescriptor> getHistogramValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartLabel, RtDataTypeEnum energy, CategoryValueTypeEnum category) {
        return histogramValues.get(key(deviceKey, chartType, chartLabel, energy, category));
    }

    public boolean isPieChartValueLoaded(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartLabel, RtDataTypeEnum energy, LdDateDescriptor date) {
        return pieChartValues.containsKey(key(deviceKey, chartType, chartLabel, energy, date));
    }

    public void loadPieChartValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartLabel, RtDataTypeEnum energy, LdDateDescriptor date) {
        final String key = key(deviceKey, chartType, chartLabel, energy, date);
        load(new ChartValuesRequest(ChartValuesRequest.WS_GET_RT_PIE_CHART_VALUES, deviceKey, chartType, chartLabel, energy, null, date), key, new Sink<List<ValueDescriptor>>() {
            @Override
            public void put(List<ValueDescriptor> values) {
                pieChartValues.put(key, values);
            }
        });
    }

    /**
     * @return the pie's values, null until they are loaded
     */
    public List<ValueDescriptor> getPieChartValue(String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartLabel, RtDataTypeEnum energy, LdDateDescriptor date) {
        return pieChartValues.get(key(deviceKey, chartType, chartLabel, energy, date));
    }

    private interface Sink<T> {
        void put(T result);
    }

    /**
     * Sends request in the background unless the same one is on its way; on the UI thread, keeps
     * its result and tells RtData's observers.
     */
    private <T> void load(final BaseRequest<T> request, final String key, final Sink<T> sink) {
        // Set.add returns false for a key already present, so a duplicate call returns without
        // sending anything or calling back.
        if (!loading.add(key)) {
            return;
        }
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) {
                // Runs on a pool thread; a null result from getResults() is treated as a failure
                // in onPostExecute.
                request.execute();
                return request.getResults();
            }

            @Override
            protected void onPostExecute(T result) {
                // Dropped when the loader was cleared meanwhile
                if (instance != RtDataLoader.this || !loading.remove(key) || result == null) {
                    return;
                }
                // Reaching this line needs the same loader, the key still in flight and a non-null
                // result. A null result has already removed the key, so the same load can be
                // retried.
                sink.put(result);
                // Notified after storing, so observers read the new value.
                RtData.getInstance().notifyDataChanged(RtData.DATA_CHANGED);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class DataTypesRequest extends BaseRequest<List<RtDataTypeEnum>> {

        private static final String WS_GET_RT_DATA_TYPES = "GetRtDataTypes";

        private static class Reply extends JsonReply {
            List<RtDataTypeEnum> data_type;
        }

        private final String deviceKey;

        DataTypesRequest(String deviceKey) {
            this.deviceKey = deviceKey;
        }

        @Override
        protected List<RtDataTypeEnum> process(int timeout) throws Exception {
            Reply reply = getJsonWithSession(WS_GET_RT_DATA_TYPES, param("device_key", deviceKey), Reply.class, timeout);
            // A null reply makes the task drop the result, and isDataNChartTypeLoaded stays false.
            if (reply == null) {
                return null;
            }
            // A kind the application does not know comes as null
            List<RtDataTypeEnum> dataTypes = new ArrayList<>();
            // A missing array gives an empty list, which is stored and still marks the data types
            // as loaded.
            if (reply.data_type != null) {
                for (RtDataTypeEnum dataType : reply.data_type) {
                    if (dataType != null) {
                        dataTypes.add(dataType);
                    }
                }
            }
            return dataTypes;
        }
    }

    /**
     * GetRtTotalValue, or ResetRtTotalValue followed by GetRtTotalValue.
     */
    private static class TotalValueRequest extends BaseRequest<TotalValueDescriptor> {

        static final String WS_GET_RT_TOTAL_VALUE = "GetRtTotalValue";
        static final String WS_RESET_RT_TOTAL_VALUE = "ResetRtTotalValue";

        private static class Reply extends JsonReply {
            TotalValueDescriptor total;
        }

        private final String op;
        private final String query;

        TotalValueRequest(String op, String deviceKey, RtDataTypeEnum energy, CategoryValueTypeEnum category) {
            this.op = op;
            query = param("device_key", deviceKey) + param("data_type", energy) + param("category", category);
        }

        @Override
        protected TotalValueDescriptor process(int timeout) throws Exception {
            // The reset runs first; if its reply is null, the get is skipped, and the totals stay
            // removed until the next load.
            if (op.equals(WS_RESET_RT_TOTAL_VALUE) && getJsonWithSession(WS_RESET_RT_TOTAL_VALUE, query, JsonReply.class, timeout) == null) {
                return null;
            }
            // For a reset, this fetches the totals as they are after it, so the same Sink fills
            // the cache.
            Reply reply = getJsonWithSession(WS_GET_RT_TOTAL_VALUE, query, Reply.class, timeout);
            return reply == null ? null : reply.total;
        }
    }

    private static class ChartValuesRequest extends BaseRequest<List<ValueDescriptor>> {

        static final String WS_GET_RT_HISTOGRAM_VALUES = "GetRtHistogramValues";
        static final String WS_GET_RT_PIE_CHART_VALUES = "GetRtPieChartValues";

        private static class Reply extends JsonReply {
            List<ValueDescriptor> value;
        }

        private final String op;
        private final String query;

        ChartValuesRequest(String op, String deviceKey, ChartTypeEnum chartType, ChartTypeLabelEnum chartLabel, RtDataTypeEnum energy, CategoryValueTypeEnum category, LdDateDescriptor date) {
            this.op = op;
            // The date is serialized with the same GSON as the keys.
            query = param("device_key", deviceKey) + param("data_type", energy) + param("chart_type", chartType)
                    + param("chart_label", chartLabel) + param("category", category) + param("date", date == null ? null : GSON.toJson(date));
        }

        @Override
        protected List<ValueDescriptor> process(int timeout) throws Exception {
            Reply reply = getJsonWithSession(op, query, Reply.class, timeout);
            // A reply without a value array becomes an empty list, so the chart is cached as empty
            // rather than left unloaded.
            return reply == null ? null : reply.value != null ? reply.value : new ArrayList<ValueDescriptor>();
        }
    }
}
