/*
 * X509 trust manager that forwards every check to the platform's default trust manager, which is
 * found once at construction. CloudSslSocketFactory installs it in its TLS context. A failed check
 * throws CertificateException from the platform manager, which aborts the handshake.
 */
package com.fenrovia.cookie;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager {

	final CloudSslSocketFactory owner;

	private final X509TrustManager platformManager;
	
	PlatformTrustManager(CloudSslSocketFactory owner)
			throws NoSuchAlgorithmException, KeyStoreException
    {
		this.owner = owner;
		platformManager = findPlatformManager();
    }

	// Validates certificate chains against the system's default trust store.
	private static X509TrustManager findPlatformManager()
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null keystore makes the factory use the system's default trusted certificates.
		factory.init((KeyStore) null);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		// Construction then fails, and createHttpClient falls back to a default client because it
		// catches the exception.
		throw new KeyStoreException("no X509TrustManager available");
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		platformManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		platformManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}

}
