package com.belritix.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belritix.domobox.discover.DiscoverResponseBody;
import com.belritix.smartlib.helpers.NetworkManager;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the boxes of the local network. send() broadcasts the datagram REQUEST to UDP port PORT;
 * each box answers to the sender with a JSON DiscoverResponseBody. Answers are collected for
 * ROUND_MS and handed to every listener on the receiving thread, with the current Wi-Fi SSID (null
 * off Wi-Fi). A listener added later is first given the answers of the last (or current) round.
 * The address asked is the system property ADDRESS_PROPERTY when set (127.0.0.1 in test runs),
 * otherwise the broadcast address.
 */
public class DiscoverManager {

    public interface OnBoxReceivedListener {
        void onBoxReceived(InetAddress address, DiscoverResponseBody response, String ssid);
    }

    public static final int PORT = 8092;
    public static final String REQUEST = "DISCOVER";
    public static final String ADDRESS_PROPERTY = "belritix.discover.address";
    private static final int ROUND_MS = 1500;

    private static final Logger log = LoggerFactory.getLogger(DiscoverManager.class);
    private static DiscoverManager instance;

    private final List<OnBoxReceivedListener> listeners = new CopyOnWriteArrayList<>();
    /** The answers of the last (or current) round. */
    private final List<Answer> lastAnswers = new ArrayList<>();
    private Context context;

    public static synchronized DiscoverManager getInstance() {
        if (instance == null)
            instance = new DiscoverManager();
        return instance;
    }

    /** Called once at application start; the SSID is read through this context. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Adds a listener; the answers of the last (or current) round reach it next on the main thread, while it listens. */
    public void addListener(final OnBoxReceivedListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
        final List<Answer> known;
        synchronized (lastAnswers) {
            known = new ArrayList<>(lastAnswers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Answer answer : known)
                    if (listeners.contains(listener))
                        listener.onBoxReceived(answer.address, answer.body, answer.ssid);
            }
        });
    }

    public void removeListener(OnBoxReceivedListener listener) {
        listeners.remove(listener);
    }

    /** Starts one discovery round on a background thread. */
    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                discover();
            }
        }, "discover").start();
    }

    private void discover() {
        String ssid = context != null && NetworkManager.IsWifiConnected(context) ? NetworkManager.getSSID(context) : null;
        byte[] request = REQUEST.getBytes(StandardCharsets.UTF_8);
        synchronized (lastAnswers) {
            lastAnswers.clear();
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            InetAddress address = InetAddress.getByName(System.getProperty(ADDRESS_PROPERTY, "255.255.255.255"));
            socket.send(new DatagramPacket(request, request.length, address, PORT));

            long end = System.currentTimeMillis() + ROUND_MS;
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                DiscoverResponseBody body;
                try {
                    body = new Gson().fromJson(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), DiscoverResponseBody.class);
                } catch (Exception e) {
                    log.debug("discovery: unreadable answer from {}", packet.getAddress());
                    continue;
                }
                if (body == null)
                    continue;
                synchronized (lastAnswers) {
                    lastAnswers.add(new Answer(packet.getAddress(), body, ssid));
                }
                for (OnBoxReceivedListener listener : listeners)
                    listener.onBoxReceived(packet.getAddress(), body, ssid);
            }
        } catch (Exception e) {
            log.debug("discovery failed: {}", e.toString());
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    private static final class Answer {
        final InetAddress address;
        final DiscoverResponseBody body;
        final String ssid;

        Answer(InetAddress address, DiscoverResponseBody body, String ssid) {
            this.address = address;
            this.body = body;
            this.ssid = ssid;
        }
    }
}
