package com.belritix.stubs.box;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in (not the real box): the box's side of the app's discovery (com.belritix.core.DiscoverManager).
 * It listens on UDP 127.0.0.1 and answers each "DISCOVER" datagram, to its sender, with the box's
 * identity from seed.json as JSON: {"uuid","name","type","system","softwareType"} (codes as text).
 */
public final class DiscoveryResponder {

    /** The port the app asks (DiscoverManager.PORT). */
    public static final int PORT = 8092;

    private final DatagramSocket socket;

    private DiscoveryResponder(DatagramSocket socket) {
        this.socket = socket;
    }

    static DiscoveryResponder start(Seed.BoxInfo box, int port) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("uuid", box.uuid);
        answer.addProperty("name", box.name);
        answer.addProperty("type", String.valueOf(box.hardware_type));
        answer.addProperty("system", String.valueOf(box.os_type));
        answer.addProperty("softwareType", String.valueOf(box.software_type));
        final byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);

        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        DiscoveryResponder responder = new DiscoveryResponder(socket);
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).trim();
                    if ("DISCOVER".equals(text))
                        socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                } catch (IOException e) {
                    // closed by stop(), or a datagram that could not be answered
                }
            }
        }, "discovery-responder");
        thread.setDaemon(true);
        thread.start();
        return responder;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }
}
