/*
 * Adapts Volley's HurlStack so each request's HttpURLConnection is opened through an OkHttpClient.
 * The constructor sets 30-second connect and read timeouts and a default TLS socket factory on the
 * client before any connection is made.
 */
package net.calnero.paytm.common.http;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class OkHttpStack extends HurlStack {
    private final OkHttpClient client;

    public OkHttpStack() {
        this(new OkHttpClient());
    }

    /**
     * The passed client is changed in place, so these settings also apply to any other code
     * sharing it.
     */
    public OkHttpStack(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException(
                    "OkHttpClient Client must not be null.");
        }
        this.client = client;
        client.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(30000L, TimeUnit.MILLISECONDS);
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the platform's default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
        this.client.setSslSocketFactory(sslContext.getSocketFactory());
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return this.client.open(url);
    }
}
