/*
 * Replaces the client builder of an OkHttp POST connection so that it uses a custom TLS setup. A
 * trust manager whose checks never throw, and a host name verifier that returns true, are put onto
 * the builder from the superclass. All other request settings come unchanged from
 * OkHttpPostConnection.
 */
package com.wellero.android.cprm.api.connection;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rokejits.android.tool.connection2.internet.okhttp.OkHttpPostConnection;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * The same POST as OkHttpPostConnection, for servers with a self-signed certificate: it trusts any
 * certificate and host name. Used only when BuildConfig.ALLOW_SELF_CERTIFICATE is set.
 */
public class FakeHttpPostConnection extends OkHttpPostConnection {

    public FakeHttpPostConnection(Context context, String url, MediaType mediaType, String body) {
        super(context, url, mediaType, body);
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    protected OkHttpClient.Builder createClientBuilder() {
        // Both check methods are empty, so no certificate chain is rejected. The accepted-issuer
        // list is empty.
        X509TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, null);
            // The same trust manager is given both to the SSL context and to sslSocketFactory, so
            // OkHttp's own checks use it too.
            return super.createClientBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
        } catch (GeneralSecurityException e) {
            // A failure to create or set up the TLS context surfaces as an unchecked exception
            // from createClientBuilder.
            throw new IllegalStateException(e);
        }
    }
}
