/*
 * Creates TLS sockets for the Apache HTTP client from its own SSLContext, not from the context the
 * superclass builds from the given truststore. That context is initialized with null key managers,
 * trust managers and random source, so the JSSE defaults apply. Layering a socket over an existing
 * connection also runs the superclass hostname verifier.
 */
package org.fenrenex.gamestore.client;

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

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * getInstance can throw NoSuchAlgorithmException, which the constructor declares; this
     * initializer runs after super(truststore) returns.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

	    /* Now we initialize the SSLContext with the platform's default TrustManagers. */

        sslContext.init(null, null, null);
    }


    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // If the host does not match the certificate, verify throws and the exception reaches the
        // caller instead of a socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

}
