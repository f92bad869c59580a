package net.business.coreservices.request;

import android.text.TextUtils;

import com.belritix.smartlib.xmlparser.ExecuteActionParser;
import com.belritix.smartlib.xmlparser.ServerResponseParser;

import data.Session;

import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

/**
 * Sends one action (target, property, action, optional arguments and password) to the box, as the
 * GET ws_execute_action; when the session key has expired, the action goes through its
 * ws_login_execute_action twin, which also gives the new session key.
 *
 * In demo mode the action goes to the demo handler instead.
 */
public class ExecuteOneActionRequest extends BaseRequest<RequestResponse> {

    // res/values/ws.xml: ws_execute_action, ws_login_execute_action
    private static final String WS_EXECUTE_ACTION = "ExecuteAction";
    private static final String WS_LOGIN_EXECUTE_ACTION = "LoginExecuteAction";

    public static class ExecuteOneActionArgs extends RequestArgs {

        public String target_key;
        public String prop_clsid;
        public String action_clsid;
        public String descriptor;

        private int prop_numr;
        private String password;

        /**
         * @param prop_clsid null for a scenario
         */
        public ExecuteOneActionArgs(String target_key, String prop_clsid, String action_clsid) {
            this(target_key, prop_clsid, action_clsid, 0, null);
        }

        /**
         * @param prop_numr  the property number, or a repetition count
         * @param descriptor the action arguments, "<Args><Arg><name>..</name><value>..</value></Arg></Args>"
         */
        public ExecuteOneActionArgs(String target_key, String prop_clsid, String action_clsid, int prop_numr, String descriptor) {
            this.target_key = target_key;
            this.prop_clsid = prop_clsid;
            this.action_clsid = action_clsid;
            this.prop_numr = prop_numr;
            this.descriptor = descriptor;
        }

        /**
         * An action sent with the password the box asked for.
         */
        public ExecuteOneActionArgs(String target_key, String prop_clsid, String action_clsid, String descriptor, String password) {
            this(target_key, prop_clsid, action_clsid, 0, descriptor);
            this.password = password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    private final ExecuteOneActionArgs args;

    private ExecuteOneActionRequest(ExecuteOneActionArgs args) {
        this.args = args;
    }

    public static void executeAsync(ExecuteOneActionArgs args) {
        executeAsync(args, null);
    }

    /**
     * Sends the action in the background; callback, if any, gets the response on the UI thread.
     * A refusal for want of a password goes to the demo handler (which asks for the password and
     * sends the action again) when there is no callback to deal with it.
     */
    public static void executeAsync(final ExecuteOneActionArgs args, final Callback callback) {
        if (Session.getInstance().isDemo()) {
            RequestResponse response = processDemoActionData(args);
            if (callback != null) {
                callback.onResponse(args, response != null ? response : new RequestResponse(false, null));
            }
            return;
        }

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ExecuteOneActionRequest request = new ExecuteOneActionRequest(args);
                request.execute();
                final RequestResponse response = request.getResults() != null ? request.getResults() : new RequestResponse(false, null);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(args, response);
                        } else if (!response.isSuccessful && response.isAuthorizationByPass()) {
                            processDemoActionData(args);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected RequestResponse process(int timeout) throws Exception {
        Session session = Session.getInstance();

        String query = param("target_key", args.target_key)
                + param("prop_clsid", args.prop_clsid)
                + param("action_clsid", args.action_clsid)
                + param("prop_numr", args.prop_numr)
                + param("descriptor", args.descriptor);

        ExecuteActionParser parser = get(getPrefixUrl() + WS_DOMOBOX_MOBILE + WS_EXECUTE_ACTION
                + "?session_key=" + session.getSessionKey() + query + param("password", args.password), new ExecuteActionParser(), timeout);

        if (ServerResponseParser.INVALID_SESSION.equalsIgnoreCase(parser.getErrorCode())) {
            // The twin logs in with the user's password and carries out the action
            parser = get(getPrefixUrl() + WS_DOMOBOX_MOBILE + WS_LOGIN_EXECUTE_ACTION
                    + "?site_key=" + session.getSiteKey() + "&user_key=" + session.getUserKey()
                    + (TextUtils.isEmpty(session.getPassword()) ? "" : param("password", session.getPassword()))
                    + query, new ExecuteActionParser(), timeout);
            if (!TextUtils.isEmpty(parser.getToken())) {
                session.setSessionKey(parser.getToken());
            }
        }

        return new RequestResponse(Boolean.TRUE.equals(parser.getSuccess()), parser.getErrorCode());
    }
}
