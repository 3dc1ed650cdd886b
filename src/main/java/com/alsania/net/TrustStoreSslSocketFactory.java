/*
 * Apache HttpClient socket factory whose sockets come from its own TLS SSLContext, built with
 * trust managers from the given KeyStore. Unconnected sockets come straight from that context.
 * Sockets layered over an existing connection are also checked against the host name with the
 * inherited hostname verifier.
 */
package com.alsania.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustStoreSslSocketFactory extends SSLSocketFactory {

    /**
     * Initialised after the super constructor returns and before the body below, so the
     * constructor always finds a ready SSLContext.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustStoreSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Validate server certificates against the given trust store (system default when null)
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);

        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The verifier throws an IOException on a host name mismatch, so a socket for the wrong
        // host is never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

}
