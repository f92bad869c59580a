package com.belritix.stubs.box;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (not the real box): the box stand-in's live state, loaded from the seed file, with
 * its sessions and what executing an action, a scenario or an alarm arming does to it. Every
 * reply of {@link BoxStandIn} is computed from this object. All methods are synchronized on it.
 */
final class BoxState {

    static final String ACTION = "CLSID-ACTION-";
    static final String STATE = "CLSID-DEVC-STATE-";

    final Seed seed;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static final class Session {
        final Seed.Site site;
        final Seed.User user;
        long lastUse;
        String pushRegistration;

        Session(Seed.Site site, Seed.User user) {
            this.site = site;
            this.user = user;
        }
    }

    /** The outcome of a command: success, or the error code the box answers with. */
    static final class Result {
        final boolean ok;
        final String errorCode;

        Result(boolean ok, String errorCode) {
            this.ok = ok;
            this.errorCode = errorCode;
        }
    }

    private BoxState(Seed seed) {
        this.seed = seed;
    }

    static BoxState load(Path seedFile) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8)) {
            return new BoxState(new Gson().fromJson(r, Seed.class));
        }
    }

    // ---------------------------------------------------------------- sites, users, sessions

    synchronized Seed.Site site(String siteKey) {
        for (Seed.Site s : seed.sites)
            if (s.site_key.equals(siteKey)) return s;
        return null;
    }

    static Seed.User user(Seed.Site site, String userKey) {
        if (site != null)
            for (Seed.User u : site.users)
                if (u.user_key.equals(userKey)) return u;
        return null;
    }

    /** A new session key when the site, user and password match, else null. */
    synchronized String login(String siteKey, String userKey, String password) {
        Seed.Site site = site(siteKey);
        Seed.User user = user(site, userKey);
        if (user == null) return null;
        String expected = user.password == null ? "" : user.password;
        if (!expected.equals(password == null ? "" : password)) return null;
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) key.append(String.format("%02x", x));
        Session s = new Session(site, user);
        s.lastUse = System.currentTimeMillis();
        sessions.put(key.toString(), s);
        return key.toString();
    }

    /** The session of a key the box still knows; idle sessions are forgotten. */
    synchronized Session session(String key) {
        Session s = key == null ? null : sessions.get(key);
        long now = System.currentTimeMillis();
        if (s != null && now - s.lastUse > seed.box.session_minutes * 60000L) {
            sessions.remove(key);
            s = null;
        }
        if (s != null) s.lastUse = now;
        return s;
    }

    synchronized void logoutAll() {
        sessions.clear();
    }

    synchronized void logout(String key) {
        sessions.remove(key);
    }

    // ---------------------------------------------------------------- look-ups

    static Seed.Device device(Seed.Site site, String key) {
        for (Seed.Device d : site.devices)
            if (d.device_key.equals(key)) return d;
        return null;
    }

    static Seed.Group group(Seed.Site site, String key) {
        for (Seed.Group g : site.groups)
            if (g.group_key.equals(key)) return g;
        return null;
    }

    static Seed.Scenario scenario(Seed.Site site, String key) {
        for (Seed.Scenario s : site.scenarios)
            if (s.scenario_key.equals(key)) return s;
        return null;
    }

    static Seed.Room room(Seed.Site site, String key) {
        for (Seed.Room r : site.rooms)
            if (r.room_key.equals(key)) return r;
        return null;
    }

    static String roomLabel(Seed.Site site, Seed.Device d) {
        Seed.Room r = room(site, d.room_key);
        return r == null ? "" : r.label;
    }

    static String value(Seed.Device d, String stateClsid, int index) {
        Seed.State st = d.states.get(stateClsid);
        if (st == null) return null;
        for (int i = 0; i < st.values.size(); i++)
            if (index(st, i) == index) return st.values.get(i).value;
        return null;
    }

    static int index(Seed.State st, int position) {
        Integer i = st.values.get(position).index;
        return i == null ? position : i;
    }

    /** A device's alarm flag: raised while a detector is triggered, else the seeded flag. */
    static boolean alarm(Seed.Device d) {
        String t = value(d, STATE + "TRIGGERRED", 0);
        return t != null ? Boolean.parseBoolean(t) : d.alarm;
    }

    /** Whether the device counts as on, for consumption. */
    static boolean isOn(Seed.Device d) {
        for (Map.Entry<String, Seed.State> e : d.states.entrySet()) {
            String name = e.getKey().substring(STATE.length());
            if (!name.matches("LIGHT|SOCKET|LED|SWITCHED-ON|ISPOWERED|STARTED|THERMOSTAT|STATE-(?!HYGROSTAT-LOCK).*")) continue;
            if (e.getValue().values.isEmpty()) continue;
            String v = e.getValue().values.get(0).value;
            if ("true".equalsIgnoreCase(v)) return true;
        }
        String pct = value(d, STATE + "POSITION-PERCENTAGE", 0);
        return pct != null && number(pct) > 0;
    }

    /** Current draw in watts: the device's power while on, scaled by a dimmer's position. */
    static double power(Seed.Device d) {
        if (d.power_w <= 0 || !isOn(d)) return 0;
        String pct = value(d, STATE + "POSITION-PERCENTAGE", 0);
        if (pct != null && d.states.containsKey(STATE + "LIGHT")) return d.power_w * number(pct) / 100.0;
        return d.power_w;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- commands

    /**
     * Executes one command on a scenario (RUN), a device or a group, as ws_execute_action and its
     * login twin do. A device whose actions do not list the command refuses it.
     */
    synchronized Result execute(Session s, String target, String prop, String action, int propNumr,
                                String descriptor, String password) {
        Seed.Site site = s.site;
        Seed.Scenario sc = scenario(site, target);
        if (sc != null) {
            if (!(ACTION + "RUN").equals(action)) return new Result(false, null);
            if (sc.password_required && !samePassword(s.user, password))
                return new Result(false, "AUTHORIZATION_BY_PASS");
            for (Seed.Task t : sc.tasks) {
                Seed.Device d = device(site, t.device_key);
                if (d != null) apply(d, t.prop, t.action, 0, t.descriptor);
                else if (group(site, t.device_key) != null)
                    for (Seed.Device m : members(site, group(site, t.device_key)))
                        apply(m, t.prop, t.action, 0, t.descriptor);
            }
            sc.last_exec = String.valueOf(System.currentTimeMillis());
            return new Result(true, null);
        }
        Seed.Device d = device(site, target);
        if (d != null) {
            Map<String, String> args = arguments(descriptor);
            String code = password != null ? password : args.containsKey("password") ? args.get("password") : args.get("code");
            if (d.code != null && !d.code.equals(code)) return new Result(false, "AUTHORIZATION_BY_PASS");
            if (!offers(d.actions, prop, action)) return new Result(false, null);
            if (args.containsKey("index")) propNumr = (int) number(args.get("index"));
            apply(d, prop, action, propNumr, descriptor);
            if (d.code != null && STATE_CHANGING_ALARM.matcher(action).matches()) {
                log(site, d, action.substring(ACTION.length()));
                if (isTyxal(d)) tyxalEvent(d, s.user, action.substring(ACTION.length()));
            }
            if ((ACTION + "ALARM-ACKNOWLEDGE-EVENTS").equals(action))
                for (Seed.TyxalEvent e : d.tyxal_history) e.acknowledged = true;
            return new Result(true, null);
        }
        Seed.Group g = group(site, target);
        if (g != null) {
            if (!offers(g.actions, prop, action)) return new Result(false, null);
            for (Seed.Device m : members(site, g)) apply(m, prop, action, propNumr, descriptor);
            return new Result(true, null);
        }
        return new Result(false, null);
    }

    private static final Pattern STATE_CHANGING_ALARM = Pattern.compile(ACTION + "ALARM-(FULL-ARMING|STOP|MAINTENANCE)");

    static boolean samePassword(Seed.User u, String password) {
        return password != null && u.password != null && u.password.equals(password);
    }

    private static boolean offers(List<Seed.Action> actions, String prop, String action) {
        for (Seed.Action a : actions)
            if (a.action.equals(action) && (a.prop == null || prop == null || a.prop.equals(prop) || "0".equals(prop)))
                return true;
        return false;
    }

    static List<Seed.Device> members(Seed.Site site, Seed.Group g) {
        List<Seed.Device> out = new ArrayList<>();
        for (String k : g.devices) {
            Seed.Device d = device(site, k);
            if (d != null) out.add(d);
        }
        return out;
    }

    /** Applies every matching rule to the device's states, then keeps linked states coherent. */
    void apply(Seed.Device d, String prop, String action, int propNumr, String descriptor) {
        String percentBefore = value(d, STATE + "POSITION-PERCENTAGE", 0);
        String lightBefore = value(d, STATE + "LIGHT", 0);
        for (Seed.Rule r : seed.rules) {
            if (r.prop != null && !r.prop.equals(prop)) continue;
            if (r.action != null && !r.action.equals(action)) continue;
            Seed.State st = d.states.get(r.state);
            if (st == null || st.values.isEmpty()) continue;
            int pos = 0;
            if (st.values.size() > 1)
                for (int i = 0; i < st.values.size(); i++)
                    if (index(st, i) == propNumr) pos = i;
            Seed.Value v = st.values.get(pos);
            v.value = evaluate(r.value, v.value, descriptor, d.device_clsid.matches(".*-(STORE-BANNE|ECRAN-DE-CINEMA)"));
        }
        if (!d.queue.isEmpty() && prop != null && prop.matches("CLSID-DEVC-PROP-(NEXT|PREVIOUS)")) {
            int n = (int) number(value(d, STATE + "CURRENTTRACKNUMBER", 0)) + (prop.endsWith("NEXT") ? 1 : -1);
            playing(d, Math.max(1, Math.min(d.queue.size(), n)), true);
        }
        String percent = value(d, STATE + "POSITION-PERCENTAGE", 0);
        String light = value(d, STATE + "LIGHT", 0);
        if (percent != null && !percent.equals(percentBefore)) {
            set(d, STATE + "LIGHT", number(percent) > 0 ? "true" : "false");
            String ud = value(d, STATE + "POSITION-UD", 0);
            if (ud != null && ud.startsWith("POSSTATE"))
                set(d, STATE + "POSITION-UD", number(percent) >= 100 ? "POSSTATE_LOW" : number(percent) <= 0 ? "POSSTATE_HIGH" : "POSSTATE_INTERMEDIATE");
        } else if (percent != null && light != null && !light.equals(lightBefore)) {
            set(d, STATE + "POSITION-PERCENTAGE", Boolean.parseBoolean(light) ? "100" : "0");
        }
    }

    private static void set(Seed.Device d, String state, String value) {
        Seed.State st = d.states.get(state);
        if (st != null && !st.values.isEmpty()) st.values.get(0).value = value;
    }

    static String evaluate(String expr, String current, String descriptor, boolean rollsOut) {
        if (expr == null) return current;
        switch (expr) {
            case "$value": {
                String v = argument(descriptor);
                return v == null ? current : v;
            }
            case "$rgb": {
                // A colour as the app reads it: # and six hex digits from the red, green and blue arguments.
                Map<String, String> a = arguments(descriptor);
                if (!a.containsKey("red") || !a.containsKey("green") || !a.containsKey("blue")) return current;
                return String.format("#%02x%02x%02x", (int) number(a.get("red")), (int) number(a.get("green")), (int) number(a.get("blue")));
            }
            case "$toggle":
                return kindOf(current, !isHigh(current));
            case "$on":
                return kindOf(current, true);
            case "$off":
                return kindOf(current, false);
            case "$open":
            case "$closed":
                // A motor's end: closed is 100 % and POSSTATE_LOW, open 0 % and POSSTATE_HIGH, as the
                // app reads them; an awning or a cinema screen is open at 100 % and LOW.
                return current != null && current.startsWith("POSSTATE")
                        ? (expr.equals("$closed") != rollsOut ? "POSSTATE_LOW" : "POSSTATE_HIGH")
                        : (expr.equals("$closed") != rollsOut ? "100" : "0");
            default:
                return expr;
        }
    }

    private static boolean isHigh(String v) {
        return "true".equalsIgnoreCase(v) || "POSSTATE_HIGH".equals(v) || "POSSTATE_INTERMEDIATE".equals(v)
                || (v != null && v.matches("[0-9]+([.,][0-9]+)?") && number(v) > 0);
    }

    private static String kindOf(String current, boolean high) {
        if (current != null && current.startsWith("POSSTATE")) return high ? "POSSTATE_HIGH" : "POSSTATE_LOW";
        if (current != null && current.matches("[0-9]+([.,][0-9]+)?")) return high ? "100" : "0";
        return high ? "true" : "false";
    }

    private static final Pattern ARG = Pattern.compile("<name>(.*?)</name>\\s*<value>(.*?)</value>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** The named arguments of an action descriptor ({@code <Args><Arg><name>n</name><value>v</value></Arg>…}), names in lower case. */
    static Map<String, String> arguments(String descriptor) {
        Map<String, String> out = new LinkedHashMap<>();
        if (descriptor != null)
            for (Matcher m = ARG.matcher(descriptor); m.find(); )
                out.put(m.group(1).trim().toLowerCase(), m.group(2).trim());
        return out;
    }

    /**
     * The value an action sets: its first argument that is not an access code or an index, or the
     * descriptor itself when it is plain text.
     */
    static String argument(String descriptor) {
        if (descriptor == null || descriptor.isEmpty()) return null;
        for (Map.Entry<String, String> e : arguments(descriptor).entrySet())
            if (!e.getKey().matches("password|code|index|gache")) return e.getValue();
        return descriptor.contains("<") ? null : descriptor;
    }

    // ---------------------------------------------------------------- scenarios, alarms, logs

    synchronized boolean setActivate(Seed.Site site, String scenarioKey, String activate) {
        Seed.Scenario sc = scenario(site, scenarioKey);
        if (sc == null) return false;
        sc.activate_state = String.valueOf(Boolean.parseBoolean(activate));
        return true;
    }

    /** KNX alarm: arms or disarms every zone when the code matches. */
    synchronized Result activateGroup(Seed.Site site, String deviceKey, String password, String activation) {
        Seed.Device d = device(site, deviceKey);
        Seed.State st = d == null ? null : d.states.get(STATE + "STATE-KNX-ALARM");
        if (st == null) return new Result(false, null);
        if (d.code == null || !d.code.equals(password)) return new Result(false, "AUTHORIZATION_BY_PASS");
        boolean on = Boolean.parseBoolean(activation);
        for (Seed.Value v : st.values) v.value = String.valueOf(on);
        log(site, d, on ? "ARMED" : "DISARMED");
        return new Result(true, null);
    }

    private void log(Seed.Site site, Seed.Device d, String message) {
        Seed.AlertLog l = new Seed.AlertLog();
        l.label = d.label;
        l.message = message;
        l.devc_clsid = d.device_clsid;
        l.date = System.currentTimeMillis();
        site.alert_logs.add(l);
    }

    static boolean isTyxal(Seed.Device d) {
        return d != null && d.device_clsid.endsWith("-ALARME-TYXAL-PLUS");
    }

    /** A Tyxal+ panel records each change of its operating mode, and who made it, as an on/off entry. */
    private static void tyxalEvent(Seed.Device d, Seed.User u, String mode) {
        Seed.TyxalEvent e = new Seed.TyxalEvent();
        e.label = mode;
        e.timestamp = System.currentTimeMillis();
        e.originatorId = u.user_key;
        e.originatorName = u.nickname;
        e.originatorType = "USER";
        e.on_off = true;
        e.acknowledged = true;
        d.tyxal_history.add(e);
    }

    /** Drops the user's picture of a room: the room shows the box's own again. Null for an unknown room. */
    synchronized String cancelRoomPicture(Seed.Site site, String roomKey) {
        Seed.Room r = room(site, roomKey);
        if (r == null) return null;
        if (r.default_picture_key != null) r.picture_key = r.default_picture_key;
        return r.picture_key;
    }

    // ---------------------------------------------------------------- Sonos

    /** Moves a player's track to a time position, within the track's duration when the player knows it. */
    synchronized boolean setTrackPosition(Seed.Site site, String deviceKey, int seconds) {
        Seed.Device d = device(site, deviceKey);
        if (!isSonos(d) || seconds < 0 || value(d, STATE + "TRACKTIMEPOSITION", 0) == null) return false;
        String duration = value(d, STATE + "TRACKDURATION", 0);
        if (duration != null && number(duration) > 0 && seconds > number(duration)) return false;
        set(d, STATE + "TRACKTIMEPOSITION", String.valueOf(seconds));
        return true;
    }

    static boolean isSonos(Seed.Device d) {
        return d != null && d.device_clsid.endsWith("-SONOS");
    }

    /** Entries under an explore path: the library's, the players' line-ins (IN:) or a search (SC:term). */
    synchronized List<Seed.Track> explore(Seed.Site site, String path) {
        List<Seed.Track> out = new ArrayList<>();
        if (path.startsWith("IN:")) {
            for (Seed.Device d : site.devices) {
                if (!isSonos(d)) continue;
                Seed.Track t = new Seed.Track();
                t.id = "IN:" + d.device_key;
                t.title = d.label;
                t.device_key = d.device_key;
                t.number = out.size() + 1;
                out.add(t);
            }
        } else if (path.startsWith("SC:")) {
            String term = path.substring(path.lastIndexOf(':') + 1).toLowerCase();
            for (List<Seed.Track> list : site.sonos_library.values())
                for (Seed.Track t : list)
                    if (!t.container && (contains(t.title, term) || contains(t.artist, term) || contains(t.album, term)))
                        out.add(t);
        } else if (site.sonos_library.containsKey(path)) {
            out.addAll(site.sonos_library.get(path));
        }
        return out;
    }

    private static boolean contains(String s, String term) {
        return s != null && s.toLowerCase().contains(term);
    }

    private static Seed.Track findTrack(Seed.Site site, String idOrUri) {
        for (List<Seed.Track> list : site.sonos_library.values())
            for (Seed.Track t : list)
                if (idOrUri.equals(t.id) || idOrUri.equals(t.rincon_uri)) return t;
        return null;
    }

    /** Appends a track, given by its rincon uri, to a player's queue; plays it when asked. */
    synchronized boolean enqueue(Seed.Site site, String deviceKey, String uri, String metadata, boolean play) {
        Seed.Device d = device(site, deviceKey);
        if (!isSonos(d) || uri == null) return false;
        Seed.Track known = findTrack(site, uri);
        Seed.Track t = new Seed.Track();
        t.rincon_uri = uri;
        t.metadata = metadata;
        t.id = known != null ? known.id : uri;
        t.title = known != null ? known.title : uri;
        t.artist = known != null ? known.artist : "";
        t.album = known != null ? known.album : "";
        t.cover = known != null ? known.cover : "";
        d.queue.add(t);
        if (play) playing(d, d.queue.size(), true);
        return true;
    }

    synchronized boolean clearQueue(Seed.Site site, String deviceKey) {
        Seed.Device d = device(site, deviceKey);
        if (!isSonos(d)) return false;
        d.queue.clear();
        playing(d, 0, false);
        return true;
    }

    /** Queue numbers start at 1. */
    synchronized boolean removeFromQueue(Seed.Site site, String deviceKey, int number) {
        Seed.Device d = device(site, deviceKey);
        if (!isSonos(d) || number < 1 || number > d.queue.size()) return false;
        d.queue.remove(number - 1);
        int current = (int) number(value(d, STATE + "CURRENTTRACKNUMBER", 0));
        playing(d, Math.min(current, d.queue.size()), d.queue.size() > 0 && isHigh(value(d, STATE + "STATE-ISPLAYING", 0)));
        return true;
    }

    synchronized boolean reorder(Seed.Site site, String deviceKey, int src, int dest) {
        Seed.Device d = device(site, deviceKey);
        if (!isSonos(d) || src < 1 || src > d.queue.size() || dest < 1 || dest > d.queue.size()) return false;
        d.queue.add(dest - 1, d.queue.remove(src - 1));
        return true;
    }

    synchronized boolean setCurrentTrack(Seed.Site site, String deviceKey, int number) {
        Seed.Device d = device(site, deviceKey);
        if (!isSonos(d) || number < 1 || number > d.queue.size()) return false;
        playing(d, number, true);
        return true;
    }

    synchronized boolean listenLineIn(Seed.Site site, String deviceKey, String sourceKey) {
        Seed.Device d = device(site, deviceKey), src = device(site, sourceKey);
        if (!isSonos(d) || !isSonos(src)) return false;
        set(d, STATE + "STATE-TITLE", src.label);
        set(d, STATE + "STATE-ARTIST", "");
        set(d, STATE + "ALBUM", "");
        set(d, STATE + "STATE-ISPLAYING", "true");
        return true;
    }

    /** The favourites live under the library's FV:2 path. */
    synchronized boolean favorite(Seed.Site site, String id, boolean add) {
        return favorite(site, id, add, findTrack(site, id));
    }

    /** Adds the media that the player's coordinator plays (its current queue entry), as when no path is sent. */
    synchronized boolean favoritePlaying(Seed.Site site, String deviceKey) {
        Seed.Device d = device(site, deviceKey);
        d = d == null ? null : device(site, coordinator(d));
        int n = isSonos(d) ? (int) number(value(d, STATE + "CURRENTTRACKNUMBER", 0)) : 0;
        return n >= 1 && n <= d.queue.size() && favorite(site, d.queue.get(n - 1).id, true, d.queue.get(n - 1));
    }

    private static boolean favorite(Seed.Site site, String id, boolean add, Seed.Track t) {
        List<Seed.Track> fav = site.sonos_library.get("FV:2");
        if (fav == null) site.sonos_library.put("FV:2", fav = new ArrayList<>());
        for (int i = 0; i < fav.size(); i++)
            if (id.equals(fav.get(i).id)) {
                if (!add) fav.remove(i);
                return true;
            }
        if (!add || t == null) return false;
        fav.add(t);
        return true;
    }

    /** The first player listed becomes the coordinator of all the others. */
    synchronized boolean makeGroup(Seed.Site site, List<String> keys) {
        if (keys.isEmpty()) return false;
        for (String k : keys)
            if (!isSonos(device(site, k))) return false;
        for (String k : keys) set(device(site, k), STATE + "COORDINATORKEY", keys.get(0));
        return true;
    }

    static String coordinator(Seed.Device d) {
        String c = value(d, STATE + "COORDINATORKEY", 0);
        return c == null || c.isEmpty() ? d.device_key : c;
    }

    /** Sets the current queue entry (0 = none) and copies its title, artist, album and cover to the player's states. */
    private static void playing(Seed.Device d, int number, boolean play) {
        Seed.Track t = number >= 1 && number <= d.queue.size() ? d.queue.get(number - 1) : null;
        set(d, STATE + "CURRENTTRACKNUMBER", String.valueOf(t == null ? 0 : number));
        set(d, STATE + "STATE-TITLE", t == null ? "" : t.title);
        set(d, STATE + "STATE-ARTIST", t == null ? "" : t.artist);
        set(d, STATE + "ALBUM", t == null ? "" : t.album);
        set(d, STATE + "STATE-COVERLINK", t == null || t.cover == null ? "" : t.cover);
        set(d, STATE + "STATE-ISPLAYING", String.valueOf(t != null && play));
    }
}
