/*
 * Builds a TLS server context from a PKCS12 key store under target/, running the JDK's keytool
 * once to create that store when it is missing; later calls and runs reuse the same file.
 */
package com.belritix.stubs.box;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (not the real box): the self-signed certificate of the stand-in servers. The app
 * trusts any certificate, so the JDK's keytool makes one at first start, into target/.
 */
final class Tls {

    private static final char[] PASSWORD = "standin".toCharArray();

    private Tls() {
    }

    static synchronized SSLContext context(File root) throws IOException {
        File store = new File(root, "target/stand-in-tls.p12");
        try {
            if (!store.isFile()) {
                store.getParentFile().mkdirs();
                // made under a name of its own, then moved in place, so that two runs starting
                // together never read a half-written file
                File tmp = new File(store.getParentFile(), "stand-in-tls-" + System.nanoTime() + ".p12");
                String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                        "-ext", "SAN=ip:127.0.0.1,dns:localhost,dns:update.homebox.example,dns:update.homeportal.example",
                        "-storetype", "PKCS12", "-keystore", tmp.getPath(),
                        "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                        .redirectErrorStream(true).start();
                // The merged output is drained before waitFor, so keytool cannot stall on a full
                // pipe.
                byte[] log = readAll(p.getInputStream());
                if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(log, "UTF-8"));
                java.nio.file.Files.move(tmp.toPath(), store.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                        java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("no TLS context", e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
