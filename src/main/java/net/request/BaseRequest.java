package net.request;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.xmlparser.ServerResponseParser;
import com.google.gson.Gson;

import data.Session;
import data.user.request.LoginRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;

import javax.xml.parsers.SAXParserFactory;

import net.business.action.request.ExecuteActionUserListRequest;
import net.business.action.request.ExecuteActionUserRequest;
import net.business.coreservices.request.ExecuteOneActionRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Base of the requests sent to the box. A request runs synchronously through {@link #execute()}
 * (callers run it off the UI thread, or through data.request.ExecuteWSTask) and then holds its
 * result, null when it failed.
 *
 * The box is reached at https://hostname:portWS/ as kept in {@link Session}, which the application
 * fills from the current site. The service paths are those of res/values/ws.xml.
 *
 * In demo mode there is no box: actions go to the {@link DemoActionDataHandler} the dashboard sets.
 */
public abstract class BaseRequest<T> {

    private static final Logger log = LoggerFactory.getLogger(BaseRequest.class);

    public interface Callback {
        void onResponse(RequestArgs args, RequestResponse response);
    }

    // Service paths, the same as res/values/ws.xml (ws_domobox_*, ws_*)
    protected static final String WS_DOMOBOX_MOBILE = "DomoBox/Mobile/";
    protected static final String WS_DOMOBOX_MOBILE_REST = "DomoBox/rest/Mobile/";
    protected static final String WS_LOGIN_LOGIN_INFOS = "LoginGetLoginInfos";

    protected static final int DEFAULT_TIMEOUT = 30000;

    protected static final Gson GSON = new Gson();

    /** Runs the asynchronous requests. */
    protected static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private static DemoActionDataHandler handler;

    private boolean finishOnException = true;
    private T results;

    /**
     * Set by the dashboard while it is shown (null when it stops): demo actions, and actions the box
     * refuses for want of a password, are passed to it.
     */
    public static void setHandler(DemoActionDataHandler demoActionDataHandler) {
        handler = demoActionDataHandler;
    }

    /**
     * By default a failure of the request is reported as an error. A request set to false is an
     * optional one (the caller goes on without its result), so its failure is only traced.
     */
    public void setFinishOnException(boolean finishOnException) {
        this.finishOnException = finishOnException;
    }

    public void execute() {
        execute(DEFAULT_TIMEOUT);
    }

    /**
     * Sends the request and keeps its result; any failure leaves the result null.
     *
     * @param timeout connect timeout in ms
     */
    public void execute(int timeout) {
        results = null;
        try {
            results = process(timeout);
        } catch (Exception e) {
            if (finishOnException) {
                log.error("{} failed", getClass().getSimpleName(), e);
            } else {
                log.debug("{} failed: {}", getClass().getSimpleName(), e.toString());
            }
        }
    }

    public T getResults() {
        return results;
    }

    /**
     * Sends the request and returns its result.
     */
    protected abstract T process(int timeout) throws Exception;

    /**
     * The box root of the current session, https://hostname:portWS/.
     */
    protected static String getPrefixUrl() {
        return "https://" + Session.getInstance().getHostname() + ":" + Session.getInstance().getPortWS() + "/";
    }

    /**
     * "&name=value" with the value URL-encoded, or "" for a null value.
     */
    protected static String param(String name, Object value) {
        return value == null ? "" : "&" + name + "=" + Uri.encode(value.toString());
    }

    /**
     * GETs url and reads the XML reply with parser.
     */
    protected static <P extends ServerResponseParser> P get(String url, P parser, int timeout) throws Exception {
        InputStream inputStream = NetworkManager.HttpsGetInputStream(url, null, timeout);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, parser);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return parser;
    }

    /**
     * POSTs content as a SOAP request to url (NetworkManager.HttpsPostInputStream) and reads the XML
     * reply with parser.
     */
    protected static <P extends ServerResponseParser> P post(String url, String content, P parser) throws Exception {
        InputStream inputStream = NetworkManager.HttpsPostInputStream(url, null, content);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, parser);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return parser;
    }

    /**
     * GETs service + op with the session key and the query (made of {@link #param} parts). When the
     * box no longer knows the session key, logs in again, keeps the new key in the session and sends
     * the request once more, read by retryParser.
     */
    protected static <P extends ServerResponseParser> P getWithSession(String service, String op, String query, P parser, P retryParser, int timeout) throws Exception {
        get(getPrefixUrl() + service + op + "?session_key=" + Session.getInstance().getSessionKey() + query, parser, timeout);
        if (!ServerResponseParser.INVALID_SESSION.equalsIgnoreCase(parser.getErrorCode()) || !renewSession(timeout)) {
            return parser;
        }
        return get(getPrefixUrl() + service + op + "?session_key=" + Session.getInstance().getSessionKey() + query, retryParser, timeout);
    }

    /**
     * Reply of the JSON services: code is an error code such as INVALID_SESSION, null on success.
     */
    protected static class JsonReply {
        protected String code;
    }

    /**
     * GETs ws_domobox_mobile_rest + op with the session key and the query (made of {@link #param}
     * parts), and reads the JSON reply into type with Gson. When the box no longer knows the session
     * key, logs in again and sends the request once more.
     *
     * @return the reply, null when it carries an error code
     */
    protected static <R extends JsonReply> R getJsonWithSession(String op, String query, Class<R> type, int timeout) throws Exception {
        R reply = getJson(op, query, type, timeout);
        if (reply != null && ServerResponseParser.INVALID_SESSION.equalsIgnoreCase(reply.code) && renewSession(timeout)) {
            reply = getJson(op, query, type, timeout);
        }
        return reply == null || reply.code != null ? null : reply;
    }

    private static <R extends JsonReply> R getJson(String op, String query, Class<R> type, int timeout) throws Exception {
        InputStream inputStream = NetworkManager.HttpsGetInputStream(getPrefixUrl() + WS_DOMOBOX_MOBILE_REST + op
                + "?session_key=" + Session.getInstance().getSessionKey() + query, null, timeout);
        if (inputStream == null) {
            throw new IOException(op + ": no reply");
        }
        try {
            return GSON.fromJson(new InputStreamReader(inputStream, "UTF-8"), type);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Logs in with the session's site, user and password and keeps the new session key.
     *
     * @return true when a new key was obtained
     */
    protected static boolean renewSession(int timeout) {
        Session session = Session.getInstance();
        LoginRequest loginRequest = new LoginRequest(getPrefixUrl(), session.getSiteKey(), session.getUserKey(), session.getPassword());
        loginRequest.execute(timeout);
        if (TextUtils.isEmpty(loginRequest.getResults())) {
            return false;
        }
        session.setSessionKey(loginRequest.getResults());
        return true;
    }

    /**
     * Passes args to the demo handler, if one is set.
     *
     * @return the handler's response, null when there is no handler
     */
    protected static RequestResponse processDemoActionData(RequestArgs args) {
        DemoActionDataHandler demoHandler = handler;
        if (demoHandler == null) {
            return null;
        }
        if (args instanceof ExecuteOneActionRequest.ExecuteOneActionArgs) {
            demoHandler.ProcessDemoActionData((ExecuteOneActionRequest.ExecuteOneActionArgs) args);
        } else if (args instanceof ExecuteActionUserListRequest.ExecuteActionUserListArgs) {
            demoHandler.ProcessDemoActionData((ExecuteActionUserListRequest.ExecuteActionUserListArgs) args);
        } else if (args instanceof ExecuteActionUserRequest.ExecuteActionUserArgs) {
            demoHandler.ProcessDemoActionData((ExecuteActionUserRequest.ExecuteActionUserArgs) args);
        } else {
            return demoHandler.processDemoData(args);
        }
        return new RequestResponse(true, null);
    }

    /**
     * Reads the text of the reply's &lt;return&gt; element (the last one), e.g.
     * &lt;return&gt;VALUE&lt;/return&gt;, along with the error code.
     */
    protected static class ReturnParser extends ServerResponseParser {

        private String value;

        public ReturnParser() {
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (localName.equalsIgnoreCase("return")) {
                value = buffer.toString();
            }
        }

        /**
         * The text of &lt;return&gt;, null when the reply has none or it is empty.
         */
        public String getValue() {
            return TextUtils.isEmpty(value) ? null : value;
        }
    }

    /**
     * Runs runnable on the UI thread.
     */
    protected static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
