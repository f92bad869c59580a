/*
 * Answers HTTP/1.1 requests on 127.0.0.1. One pooled daemon task accepts connections and hands
 * each socket to connection. That method loops over the requests on the socket: it reads the
 * request line, headers and body, splits the raw target at the first '?' for the Handler, and
 * writes the Reply with a Content-Length. Every accepted socket stays in open until it ends, so
 * stop can close it.
 */
package com.belritix.stubs.box;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in (not part of the app): the small HTTP/1.1 server under the box and update-server
 * stand-ins, on the JDK's sockets. The JDK's com.sun.net.httpserver refuses a request whose
 * target holds characters such as '<', '>' or a space, and the app writes its query values
 * unencoded (a JVM client sends them as they are), so the target is taken here as raw text.
 * Keep-alive, Content-Length and chunked request bodies are handled; nothing more.
 */
final class MiniHttpServer {

    interface Handler {
        Reply handle(String method, String rawPath, String rawQuery, byte[] body) throws Exception;
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        /** A SOAP fault carrying the box's error code, answered with HTTP 500. */
        static Reply fault(String errorCode) {
            return new Reply(500, "text/xml; charset=utf-8", Xml.fault(errorCode).getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", new byte[0]);
        }
    }

    private final ServerSocket server;
    private final Handler handler;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());

    /** Binds 127.0.0.1:port (0 = any free port), over TLS when a context is given. */
    MiniHttpServer(int port, SSLContext tls, Handler handler) throws IOException {
        server = tls != null ? tls.getServerSocketFactory().createServerSocket() : new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.handler = handler;
    }

    void start() {
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    open.add(s);
                    pool.execute(() -> connection(s));
                } catch (IOException e) {
                    // closed by stop(), or a failed handshake: go on while the socket is open
                }
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        synchronized (open) {
            for (Socket s : open)
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already closed
                }
        }
        pool.shutdownNow();
    }

    private void connection(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = line(in);
                if (requestLine == null) break;
                if (requestLine.isEmpty()) continue;
                int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
                if (first < 0 || last <= first) break;
                String method = requestLine.substring(0, first);
                String target = requestLine.substring(first + 1, last);
                int length = 0;
                boolean chunked = false, close = requestLine.endsWith("HTTP/1.0");
                // Unlike an HTTP/1.1 server, this one does not refuse a request that lacks a Host
                // header with 400, and it sends no 100 Continue for Expect: 100-continue.
                for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
                    String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase(Locale.ROOT);
                    String value = h.substring(h.indexOf(':') + 1).trim();
                    if (name.equals("content-length")) length = Integer.parseInt(value);
                    else if (name.equals("transfer-encoding")) chunked = value.equalsIgnoreCase("chunked");
                    else if (name.equals("connection")) close = value.equalsIgnoreCase("close");
                }
                byte[] body = chunked ? chunked(in) : read(in, length);
                int q = target.indexOf('?');
                Reply reply;
                try {
                    reply = handler.handle(method, q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1), body);
                } catch (Exception e) {
                    reply = Reply.fault("OTHER");
                }
                String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error")
                        + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                        + (close ? "\r\nConnection: close" : "") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(method)) out.write(reply.body);
                out.flush();
                if (close) break;
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP
        } finally {
            open.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** One CRLF-ended line (ISO-8859-1), or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int n = b.length();
                if (n > 0 && b.charAt(n - 1) == '\r') b.setLength(n - 1);
                return b.toString();
            }
            b.append((char) c);
        }
        return b.length() == 0 ? null : b.toString();
    }

    private static byte[] read(InputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        for (int off = 0, n; off < length; off += n)
            if ((n = in.read(b, off, length - off)) < 0) throw new IOException("short body");
        return b;
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String size = line(in);
            if (size == null) throw new IOException("short body");
            // Chunk extensions after ';' are dropped, trailer fields are discarded, and the CRLF
            // after each chunk's data is read without being checked.
            int n = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) {
                while (true) {
                    String trailer = line(in);
                    if (trailer == null || trailer.isEmpty()) return out.toByteArray();
                }
            }
            out.write(read(in, n));
            line(in);
        }
    }
}
