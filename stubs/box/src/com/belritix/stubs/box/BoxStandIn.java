/*
 * Serves the app's box calls on two MiniHttpServer instances, HTTPS and plain HTTP, which share
 * one dispatcher, serve(). serve() looks the path up in a route table keyed by WsPaths service
 * path plus operation path, and merges any SOAP body children of a POST over the percent-decoded
 * query parameters. Session routes go through withSession, which answers INVALID_SESSION for an
 * unknown key; each login twin goes through withLogin, which logs in first and passes the new
 * session_key on. Each reply is written as XML through Xml or, for the rest routes, as JSON, from
 * the seed-loaded BoxState, and most handlers lock that state while reading or changing it. The
 * constructor loads the seed, reads ws.xml and builds the routes before either server exists,
 * stopping HTTPS if HTTP cannot bind; pictures the app has not sent come back as solid-colour PNGs
 * and sounds as sine-tone WAVs.
 */
package com.belritix.stubs.box;

import com.belritix.stubs.box.MiniHttpServer.Reply;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in (not the real box): a plain stand-in for the home-automation box, which cannot be had
 * here. It answers the calls the app makes (README.md's stand-in section, and the request layer's
 * calls that README.md lists) over HTTPS with a self-signed certificate, and the same calls over
 * plain HTTP (the app fetches the box uuid on http :8080). Its routes are built from the app's own
 * src/main/res/values/ws.xml; its data come from stubs/box/seed.json, and every reply is computed
 * from that state as commands change it.
 * {@link #main} starts it alone, with the update-server stand-in, on the ports the app uses.
 */
public final class BoxStandIn {

    /** The app's local HTTPS port for the box, the box's plain HTTP port and the update server's. */
    public static final int HTTPS_PORT = 8443, HTTP_PORT = 8080, UPDATE_PORT = 9443;

    private interface Route {
        Reply handle(Call c) throws Exception;
    }

    /** One request: its query or SOAP-body parameters, and its body as sent. */
    private static final class Call {
        final Map<String, String> params;
        final String body;

        Call(Map<String, String> params) {
            this(params, "");
        }

        Call(Map<String, String> params, String body) {
            this.params = params;
            this.body = body;
        }

        String get(String name) {
            return params.get(name);
        }
    }

    private final BoxState state;
    private final WsPaths ws;
    private final Map<String, Route> routes = new HashMap<>();
    private final MiniHttpServer https, http;
    private UpdateServerStandIn updateServer;

    private BoxStandIn(File root, int httpsPort, int httpPort) throws IOException {
        state = BoxState.load(new File(root, "stubs/box/seed.json").toPath());
        ws = new WsPaths(new File(root, "src/main/res/values/ws.xml").toPath());
        buildRoutes();
        https = new MiniHttpServer(httpsPort, Tls.context(root), this::serve);
        try {
            http = new MiniHttpServer(httpPort, null, this::serve);
        } catch (IOException e) {
            https.stop();
            throw e;
        }
    }

    /**
     * Starts the box on 127.0.0.1 (port 0 = any free port). {@code root} is the project folder,
     * which holds stubs/box/seed.json and src/main/res/values/ws.xml.
     */
    public static BoxStandIn start(File root, int httpsPort, int httpPort) throws IOException {
        BoxStandIn box = new BoxStandIn(root, httpsPort, httpPort);
        box.https.start();
        box.http.start();
        return box;
    }

    public int httpsPort() {
        return https.port();
    }

    public int httpPort() {
        return http.port();
    }

    public void stop() {
        https.stop();
        http.stop();
    }

    /** Makes the box announce its public address to the update server, and register push tokens there. */
    public void reportTo(UpdateServerStandIn server) {
        updateServer = server;
        Seed.BoxInfo b = state.seed.box;
        server.portmap(b.uuid, b.public_ip, httpsPort(), b.port_pc, b.port_socket);
    }

    /** Answers the app's discovery requests on UDP {@code port} (0 = any free port) with this box's identity. */
    public DiscoveryResponder answerDiscovery(int port) throws IOException {
        return DiscoveryResponder.start(state.seed.box, port);
    }

    /** Forgets every session, as a box restart does: the app must log in again. */
    public void dropSessions() {
        state.logoutAll();
    }

    /** Starts the box on 8443 (HTTPS) and 8080 (HTTP), and the update server on 9443. Args: [project folder]. */
    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
        UpdateServerStandIn update = UpdateServerStandIn.start(root, UPDATE_PORT);
        BoxStandIn box = start(root, HTTPS_PORT, HTTP_PORT);
        box.reportTo(update);
        box.answerDiscovery(DiscoveryResponder.PORT);
        System.out.println("Discovery answered on udp 127.0.0.1:" + DiscoveryResponder.PORT);
        System.out.println("Box stand-in on https://127.0.0.1:" + box.httpsPort() + "/ and http://127.0.0.1:"
                + box.httpPort() + "/, update-server stand-in on https://127.0.0.1:" + update.port() + "/LDWS");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private Reply serve(String method, String rawPath, String rawQuery, byte[] body) throws Exception {
        Route route = routes.get(rawPath.startsWith("/") ? rawPath.substring(1) : rawPath);
        if (route == null) return Reply.notFound();
        Map<String, String> params = query(rawQuery);
        String text = new String(body, StandardCharsets.UTF_8);
        if ("POST".equals(method)) params.putAll(soapBody(text));
        return route.handle(new Call(params, text));
    }

    /** The app sends raw query values: split on '&' and the first '=', decode only %XX (a '+' stays a '+'). */
    static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), percentDecode(pair.substring(eq + 1)));
        }
        return out;
    }

    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] x = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(x, 0, x.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static final Pattern CHILD = Pattern.compile("<(?:[\\w.-]+:)?(\\w+)>(.*?)</(?:[\\w.-]+:)?\\1>", Pattern.DOTALL);

    /**
     * The unqualified children of the SOAP operation element. Read leniently: the app's encode()
     * leaves a bare {@code <br>} for each newline in a value, which is no well-formed XML.
     */
    static Map<String, String> soapBody(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        Matcher op = Pattern.compile("<(?:[\\w.-]+:)?Body>\\s*<([\\w.-]+:)?(\\w+)[^>]*>(.*)</\\1?\\2>", Pattern.DOTALL).matcher(body);
        if (!op.find()) return out;
        Matcher m = CHILD.matcher(op.group(3));
        while (m.find())
            out.put(m.group(1), m.group(2).replace("<br>", "\n").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
        return out;
    }

    // ---------------------------------------------------------------- routes

    private void route(String service, String op, Route r) {
        routes.put(ws.get(service) + ws.get(op), r);
    }

    /** A call that needs a session: an unknown or expired key answers INVALID_SESSION. */
    private interface SessionRoute {
        Reply handle(Call c, BoxState.Session s) throws Exception;
    }

    private Route withSession(final SessionRoute r) {
        return c -> {
            BoxState.Session s = state.session(c.get("session_key"));
            return s == null ? Reply.fault("INVALID_SESSION") : r.handle(c, s);
        };
    }

    /** A login_* twin: logs in with site_key/user_key/password, then answers like its twin plus the new session_key. */
    private Route withLogin(final SessionRoute r) {
        return c -> {
            String key = state.login(c.get("site_key"), c.get("user_key"), c.get("password"));
            if (key == null) return Reply.fault("INVALID_PASSWORD");
            return r.handle(withKey(c, key), state.session(key));
        };
    }

    private static Call withKey(Call c, String key) {
        Map<String, String> p = new LinkedHashMap<>(c.params);
        p.put("session_key", key);
        return new Call(p, c.body);
    }

    private void buildRoutes() {
        final String M = "ws_domobox_mobile";
        route(M, "ws_get_sites", c -> {
            Xml x = new Xml("Mobile", "GetSites");
            synchronized (state) {
                for (Seed.Site s : state.seed.sites)
                    x.open("site").el("site_key", s.site_key).el("label", s.label).el("picture_key", s.picture_key).close("site");
            }
            return Reply.xml(x.end());
        });
        route(M, "ws_get_users", c -> {
            Seed.Site site = state.site(c.get("site_key"));
            if (site == null) return Reply.fault("UNKNOWN_SITE");
            Xml x = new Xml("Mobile", "GetUsers");
            synchronized (state) {
                for (Seed.User u : site.users)
                    x.open("user").el("user_key", u.user_key).el("nickname", u.nickname).el("picture_key", u.picture_key).close("user");
            }
            return Reply.xml(x.end());
        });
        route(M, "ws_login_login_infos", withLogin(this::loginInfos));

        pair(M, "ws_get_devices", "ws_login_devices", (c, s, login) -> devices(c, s, login, "GetDevices", c.get("room_key"), null));
        pair(M, "ws_get_devices_from_catg", "ws_login_devices_from_catg",
                (c, s, login) -> devices(c, s, login, "GetDevicesFromCatg", null, c.get("category_clsid")));
        pair(M, "ws_get_device_state", "ws_login_device_state", this::deviceState);
        pair(M, "ws_get_groups", "ws_login_groups", this::groups);
        pair(M, "ws_get_group", "ws_login_group", this::group);
        pair(M, "ws_get_scenarios", "ws_login_scenarios", this::scenarios);
        pair(M, "ws_get_bookmarks", "ws_login_bookmarks", this::bookmarks);
        pair(M, "ws_get_consumptions", "ws_login_consumptions", this::consumptions);
        pair(M, "ws_execute_action", "ws_login_execute_action", this::executeAction);
        route(M, "ws_get_alert_logs", withSession(this::alertLogs));
        route(M, "ws_get_cameras", withSession(this::cameras));
        route(M, "ws_get_varuna_alarms", withSession((c, s) -> varuna(c, s, true)));
        route(M, "ws_get_varuna_events", withSession((c, s) -> varuna(c, s, false)));
        sonosRoutes(M);
        routes.put(ws.get(M) + "RegisterNotifPhoneAndroid", withSession(this::registerPush));
        // Tycam video: each call answers the camera's current frame (a still picture: the site's)
        routes.put(ws.get(M) + "GetTycamFrame", withSession((c, s) -> picture(new Call(java.util.Collections.singletonMap("picture_key", s.site.picture_key)))));
        requestLayerRoutes(M);

        route("ws_domobox_device", "ws_get_open_ambiances_object_list", withSession(this::ambiances));
        route("ws_domobox_alarme", "ws_get_alarme_properties_object_list", withSession(this::alarmProperties));
        route("ws_domobox_alarme", "ws_activate_group", withSession((c, s) -> done("ActivateGroup",
                state.activateGroup(s.site, c.get("device_key"), c.get("password"), c.get("activation")))));
        route("ws_domobox_scenario", "ws_set_activate", withSession((c, s) -> ok("SetActivate",
                state.setActivate(s.site, c.get("scenario_key"), c.get("activate")), null)));
        route("ws_domobox_account", "ws_get_uuid", c -> Reply.xml(new Xml("Account", "GetUuid").el("return", state.seed.box.uuid).end()));

        routes.put("DomoBox/Picture/GetTrueContent", this::picture);
        roomPictureRoutes(M);
        routes.put("DomoBox/CoreServices/CheckVersion", this::checkVersion);
        routes.put("DomoBox/CoreServices/GetVersion", c -> Reply.xml(new Xml("CoreServices", "GetVersion").el("return", state.seed.box.version).end()));
    }

    private interface PairRoute {
        Reply handle(Call c, BoxState.Session s, boolean login) throws Exception;
    }

    /** Registers a call and its login_* twin. */
    private void pair(String service, String op, String loginOp, final PairRoute r) {
        route(service, op, withSession((c, s) -> r.handle(c, s, false)));
        route(service, loginOp, withLogin((c, s) -> r.handle(c, s, true)));
    }

    private static Reply ok(String op, boolean ok, String sessionKey) {
        Xml x = new Xml("Mobile", op);
        if (sessionKey != null) x.el("session_key", sessionKey);
        return Reply.xml(x.el("return", ok).end());
    }

    private static Reply done(String op, BoxState.Result r) {
        return r.errorCode != null ? Reply.fault(r.errorCode) : ok(op, r.ok, null);
    }

    // ---------------------------------------------------------------- login, devices, groups, scenarios

    private Reply loginInfos(Call c, BoxState.Session s) {
        Xml x = new Xml("Mobile", "LoginGetLoginInfos").el("session_key", c.get("session_key"));
        synchronized (state) {
            x.open("rooms");
            for (Seed.Room r : s.site.rooms)
                x.open("room").el("room_key", r.room_key).el("label", r.label).el("picture_key", r.picture_key).close("room");
            x.close("rooms").open("scenarios");
            for (Seed.Scenario sc : s.site.scenarios) scenario(x, s.site, sc);
            x.close("scenarios");
            alertLogItems(x, s.site);
            x.open("rights");
            for (String r : s.user.rights) x.el("right", r);
            x.close("rights");
        }
        return Reply.xml(x.end());
    }

    private Reply devices(Call c, BoxState.Session s, boolean login, String op, String roomKey, String category) {
        Xml x = new Xml("Mobile", login ? "Login" + op : op);
        if (login) x.el("session_key", c.get("session_key"));
        synchronized (state) {
            for (Seed.Device d : s.site.devices) {
                if (roomKey != null && !roomKey.isEmpty() && !roomKey.equals(d.room_key)) continue;
                if (category != null && !category.isEmpty() && !category.equals(d.category_clsid)) continue;
                x.open("device");
                device(x, s.site, d);
                x.close("device");
            }
        }
        return Reply.xml(x.end());
    }

    private Reply deviceState(Call c, BoxState.Session s, boolean login) {
        Seed.Device d = BoxState.device(s.site, c.get("device_key"));
        if (d == null) return Reply.fault("UNKNOWN_DEVICE");
        Xml x = new Xml("Mobile", login ? "LoginGetDeviceState" : "GetDeviceState");
        if (login) x.el("session_key", c.get("session_key"));
        synchronized (state) {
            x.open("return");
            device(x, s.site, d);
            x.close("return");
        }
        return Reply.xml(x.end());
    }

    /** The fields of one device; the states and actions containers are always written. */
    private static void device(Xml x, Seed.Site site, Seed.Device d) {
        x.el("device_key", d.device_key).el("picture_key", d.picture_key).el("device_clsid", d.device_clsid)
                .el("room_label", BoxState.roomLabel(site, d)).el("category_clsid", d.category_clsid)
                .el("label", d.label).el("resume", d.resume).el("alarm", BoxState.alarm(d)).el("feedback_enbl", d.feedback_enbl);
        states(x, d.states);
        x.open("actions");
        actions(x, d.actions);
        x.close("actions");
    }

    private static void states(Xml x, Map<String, Seed.State> states) {
        x.open("states");
        for (Map.Entry<String, Seed.State> e : states.entrySet()) {
            x.open("state").el("state_clsid", e.getKey()).el("type", e.getValue().type).open("values");
            List<Seed.Value> values = e.getValue().values;
            for (int i = 0; i < values.size(); i++) {
                Seed.Value v = values.get(i);
                x.open("value").el("index", BoxState.index(e.getValue(), i)).el("value", v.value).el("unit", v.unit == null ? "" : v.unit);
                if (v.label != null) x.el("label", v.label);
                x.close("value");
            }
            x.close("values").close("state");
        }
        x.close("states");
    }

    private static void actions(Xml x, List<Seed.Action> actions) {
        for (Seed.Action a : actions)
            x.open("action").el("prop_clsid", a.prop).el("action_clsid", a.action).el("descriptor", a.descriptor).close("action");
    }

    private Reply groups(Call c, BoxState.Session s, boolean login) {
        Xml x = new Xml("Mobile", login ? "LoginGetGroups" : "GetGroups");
        if (login) x.el("session_key", c.get("session_key"));
        synchronized (state) {
            for (Seed.Group g : s.site.groups) {
                x.open("group");
                group(x, s.site, g);
                x.close("group");
            }
        }
        return Reply.xml(x.end());
    }

    private Reply group(Call c, BoxState.Session s, boolean login) {
        Seed.Group g = BoxState.group(s.site, c.get("group_key"));
        if (g == null) return Reply.fault("UNKNOWN_GROUP");
        Xml x = new Xml("Mobile", login ? "LoginGetGroup" : "GetGroup");
        if (login) x.el("session_key", c.get("session_key"));
        synchronized (state) {
            x.open("return");
            group(x, s.site, g);
            x.close("return");
        }
        return Reply.xml(x.end());
    }

    /**
     * One group: its actions, its own states computed from its members (at least one on, mean
     * position, any detector triggered) and each member with its states.
     */
    private static void group(Xml x, Seed.Site site, Seed.Group g) {
        x.el("group_key", g.group_key).el("label", g.label).el("resume", g.resume).el("family", g.family);
        x.open("actions");
        actions(x, g.actions);
        x.close("actions");
        states(x, groupStates(site, g));
        x.open("devices_groups");
        for (Seed.Device d : BoxState.members(site, g)) {
            x.open("devices_group").el("device_label", d.label).el("room_label", BoxState.roomLabel(site, d)).el("devc_clsid", d.device_clsid);
            states(x, d.states);
            x.close("devices_group");
        }
        x.close("devices_groups");
    }

    /** A group's own states, computed from its members: at least one on, mean position (as POSSTATE_*, as the app reads it), any detector triggered. */
    private static Map<String, Seed.State> groupStates(Seed.Site site, Seed.Group g) {
        List<Seed.Device> members = BoxState.members(site, g);
        Map<String, Seed.State> own = new LinkedHashMap<>();
        boolean anyOn = false, triggered = false;
        double positions = 0;
        int positioned = 0;
        for (Seed.Device d : members) {
            anyOn |= BoxState.isOn(d);
            triggered |= "true".equals(BoxState.value(d, BoxState.STATE + "TRIGGERRED", 0));
            String p = BoxState.value(d, BoxState.STATE + "POSITION-PERCENTAGE", 0);
            if (p != null) {
                positions += BoxState.number(p);
                positioned++;
            }
        }
        String family = g.family == null ? "" : g.family;
        if (family.matches("LIGHTING|TOR|DIMMER")) own.put(BoxState.STATE + "GLOBAL-TOR-ATLEASTON", single("BOOLEAN", String.valueOf(anyOn), ""));
        if (family.startsWith("MOTOR") && positioned > 0)
            own.put(BoxState.STATE + "GLOBAL-MOTOR-POSITION", single("POSITION_STATE", positions / positioned >= 100 ? "POSSTATE_LOW"
                    : positions / positioned <= 0 ? "POSSTATE_HIGH" : "POSSTATE_INTERMEDIATE", ""));
        if (family.equals("DETECTOR")) own.put(BoxState.STATE + "GLOBAL-DT-TRIGGERED", single("BOOLEAN", String.valueOf(triggered), ""));
        return own;
    }

    private static Seed.State single(String type, String value, String unit) {
        Seed.State st = new Seed.State();
        st.type = type;
        Seed.Value v = new Seed.Value();
        v.value = value;
        v.unit = unit;
        st.values.add(v);
        return st;
    }

    private Reply scenarios(Call c, BoxState.Session s, boolean login) {
        Xml x = new Xml("Mobile", login ? "LoginGetScenarios" : "GetScenarios");
        if (login) x.el("session_key", c.get("session_key"));
        synchronized (state) {
            for (Seed.Scenario sc : s.site.scenarios) scenario(x, s.site, sc);
        }
        return Reply.xml(x.end());
    }

    private static void scenario(Xml x, Seed.Site site, Seed.Scenario sc) {
        x.open("scenario").el("scenario_key", sc.scenario_key).el("label", sc.label).el("resume", sc.resume)
                .el("next_exe_date", sc.next_exe_date).el("last_exec", sc.last_exec).el("activate_state", sc.activate_state)
                .el("authorization_act", sc.authorization_act).el("authorization_des", sc.authorization_des).open("tasks");
        for (Seed.Task t : sc.tasks) {
            Seed.Device d = BoxState.device(site, t.device_key);
            Seed.Group g = d == null ? BoxState.group(site, t.device_key) : null;
            x.open("task").el("target", d != null ? d.label : g != null ? g.label : t.device_key)
                    .el("action", t.label).el("clsid", d != null ? d.device_clsid : "")
                    .el("room_label", d != null ? BoxState.roomLabel(site, d) : "").el("offset", t.offset).close("task");
        }
        x.close("tasks").close("scenario");
    }

    /** Bookmarks: the devices, groups and scenarios whose keys the app lists (';'-separated), in that order. */
    private Reply bookmarks(Call c, BoxState.Session s, boolean login) {
        Xml x = new Xml("Mobile", login ? "LoginGetBookmarks" : "GetBookmarks");
        if (login) x.el("session_key", c.get("session_key"));
        synchronized (state) {
            x.open("devices");
            for (String k : keys(c.get("device_list"))) {
                Seed.Device d = BoxState.device(s.site, k);
                if (d == null) continue;
                x.open("device");
                device(x, s.site, d);
                x.close("device");
            }
            x.close("devices").open("groups");
            for (String k : keys(c.get("group_list"))) {
                Seed.Group g = BoxState.group(s.site, k);
                if (g == null) continue;
                x.open("group");
                group(x, s.site, g);
                x.close("group");
            }
            x.close("groups").open("scenarios");
            for (String k : keys(c.get("scenario_list"))) {
                Seed.Scenario sc = BoxState.scenario(s.site, k);
                if (sc != null) scenario(x, s.site, sc);
            }
            x.close("scenarios");
        }
        return Reply.xml(x.end());
    }

    private static List<String> keys(String list) {
        List<String> out = new ArrayList<>();
        if (list != null)
            for (String k : list.split(";"))
                if (!k.trim().isEmpty()) out.add(k.trim());
        return out;
    }

    /**
     * Instant consumption in watts of every device that draws power while on, summed per room and
     * for the site; "prix" is the cost of one hour at that draw.
     */
    private Reply consumptions(Call c, BoxState.Session s, boolean login) {
        Xml x = new Xml("Mobile", login ? "LoginGetConsumptions" : "GetConsumptions");
        if (login) x.el("session_key", c.get("session_key"));
        synchronized (state) {
            Seed.Site site = s.site;
            Map<String, Double> perRoom = new LinkedHashMap<>();
            double total = 0;
            for (Seed.Device d : site.devices) {
                if (d.power_w <= 0) continue;
                double w = BoxState.power(d);
                total += w;
                perRoom.put(d.room_key, (perRoom.containsKey(d.room_key) ? perRoom.get(d.room_key) : 0) + w);
            }
            x.open("return").open("total_cons").el("value", fmt(total)).el("prix", fmt(total / 1000.0 * site.price_kwh))
                    .el("currency", site.currency).close("total_cons").open("rooms_cons");
            for (Map.Entry<String, Double> e : perRoom.entrySet()) {
                Seed.Room r = BoxState.room(site, e.getKey());
                x.open("room_cons").el("room_key", e.getKey()).el("room_label", r == null ? "" : r.label)
                        .el("picture_key", r == null ? "" : r.picture_key).el("value", fmt(e.getValue())).close("room_cons");
            }
            x.close("rooms_cons").open("devices_cons");
            for (Seed.Device d : site.devices) {
                if (d.power_w <= 0) continue;
                x.open("device_cons").el("device_key", d.device_key).el("device_clsid", d.device_clsid).el("room_key", d.room_key)
                        .el("room_label", BoxState.roomLabel(site, d)).el("category_clsid", d.category_clsid).el("label", d.label)
                        .el("value", fmt(BoxState.power(d))).close("device_cons");
            }
            x.close("devices_cons").close("return");
        }
        return Reply.xml(x.end());
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private Reply executeAction(Call c, BoxState.Session s, boolean login) {
        int propNumr = 0;
        try {
            propNumr = Integer.parseInt(c.get("prop_numr"));
        } catch (RuntimeException e) {
            // absent or not a number: index 0
        }
        BoxState.Result r = state.execute(s, c.get("target_key"), c.get("prop_clsid"), c.get("action_clsid"), propNumr,
                c.get("descriptor"), c.get("password"));
        if (r.errorCode != null) return Reply.fault(r.errorCode);
        return ok(login ? "LoginExecuteAction" : "ExecuteAction", r.ok, login ? c.get("session_key") : null);
    }

    // ---------------------------------------------------------------- logs, cameras, alarms, varuna, push, pictures

    private Reply alertLogs(Call c, BoxState.Session s) {
        Xml x = new Xml("Mobile", "GetAlertLogs");
        synchronized (state) {
            alertLogItems(x, s.site);
        }
        return Reply.xml(x.end());
    }

    /** Newest first. */
    private static void alertLogItems(Xml x, Seed.Site site) {
        for (int i = site.alert_logs.size() - 1; i >= 0; i--) {
            Seed.AlertLog l = site.alert_logs.get(i);
            x.open("alert_log").el("label", l.label).el("message", l.message).el("date", l.date).el("devc_clsid", l.devc_clsid).close("alert_log");
        }
    }

    private Reply cameras(Call c, BoxState.Session s) {
        Xml x = new Xml("Mobile", "GetCameras");
        synchronized (state) {
            for (Seed.Camera cam : s.site.cameras)
                x.open("cameras").el("camera_key", cam.camera_key).el("label", cam.label).el("url", cam.url).el("url_ext", cam.url_ext)
                        .el("login", cam.login).el("password", cam.password).el("url_up", cam.url_up).el("url_down", cam.url_down)
                        .el("url_left", cam.url_left).el("url_right", cam.url_right).el("url_preset1", cam.url_preset1)
                        .el("url_preset2", cam.url_preset2).el("url_preset3", cam.url_preset3).el("url_preset4", cam.url_preset4)
                        .close("cameras");
        }
        return Reply.xml(x.end());
    }

    private Reply ambiances(Call c, BoxState.Session s) {
        Seed.Device d = BoxState.device(s.site, c.get("device_key"));
        if (d == null) return Reply.fault("UNKNOWN_DEVICE");
        Xml x = new Xml("Device", "GetOPENAmbiancesObjectList");
        synchronized (state) {
            for (Seed.Ambiance a : d.ambiances)
                x.open("return").el("prop_clsid", a.prop_clsid).el("refr_indc", a.refr_indc).el("label", a.label)
                        .el("prop_numr", a.prop_numr).close("return");
        }
        return Reply.xml(x.end());
    }

    private Reply alarmProperties(Call c, BoxState.Session s) {
        Seed.Device d = BoxState.device(s.site, c.get("device_key"));
        if (d == null) return Reply.fault("UNKNOWN_DEVICE");
        Xml x = new Xml("Alarme", "GetAlarmePropertiesObjectList");
        synchronized (state) {
            for (Seed.AlarmProperty p : d.alarm_properties)
                x.open("return").el("label", p.label).el("prop_numr", p.prop_numr).close("return");
        }
        return Reply.xml(x.end());
    }

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** Varuna alarms or events, newest first, each date split into fields with year last. */
    private Reply varuna(Call c, BoxState.Session s, boolean alarms) {
        Seed.Device d = BoxState.device(s.site, c.get("device_key"));
        if (d == null) return Reply.fault("UNKNOWN_DEVICE");
        Xml x = new Xml("Mobile", alarms ? "GetVarunaAlarms" : "GetVarunaEvents");
        synchronized (state) {
            List<Seed.VarunaInfo> list = alarms ? d.varuna_alarms : d.varuna_events;
            for (int i = list.size() - 1; i >= 0; i--) {
                Seed.VarunaInfo v = list.get(i);
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                cal.setTimeInMillis(v.date);
                x.open("return").el("message", v.message).open("date").el("dayInMonth", cal.get(Calendar.DAY_OF_MONTH))
                        .el("GMTOffsetInMinute", (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000)
                        .el("hour", cal.get(Calendar.HOUR_OF_DAY)).el("milliSecond", cal.get(Calendar.MILLISECOND))
                        .el("minute", cal.get(Calendar.MINUTE)).el("month", MONTHS[cal.get(Calendar.MONTH)])
                        .el("second", cal.get(Calendar.SECOND)).el("year", cal.get(Calendar.YEAR)).close("date").close("return");
            }
        }
        return Reply.xml(x.end());
    }

    /** Keeps the phone's push token on the session and, when linked, on the update server under md5(uuid+site_key+user_key). */
    private Reply registerPush(Call c, BoxState.Session s) throws Exception {
        String regId = c.get("registration_id");
        if (regId == null || regId.isEmpty()) return ok("RegisterNotifPhoneAndroid", false, null);
        s.pushRegistration = regId;
        if (updateServer != null)
            updateServer.registerPush(md5(state.seed.box.uuid + s.site.site_key + s.user.user_key), regId);
        return ok("RegisterNotifPhoneAndroid", true, null);
    }

    static String md5(String s) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            out.append(String.format("%02x", b));
        return out.toString();
    }

    /** A picture the app sent (its SD or HD copy), else a plain PNG of the picture's colour; MOBILE pictures are 128 px, others 512 px. */
    private Reply picture(Call c) throws IOException {
        String colour;
        synchronized (state) {
            byte[] sent = sentPictures.get(c.get("picture_key") + ("MOBILE".equals(c.get("size_dtyp")) ? "" : "/HD"));
            if (sent != null) return new Reply(200, "image/jpeg", sent);
            colour = state.seed.pictures.get(c.get("picture_key"));
        }
        if (colour == null) return Reply.notFound();
        int size = "MOBILE".equals(c.get("size_dtyp")) ? 128 : 512;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int y = 0; y < size; y++)
            for (int xx = 0; xx < size; xx++) img.setRGB(xx, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- room pictures

    /** Pictures the app sent: key (SD copy) and key + "/HD". */
    private final Map<String, byte[]> sentPictures = new HashMap<>();

    /**
     * The box's pictures (GetPictures: &lt;picture&gt;&lt;picture_key/&gt;&lt;/picture&gt;*); a picture the app sends
     * (AddMobilePicture, SOAP: room_key, size_dtyp MOBILE for the SD copy or LARGE for the HD one
     * with the SD copy's picture_key, content in base64: answers the picture key); a room's picture
     * (SetMobilePicture: room_key, picture_key, visibility MOBILE, PROJECT or ALL_PROJECTS, the
     * last with the user's password; the room's own picture is kept as its default_picture_key, which
     * CancelMobilePicture, in requestLayerRoutes, gives it back).
     */
    private void roomPictureRoutes(String M) {
        routes.put("DomoBox/Picture/GetPictures", withSession((c, s) -> {
            Xml x = new Xml("Picture", "GetPictures");
            synchronized (state) {
                for (String key : state.seed.pictures.keySet()) x.open("picture").el("picture_key", key).close("picture");
            }
            return Reply.xml(x.end());
        }));
        routes.put("DomoBox/Picture/AddMobilePicture", withSession((c, s) -> {
            if (room(s, c.get("room_key")) == null || c.get("content") == null) return Reply.fault("UNKNOWN_ROOM");
            byte[] content = java.util.Base64.getMimeDecoder().decode(c.get("content"));
            String key = c.get("picture_key");
            synchronized (state) {
                if (key == null || key.isEmpty()) key = String.format("PICT_%035d", 900 + sentPictures.size());
                sentPictures.put(key + ("MOBILE".equals(c.get("size_dtyp")) ? "" : "/HD"), content);
            }
            return Reply.xml(new Xml("Picture", "AddMobilePicture").el("return", key).end());
        }));
        routes.put(ws.get(M) + "SetMobilePicture", withSession((c, s) -> {
            Seed.Room r = room(s, c.get("room_key"));
            if (r == null) return Reply.fault("UNKNOWN_ROOM");
            if ("ALL_PROJECTS".equals(c.get("visibility")) && !s.user.password.equals(c.get("password")))
                return Reply.fault("AUTHORIZATION_BY_PASS");
            synchronized (state) {
                if (r.default_picture_key == null) r.default_picture_key = r.picture_key;
                r.picture_key = c.get("picture_key");
            }
            return ok("SetMobilePicture", true, null);
        }));
    }

    private Seed.Room room(BoxState.Session s, String roomKey) {
        synchronized (state) {
            for (Seed.Room r : s.site.rooms)
                if (r.room_key.equals(roomKey)) return r;
        }
        return null;
    }

    /**
     * CoreServices CheckVersion(os, app_version, server_version): 0 when the box serves this app,
     * -1 when the app is older than the box accepts, 1 when the app asks for a newer box protocol.
     */
    private Reply checkVersion(Call c) {
        if (!"ANDROID".equals(c.get("os"))) return Reply.fault("INCOMPATIBLE_APPLICATION");
        int app, server;
        try {
            app = Integer.parseInt(c.get("app_version").trim());
            server = Integer.parseInt(c.get("server_version").trim());
        } catch (RuntimeException e) {
            return Reply.fault("INCOMPATIBLE_APPLICATION");
        }
        Seed.BoxInfo b = state.seed.box;
        int answer = app < b.min_app_version ? -1 : server > b.server_version ? 1 : 0;
        return Reply.xml(new Xml("CoreServices", "CheckVersion").el("return", answer).end());
    }

    // ---------------------------------------------------------------- Sonos

    private void sonosRoutes(String M) {
        route(M, "ws_get_sonos_playlist", withSession((c, s) -> {
            Seed.Device d = BoxState.device(s.site, c.get("device_key"));
            if (!BoxState.isSonos(d)) return Reply.fault("UNKNOWN_DEVICE");
            Xml x = new Xml("Mobile", "GetSonosPlaylist");
            synchronized (state) {
                for (int i = 0; i < d.queue.size(); i++) track(x, d.queue.get(i), i + 1, d.device_key);
            }
            return Reply.xml(x.end());
        }));
        route(M, "ws_get_sonos_explore", withSession((c, s) -> {
            Xml x = new Xml("Mobile", "SonosExplore");
            String path = c.get("path") == null ? "A:" : c.get("path");
            for (Seed.Track t : state.explore(s.site, path)) track(x, t, t.number, t.device_key != null ? t.device_key : c.get("device_key"));
            return Reply.xml(x.end());
        }));
        route(M, "ws_get_sonos_getallgroups", withSession((c, s) -> {
            Xml x = new Xml("Mobile", "SonosGetAllGroups");
            synchronized (state) {
                for (Seed.Device d : s.site.devices) {
                    if (!BoxState.isSonos(d)) continue;
                    Seed.Device coordinator = BoxState.device(s.site, BoxState.coordinator(d));
                    if (coordinator == null) coordinator = d;
                    String label = BoxState.value(d, BoxState.STATE + "FRIENDLYNAME", 0);
                    x.open("return").el("coordinator_key", coordinator.device_key).el("device_key", d.device_key)
                            .el("sonos_label", label != null && !label.isEmpty() ? label : d.label)
                            .el("is_playing", "true".equals(BoxState.value(coordinator, BoxState.STATE + "STATE-ISPLAYING", 0)))
                            .el("title", BoxState.value(coordinator, BoxState.STATE + "STATE-TITLE", 0))
                            .el("album", BoxState.value(coordinator, BoxState.STATE + "ALBUM", 0))
                            .el("artist", BoxState.value(coordinator, BoxState.STATE + "STATE-ARTIST", 0))
                            .el("cover_link", BoxState.value(coordinator, BoxState.STATE + "STATE-COVERLINK", 0)).close("return");
                }
            }
            return Reply.xml(x.end());
        }));
        route(M, "ws_get_sonos_deletelist", withSession((c, s) -> ok("SonosDeleteList", state.clearQueue(s.site, c.get("device_key")), null)));
        route(M, "ws_get_sonos_listenentrystream", withSession((c, s) ->
                ok("SonosListenEntryStream", state.listenLineIn(s.site, c.get("device_key"), c.get("device_key_src")), null)));
        route(M, "ws_get_sonos_makenewgroup", withSession((c, s) -> ok("SonosMakeNewGroup", state.makeGroup(s.site, keys(c.get("devices_keys"))), null)));
        route(M, "ws_set_sonos_removetrackfromplaylist", withSession((c, s) ->
                ok("SonosRemoveTrackFromPlaylist", state.removeFromQueue(s.site, c.get("device_key"), number(c.get("value"))), null)));
        route(M, "ws_set_sonos_reordertrack", withSession((c, s) ->
                ok("SonosReorderTrack", state.reorder(s.site, c.get("device_key"), number(c.get("src")), number(c.get("dest"))), null)));
        route(M, "ws_set_sonos_setcurrenttracknumber", withSession((c, s) ->
                ok("SonosSetCurrentTrackNumber", state.setCurrentTrack(s.site, c.get("device_key"), number(c.get("value"))), null)));
        route(M, "ws_get_sonos_addandplay", withSession((c, s) ->
                ok("SonosAddAndPlay", state.enqueue(s.site, c.get("device_key"), c.get("rincon_uri"), c.get("metadata"), true), null)));
        route(M, "ws_get_sonos_addtrackinplaylist", withSession((c, s) ->
                ok("SonosAddTrackInPlaylist", state.enqueue(s.site, c.get("device_key"), c.get("rincon_uri"), c.get("metadata"), false), null)));
        route(M, "ws_get_sonos_addfavorite", withSession((c, s) -> ok("SonosAddFavorite", c.get("path") == null
                ? state.favoritePlaying(s.site, c.get("device_key")) : state.favorite(s.site, c.get("path"), true), null)));
        route(M, "ws_get_sonos_deletefavorite", withSession((c, s) -> ok("SonosDeleteFavorite", state.favorite(s.site, c.get("path"), false), null)));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A track as GetSonosTracksParser reads it; the cover link is %-encoded. */
    private static void track(Xml x, Seed.Track t, int number, String deviceKey) throws IOException {
        x.open("return").el("title", t.title).el("album", t.album).el("artist", t.artist).el("container", t.container)
                .el("cover", t.cover == null ? "" : URLEncoder.encode(t.cover, "UTF-8").replace("+", "%20")).el("description", t.description)
                .el("device_key", deviceKey).el("id", t.id).el("metadata", t.metadata).el("number", number)
                .el("rincon_uri", t.rincon_uri).el("track_type", t.track_type).el("type_str", t.type_str).close("return");
    }

    // ---------------------------------------------------------------- the request layer's calls (README "Wire formats chosen by the request layer")

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A JSON reply; an error is HTTP 500 with {"code":CODE}. */
    private static Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply jsonError(String code) {
        return new Reply(500, "application/json; charset=utf-8",
                GSON.toJson(Collections.singletonMap("code", code)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(key, value);
        return out;
    }

    /** A JSON call under ws_domobox_mobile_rest; an unknown or expired session answers {"code":"INVALID_SESSION"}. */
    private void rest(String op, final SessionRoute r) {
        routes.put(ws.get("ws_domobox_mobile_rest") + op, c -> {
            BoxState.Session s = state.session(c.get("session_key"));
            if (s == null) return jsonError("INVALID_SESSION");
            synchronized (state) {
                return r.handle(c, s);
            }
        });
    }

    private void requestLayerRoutes(String M) {
        routes.put(ws.get(M) + "GetProtocol", withSession((c, s) -> {
            Seed.Device d = BoxState.device(s.site, c.get("device_key"));
            if (d == null) return Reply.fault("UNKNOWN_DEVICE");
            return Reply.xml(new Xml("Mobile", "GetProtocol").el("return", d.conn_clsid).end());
        }));
        routes.put(ws.get(M) + "CancelMobilePicture", withSession((c, s) -> {
            String picture = state.cancelRoomPicture(s.site, c.get("room_key"));
            if (picture == null) return Reply.fault("UNKNOWN_ROOM");
            return Reply.xml(new Xml("Mobile", "CancelMobilePicture").el("return", picture).end());
        }));
        routes.put(ws.get(M) + "GetVisiophoneConfiguration", withSession(this::visiophoneConfiguration));
        routes.put(ws.get(M) + "SonosSetTrackTimePosition", withSession((c, s) ->
                ok("SonosSetTrackTimePosition", state.setTrackPosition(s.site, c.get("device_key"), number(c.get("value"))), null)));
        routes.put(ws.get(M) + "Logout", withSession((c, s) -> {
            state.logout(c.get("session_key"));
            return ok("Logout", true, null);
        }));
        routes.put(ws.get(M) + "GetNewValueList", withSession(this::newValueList));
        routes.put("DomoBox/Sound/GetTrueContent", withSession(this::sound));

        rest("GetVisiophoneList", (c, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Seed.Visiophone v : s.site.visiophones) {
                Map<String, Object> o = one("visioKey", v.visioKey);
                o.put("modelClsid", v.modelClsid);
                o.put("type", v.type);
                list.add(o);
            }
            return json(one("visiophone", list));
        });
        rest("GetAlarmAccessLevel", (c, s) -> {
            Seed.Device d = BoxState.device(s.site, c.get("device_key"));
            if (!BoxState.isTyxal(d)) return jsonError("UNKNOWN_DEVICE");
            return json(one("access_level", d.code != null && d.code.equals(c.get("access_code")) ? "MASTER" : "DENIED"));
        });
        rest("GetAlarmFaultsStatistics", (c, s) -> tyxal(c, s, d -> {
            Map<String, Object> st = one("inhibitions", faults(d, "INHIBITIONS").size());
            st.put("openEntrance", faults(d, "OPEN_ENTRANCE").size());
            st.put("others", faults(d, "OTHERS").size());
            st.put("selfProtection", faults(d, "SELF_PROTECTIONS").size());
            st.put("unacknowledgedEvents", history(d, "UNACKNOWLEDGED").size());
            return json(one("statistics", st));
        }));
        rest("GetAlarmHistoryList", (c, s) -> tyxal(c, s, d -> {
            List<Seed.TyxalEvent> list = history(d, c.get("category"));
            if (list == null) return jsonError("UNKNOWN_CATEGORY");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Seed.TyxalEvent e : page(list, c)) {
                Map<String, Object> o = one("label", e.label);
                o.put("timestamp", e.timestamp);
                o.put("originatorId", e.originatorId);
                o.put("originatorName", e.originatorName);
                o.put("originatorType", e.originatorType);
                o.put("zones", e.zones);
                out.add(o);
            }
            return json(one("history", out));
        }));
        rest("GetAlarmFaultList", (c, s) -> tyxal(c, s, d -> {
            List<Seed.TyxalFault> list = faults(d, c.get("category"));
            if (list == null) return jsonError("UNKNOWN_CATEGORY");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Seed.TyxalFault f : page(list, c)) {
                Map<String, Object> o = one("label", f.label);
                o.put("productId", f.productId);
                o.put("productName", f.productName);
                o.put("productType", f.productType);
                o.put("zone", f.zone);
                out.add(o);
            }
            return json(one("fault", out));
        }));
        rest("GetRtDataTypes", (c, s) -> {
            Seed.Device d = BoxState.device(s.site, c.get("device_key"));
            if (d == null || d.rt.isEmpty()) return jsonError("UNKNOWN_DEVICE");
            return json(one("data_type", new ArrayList<>(d.rt.keySet())));
        });
        rest("GetRtTotalValue", (c, s) -> meter(c, s, m -> json(one("total", RtMeters.total(m)))));
        rest("ResetRtTotalValue", (c, s) -> meter(c, s, m -> {
            RtMeters.reset(m);
            return json(new LinkedHashMap<String, Object>());
        }));
        rest("GetRtHistogramValues", (c, s) -> meter(c, s, m -> chart(c, RtMeters::histogram, m)));
        rest("GetRtPieChartValues", (c, s) -> meter(c, s, m -> chart(c, RtMeters::pie, m)));
        rest("GetMultiroomGroups", (c, s) -> {
            Seed.Device coordinator = BoxState.device(s.site, c.get("coordinator_key"));
            if (coordinator == null) return jsonError("UNKNOWN_DEVICE");
            // The system: the site's players of the coordinator's kind; a group per distinct coordinator
            List<String> keys = new ArrayList<>();
            for (Seed.Device d : s.site.devices)
                if (d.device_clsid.equals(coordinator.device_clsid) && !keys.contains(BoxState.coordinator(d)))
                    keys.add(BoxState.coordinator(d));
            List<Map<String, Object>> groups = new ArrayList<>();
            for (String k : keys) groups.add(one("coordinatorKey", k));
            return json(one("group", groups));
        });
    }

    /** The visiophone's configuration; the app reads the ring sound from its first sound_key. */
    private Reply visiophoneConfiguration(Call c, BoxState.Session s) {
        synchronized (state) {
            for (Seed.Visiophone v : s.site.visiophones) {
                if (!v.visioKey.equals(c.get("visio_key"))) continue;
                Xml x = new Xml("Mobile", "GetVisiophoneConfiguration").open("return").el("visio_key", v.visioKey)
                        .el("model_clsid", v.modelClsid).el("type", v.type);
                if (v.sound_key != null) x.el("sound_key", v.sound_key);
                return Reply.xml(x.close("return").end());
            }
        }
        return Reply.fault("UNKNOWN_VISIOPHONE");
    }

    private static final Pattern TARGET = Pattern.compile("<(?:[\\w.-]+:)?target_list>(.*?)</(?:[\\w.-]+:)?target_list>", Pattern.DOTALL);

    /**
     * The current value of each listed state: target_type DEVICE (or GROUP, its own states),
     * target_key, state_clsid and prop_numr (the value's index); answered with the target_list's
     * index, for each state found.
     */
    private Reply newValueList(Call c, BoxState.Session s) {
        Xml x = new Xml("Mobile", "GetNewValueList");
        synchronized (state) {
            for (Matcher t = TARGET.matcher(c.body); t.find(); ) {
                Map<String, String> target = new LinkedHashMap<>();
                for (Matcher m = CHILD.matcher(t.group(1)); m.find(); ) target.put(m.group(1), m.group(2).trim());
                Map<String, Seed.State> states = null;
                if ("GROUP".equals(target.get("target_type"))) {
                    Seed.Group g = BoxState.group(s.site, target.get("target_key"));
                    if (g != null) states = groupStates(s.site, g);
                } else {
                    Seed.Device d = BoxState.device(s.site, target.get("target_key"));
                    if (d != null) states = d.states;
                }
                Seed.State st = states == null ? null : states.get(target.get("state_clsid"));
                if (st == null) continue;
                int index = Math.max(0, number(target.getOrDefault("prop_numr", "0")));
                for (int i = 0; i < st.values.size(); i++) {
                    if (BoxState.index(st, i) != index && st.values.size() > 1) continue;
                    Seed.Value v = st.values.get(i);
                    x.open("return").el("index", target.get("index")).el("value", v.value).el("unit", v.unit == null ? "" : v.unit).close("return");
                    break;
                }
            }
        }
        return Reply.xml(x.end());
    }

    /** A plain WAV (8 kHz, 8-bit mono) of the sound's tone. */
    private Reply sound(Call c, BoxState.Session s) {
        Seed.Sound tone;
        synchronized (state) {
            tone = state.seed.sounds.get(c.get("sound_key"));
        }
        if (tone == null) return Reply.notFound();
        int rate = 8000, n = rate * tone.ms / 1000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * tone.hz * i / rate)));
        return new Reply(200, "audio/wav", b.array());
    }

    private interface DeviceReply {
        Reply handle(Seed.Device d) throws Exception;
    }

    /** A Tyxal+ panel call: the panel's code must be given as access_code. */
    private static Reply tyxal(Call c, BoxState.Session s, DeviceReply r) throws Exception {
        Seed.Device d = BoxState.device(s.site, c.get("device_key"));
        if (!BoxState.isTyxal(d)) return jsonError("UNKNOWN_DEVICE");
        if (d.code != null && !d.code.equals(c.get("access_code"))) return jsonError("AUTHORIZATION_BY_PASS");
        return r.handle(d);
    }

    /** The panel's history, newest first, in an XxdAlarmHistoryCategoryEnum category (none: ALL); null for an unknown one. */
    private static List<Seed.TyxalEvent> history(Seed.Device d, String category) {
        List<Seed.TyxalEvent> out = new ArrayList<>();
        String cat = category == null || category.isEmpty() ? "ALL" : category;
        if (!cat.matches("ALL|ON_OFF|WITHOUT_ON_OFF|UNACKNOWLEDGED")) return null;
        for (Seed.TyxalEvent e : d.tyxal_history)
            if (cat.equals("ALL") || (cat.equals("ON_OFF") && e.on_off) || (cat.equals("WITHOUT_ON_OFF") && !e.on_off)
                    || (cat.equals("UNACKNOWLEDGED") && !e.acknowledged))
                out.add(e);
        out.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        return out;
    }

    /** The panel's faults of an XxdAlarmFaultCategoryEnum category (none: all); null for an unknown one. */
    private static List<Seed.TyxalFault> faults(Seed.Device d, String category) {
        if (category != null && !category.isEmpty() && !category.matches("INHIBITIONS|OPEN_ENTRANCE|OTHERS|SELF_PROTECTIONS")) return null;
        List<Seed.TyxalFault> out = new ArrayList<>();
        for (Seed.TyxalFault f : d.tyxal_faults)
            if (category == null || category.isEmpty() || category.equals(f.category)) out.add(f);
        return out;
    }

    /** The entries from offset, at most count of them (all when count is absent). */
    private static <E> List<E> page(List<E> list, Call c) {
        int offset = Math.max(0, c.get("offset") == null ? 0 : number(c.get("offset")));
        int count = c.get("count") == null ? list.size() : Math.max(0, number(c.get("count")));
        return offset >= list.size() ? new ArrayList<E>() : list.subList(offset, Math.min(list.size(), offset + count));
    }

    private interface MeterReply {
        Reply handle(Seed.RtMeter m) throws Exception;
    }

    /** An energy manager call on the meter of device_key for data_type. */
    private static Reply meter(Call c, BoxState.Session s, MeterReply r) throws Exception {
        Seed.Device d = BoxState.device(s.site, c.get("device_key"));
        if (d == null || d.rt.isEmpty()) return jsonError("UNKNOWN_DEVICE");
        Seed.RtMeter m = d.rt.get(c.get("data_type"));
        return m == null ? jsonError("UNKNOWN_DATA_TYPE") : r.handle(m);
    }

    private interface Chart {
        List<Map<String, Object>> values(Seed.RtMeter m, String chartType, LocalDate date);
    }

    /** chart_type and date={"year","month","dayInMonth"} choose the values; chart_label adds nothing the date does not say. */
    private static Reply chart(Call c, Chart chart, Seed.RtMeter m) {
        LocalDate date;
        try {
            JsonObject d = JsonParser.parseString(c.get("date")).getAsJsonObject();
            date = LocalDate.of(d.get("year").getAsInt(), Month.valueOf(d.get("month").getAsString()), d.get("dayInMonth").getAsInt());
        } catch (RuntimeException e) {
            return jsonError("INVALID_DATE");
        }
        List<Map<String, Object>> values = chart.values(m, String.valueOf(c.get("chart_type")), date);
        return values == null ? jsonError("UNKNOWN_CHART_TYPE") : json(one("value", values));
    }
}
