package org.n52.security.support.net.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.n52.security.support.net.client.ssl.SSLContextFactory;

/**
 * Connection settings for HTTP clients. Factories clone() this before merging per-client values
 * into it, so each created client holds its own instance.
 */
public class HTTPConnectionParameter implements Cloneable {

	private int m_connectTimeoutInSec = 0;
	private int m_readTimeoutInSec = 0;
	/**
	 * An empty string means no proxy. setProxy stores "" for null, so this field stays non-null.
	 */
	private String m_proxy = "";
	private boolean m_useContentEncoding = false;
	private boolean m_followRedirects = false;
	private boolean m_allowChunkedRequestContent = true;
	private boolean m_encodeSpaceCharacterAsPercent = false;
	
	private HostnameVerifier m_SSLHostnameVerifier;
	boolean m_trustAny = false;
	private SSLContext m_SSLContext;		

	/**
	 * maximum connect time. <code>0</code> is wait infinite time.
	 * @return
	 */
	public int getConnectTimeoutInSec() {
		return m_connectTimeoutInSec;
	}
	
	/**
	 * maximum connect time. <code>0</code> is wait infinite time.
	 * @param connectTimeoutInSec
	 */
	public void setConnectTimeoutInSec(int connectTimeoutInSec) {
		m_connectTimeoutInSec = connectTimeoutInSec;
	}

	/**
	 * maximum read time. <code>0</code> is wait infinite time.
	 * @return
	 */
	public int getReadTimeoutInSec() {
		return m_readTimeoutInSec;
	}

	/**
	 * maximum read time. <code>0</code> is wait infinite time.
	 * @param readTimeoutInSec
	 */
	public void setReadTimeoutInSec(int readTimeoutInSec) {
		m_readTimeoutInSec = readTimeoutInSec;
	}

	/**
	 * proxy in format host:port
	 * @return
	 */
	public String getProxy() {
		return m_proxy;
	}

	/**
	 * proxy in format host:port. <code>null</code> or <code>""</code> are equal to no proxy
	 * @param proxy
	 */
	public void setProxy(final String proxy) {

		// Trimmed before validation and storage, so " proxy.local:3128 " is stored as
		// "proxy.local:3128".
		String proxyTrimmed = proxy == null ? "" : proxy.trim();

		if (!proxyTrimmed.isEmpty() && !proxyTrimmed.matches("[\\w_\\-\\.]+(?:\\:\\d{1,5})?")) {
			throw new IllegalArgumentException("proxy parameter <" + proxyTrimmed
					+ "> couldn't be parsed!");
		}

		m_proxy = proxyTrimmed;
	}

	/**
	 * Default: <code>false</code><br>
	 * If set to <code>true</code> http header parameter - will be added to requests to implicitly allow gzip content encoding by server<br>
	 * - automatically detect gzip content encoding in response and decode the gzip stream<br>
	 * - automatically add http header parameter <code>accept-language: *</code> to requests
	 * @return
	 */
	public boolean isUseContentEncoding() {
		return m_useContentEncoding;
	}
	
	/**
	 * Default: <code>false</code><br>
	 * If set to <code>true</code> http header parameter - will be added to requests to implicitly allow gzip content encoding by server<br>
	 * - automatically detect gzip content encoding in response and decode the gzip stream<br>
	 * - automatically add http header parameter <code>accept-language: *</code> to requests
	 * @param useContentEncoding
	 */
	public void setUseContentEncoding(boolean useContentEncoding) {
		m_useContentEncoding = useContentEncoding;
	}

	/**
	 * Default: <code>false</code>
	 *
	 * @return
	 */
	public boolean isFollowRedirects() {
		return m_followRedirects;
	}

	/**
	 * Default: <code>false</code>
	 *
	 * @param followRedirects
	 */
	public void setFollowRedirects(boolean followRedirects) {
		m_followRedirects = followRedirects;
	}

	/**
	 * if set to <code>true</code> the input content (payload) to the server is chunked
	 * makes no sense to use this parameter if <i>useContentEncoding</i> is active
	 * Default: <code>true</code>
	 * @return
	 */
	public boolean isAllowChunkedRequestContent() {
		return m_allowChunkedRequestContent;
	}

	/**
	 * if set to <code>true</code> the input content (payload) to the server is chunked
	 * makes no sense to use this parameter if <i>useContentEncoding</i> is active
	 * Default: <code>true</code>
	 * @param allowChunkedRequestContent
	 */
	public void setAllowChunkedRequestContent(boolean allowChunkedRequestContent) {
		m_allowChunkedRequestContent = allowChunkedRequestContent;
	}

	/**
	 * if <code>true</code>, the space ' ' character in urls will be encoded as %20 instead of +
	 * @return
	 */
	public boolean isEncodeSpaceCharacterAsPercent() {
		return m_encodeSpaceCharacterAsPercent;
	}

	/**
	 * if <code>true</code>, the space ' ' character in urls will be encoded as %20 instead of +
	 * @param encodeSpaceCharacterAsPercent
	 */
	public void setEncodeSpaceCharacterAsPercent(boolean encodeSpaceCharacterAsPercent) {
		m_encodeSpaceCharacterAsPercent = encodeSpaceCharacterAsPercent;
	}

	/**
	 * use this sslcontext for all SSL/HTTPS requests.<br/>
	 * if <code>null</code>, the default sslcontext is used
	 * @param sslContext
	 */
	public void setSSLContext(final SSLContext sslContext) {
		this.m_SSLContext = sslContext;
	}

	/**
	 * use this sslcontext for all SSL/HTTPS requests.<br/>
	 * if <code>null</code>, the default sslcontext is used
	 * @return
	 */
	public SSLContext getSSLContext() {
		return m_SSLContext;
	}

	/**
	 * used for validating the hostname in certificates
	 * if <code>null</code>, the default hostname verifier is used
	 * @param sslHostnameVerifier
	 */
	public void setSSLHostnameVerifier(HostnameVerifier sslHostnameVerifier) {
		m_SSLHostnameVerifier = sslHostnameVerifier;
	}

	/**
	 * used for validating the hostname in certificates
	 * if <code>null</code>, the default hostname verifier is used
	 * @return
	 */
	public HostnameVerifier getSSLHostnameVerifier() {
		return m_SSLHostnameVerifier;
	}
	
	/**
	 * creates ssl context and hostname verifier which connect to any server
	 * AVOID THIS BEHAVIOR FOR PRODUCTION SYSTEMS
	 * @param trustAny
	 */
	public void setSSLTrustAnyServer(final boolean trustAny) {
		
		// Passing false clears both the SSL context and the hostname verifier, including ones set
		// earlier through their own setters. Calling either setter afterwards replaces the
		// trust-any object but leaves this flag true.
		m_trustAny = trustAny;
		
		SSLContextFactory sslfac = new SSLContextFactory();
		m_SSLContext = trustAny ? sslfac.createTrustAnyServerSSLContext() : null;
		m_SSLHostnameVerifier = trustAny ? sslfac.createTrustAnyHostnameVerifier() : null;
		
	}
	
	/**
	 * is ssl context and hsotname verifier set to connect to any server
	 * AVOID THIS BEHAVIOR FOR PRODUCTION SYSTEMS
	 * @return
	 */
	public boolean isSSLTrustAnyServer() {
		return m_trustAny;
	}
	
	@Override
	public HTTPConnectionParameter clone() {
		// Shallow copy. Primitives and the proxy string are independent, but the SSL context and
		// hostname verifier objects are shared with the original. The exception cannot occur
		// because this class implements Cloneable.
		try {
			return (HTTPConnectionParameter) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}


}
