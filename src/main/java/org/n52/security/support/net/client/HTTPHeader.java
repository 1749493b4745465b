/*
 * Request and response header names the client sets or reads, each with its exact wire spelling.
 */
package org.n52.security.support.net.client;

public enum HTTPHeader {

	CONTENT_TYPE("Content-Type"),
	CONTENT_ENCODING("Content-Encoding"),
	AUTHORIZATION("Authorization"),
	COOKIE("Cookie"),
	ACCEPT("Accept"),
	ACCEPT_ENCODING("Accept-Encoding"),
	ACCEPT_LANGUAGE("Accept-Language");

	private final String m_name;

	private HTTPHeader(final String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

}
