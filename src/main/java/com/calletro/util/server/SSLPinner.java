package com.calletro.util.server;

import com.calletro.util.APLogger;

import okhttp3.OkHttpClient;

/**
 * TLS set-up of a client: the TLS socket factory (TLS 1.1 and 1.2 enabled) over the default
 * trust store; no certificate pins are configured.
 */
public class SSLPinner {

    public static void apply(OkHttpClient.Builder builder) {
        // If the factory cannot be created, the error is logged and the builder keeps OkHttp's
        // default TLS setup, so building the client still goes ahead.
        try {
            TLSCompatibilitySocketFactory factory = new TLSCompatibilitySocketFactory();
            builder.sslSocketFactory(factory, factory.getTrustManager());
        } catch (Exception e) {
            APLogger.error("SSLPinner", "TLS socket factory not set, OkHttp's default kept", e);
        }
    }
}
