/*
 * Builds TLS client objects that skip server checks: an SSLContext whose single trust manager
 * accepts every certificate chain, and a hostname verifier that accepts every host. The two are
 * independent, so a caller that wants both must install both.
 */
package org.n52.security.support.net.client.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Creates TLS objects that trust any server. AVOID THIS BEHAVIOR FOR PRODUCTION SYSTEMS
 */
public class SSLContextFactory {

	public SSLContext createTrustAnyServerSSLContext() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Passing null key managers and null random lets init fall back to its defaults; the
			// empty check methods below never reject a chain.
			context.init(null, new TrustManager[] { new X509TrustManager() {

				@Override
				public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
				}

				@Override
				public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

			} }, null);
			return context;
		}
		catch (GeneralSecurityException e) {
			// A missing TLS algorithm or a failed init reaches callers as an unchecked
			// IllegalStateException that wraps the cause.
			throw new IllegalStateException(e);
		}
	}

	public HostnameVerifier createTrustAnyHostnameVerifier() {
		return new HostnameVerifier() {

			@Override
			public boolean verify(final String hostname, final SSLSession session) {
				return true;
			}

		};
	}

}
