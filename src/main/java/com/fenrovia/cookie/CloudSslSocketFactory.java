/*
 * Apache SSLSocketFactory whose sockets come from its own TLS context. That context is initialised
 * with a PlatformTrustManager, so server chains are checked against the system trust store rather
 * than the keystore passed to the constructor.
 */
package com.fenrovia.cookie;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CloudSslSocketFactory extends SSLSocketFactory {

	/**
	 * Field initialisers run before the constructor body, so the context exists when init is
	 * called. The null key managers mean no client certificate is presented.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public CloudSslSocketFactory(KeyStore truststore)
			throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);
		PlatformTrustManager tm = new PlatformTrustManager(this);
	    sslContext.init(null, new TrustManager[] { tm }, null);
    }

	@Override
	public Socket createSocket() {
		try {
            // The platform factory's checked exceptions pass through rethrow, since this override
            // declares none.
            return sslContext.getSocketFactory().createSocket();
        } catch (Throwable t) {
            throw rethrow(t);
        }
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Wraps an existing connected socket in TLS for host and port; autoClose decides whether
		// closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
