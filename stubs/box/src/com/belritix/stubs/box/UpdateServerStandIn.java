package com.belritix.stubs.box;

import com.belritix.stubs.box.MiniHttpServer.Reply;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (not the real server): a plain stand-in for the update server (update.homebox.example
 * and update.homeportal.example, port 9443), which cannot be had here. It answers the two calls
 * the app makes: the portmap look-up GET /LDWS/rs/portmap/{uuid}, answered with the public address
 * a box reported ({"ip","port_https","port_pc","port_socket"}, 404 for an unknown box), and the
 * push unregistration GET /LDWS/PushNotification/DeregistrationGoogleKey?type=0&key=&registration_id=,
 * which drops a token a box registered. Its host names are pointed at 127.0.0.1 by a hosts setting.
 */
public final class UpdateServerStandIn {

    private final MiniHttpServer https;
    private final Map<String, String> portmap = new HashMap<>();
    /**
     * Push tokens by key: one register for every stand-in in the JVM (its sandboxes included), as there is one update
     * server: the app unregisters at its fixed port (9443), whichever stand-in the box it uses reports to.
     */
    @SuppressWarnings("unchecked")
    private final Map<String, Set<String>> pushTokens = (Map<String, Set<String>>) System.getProperties()
            .computeIfAbsent("belritix.update.pushTokens", k -> new ConcurrentHashMap<String, Set<String>>());

    private UpdateServerStandIn(File root, int port) throws IOException {
        https = new MiniHttpServer(port, Tls.context(root), this::serve);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port); {@code root} is the project folder (for target/). */
    public static UpdateServerStandIn start(File root, int port) throws IOException {
        UpdateServerStandIn s = new UpdateServerStandIn(root, port);
        s.https.start();
        return s;
    }

    public int port() {
        return https.port();
    }

    public void stop() {
        https.stop();
    }

    /** What a box reports: where it can be reached from outside. */
    synchronized void portmap(String uuid, String ip, int portHttps, int portPc, int portSocket) {
        portmap.put(uuid, "{\"ip\":\"" + ip + "\",\"port_https\":" + portHttps + ",\"port_pc\":" + portPc
                + ",\"port_socket\":" + portSocket + "}");
    }

    void registerPush(String key, String registrationId) {
        pushTokens.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(registrationId);
    }

    /** Whether a push token is registered under a key (md5 of uuid + site_key + user_key). */
    public boolean hasPushToken(String key, String registrationId) {
        Set<String> set = pushTokens.get(key);
        return set != null && set.contains(registrationId);
    }

    private synchronized Reply serve(String method, String path, String rawQuery, byte[] body) {
        if (path.startsWith("/LDWS/rs/portmap/")) {
            String json = portmap.get(path.substring("/LDWS/rs/portmap/".length()));
            return json == null ? Reply.notFound() : new Reply(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/LDWS/PushNotification/DeregistrationGoogleKey")) {
            Map<String, String> q = BoxStandIn.query(rawQuery);
            String regId = q.get("registration_id");
            boolean removed = false;
            for (Map.Entry<String, Set<String>> e : pushTokens.entrySet())
                if (q.get("key") == null || e.getKey().equals(q.get("key")))
                    removed |= e.getValue().remove(regId);
            return Reply.xml(new Xml("PushNotification", "DeregistrationGoogleKey").el("return", removed).end());
        }
        return Reply.notFound();
    }
}
