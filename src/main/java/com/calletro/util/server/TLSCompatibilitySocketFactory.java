/*
 * Wraps a platform SSLSocketFactory so that every socket it hands out allows only protocols whose
 * names contain TLS, plus TLSv1.1 and TLSv1.2. Each constructor builds the inner factory from a
 * TLS SSLContext, either with default trust managers or with the ones passed in. Every
 * createSocket overload delegates to that inner factory and sends the result through
 * enableTLSOnSocket. Cipher-suite queries pass straight through. getTrustManager stands apart: it
 * returns the platform's default X509 trust manager.
 */
package com.calletro.util.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TLSCompatibilitySocketFactory extends SSLSocketFactory {


    /**
     * Set by whichever constructor runs; all socket creation goes through it.
     */
    private SSLSocketFactory internalSSLSocketFactory;

    public TLSCompatibilitySocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments select the default key managers, trust managers and random source.
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();
    }

    private Socket enableTLSOnSocket(Socket socket) {
        // Null sockets and sockets that are not SSLSocket are returned untouched.
        if (socket != null && (socket instanceof SSLSocket)) {
            ArrayList<String> supportedProtocols = new ArrayList();

            for (String protocol : ((SSLSocket) socket).getEnabledProtocols()) {
                // Drops enabled protocols without TLS in their name. Example: ["SSLv3", "TLSv1"]
                // becomes ["TLSv1", "TLSv1.1", "TLSv1.2"] after the two additions below.
                if (protocol.toUpperCase().contains("TLS")) {
                    supportedProtocols.add(protocol);
                }
            }

            // These names are added even if the socket does not list them. setEnabledProtocols
            // throws IllegalArgumentException for a protocol the socket does not support.
            if (!supportedProtocols.contains("TLSv1.1")) {
                supportedProtocols.add("TLSv1.1");
            }

            if (!supportedProtocols.contains("TLSv1.2")) {
                supportedProtocols.add("TLSv1.2");
            }

            ((SSLSocket) socket).setEnabledProtocols(supportedProtocols.toArray(new String[supportedProtocols.size()]));
        }

        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket. Its protocol list is still set here, before any
        // handshake.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    /**
     * Gets the default TrustManagerFactory, initialised with a null KeyStore so that it uses the
     * platform's default trust store.
     */
    public X509TrustManager getTrustManager() throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Anything other than exactly one X509TrustManager is treated as an error and raises
        // IllegalStateException.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{trustManager}, null);

        return trustManager;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already-open socket. autoClose controls whether closing the TLS
        // socket also closes the underlying one.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
    }


    /**
     * Same as the no-argument constructor, but with the caller's trust managers and a new
     * SecureRandom. A null array falls back to the default trust managers.
     */
    public TLSCompatibilitySocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, new SecureRandom());
        internalSSLSocketFactory = context.getSocketFactory();
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

}
