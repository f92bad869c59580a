/*
 * Builds an OkHttp client whose TLS layer and host name check accept every server, and which
 * ServiceFactory's Retrofit clients for the box and the update server use.
 */
package net;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * OkHttp clients for the box, whose HTTPS certificate is self-signed.
 */
public class OkHttpBuilder {

    /**
     * A client that trusts any certificate and any host name, as BaseApplication makes
     * HttpsURLConnection do; with the same 30 s timeouts as NetworkManager.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // One instance serves both the SSLContext and OkHttp's two-argument sslSocketFactory,
            // which needs the trust manager that built the factory.
            final X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                // Returning without throwing is how a trust manager accepts a chain, so every
                // server chain passes.
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // An empty array, rather than null, lists no accepted issuers.
                    return new X509Certificate[0];
                }
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered.
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());

            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    })
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            // Setup failures such as NoSuchAlgorithmException are rethrown unchecked, so callers
            // need no try block.
            throw new RuntimeException(e);
        }
    }
}
