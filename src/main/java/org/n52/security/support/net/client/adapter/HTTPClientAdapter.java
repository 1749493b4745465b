/*
 * Binds one endpoint, its connection settings, a content resolver and a processor, and hands all
 * four to a new HTTPRequestAdapter on each method call. No request state lives here, so one client
 * can start any number of independent requests.
 */
package org.n52.security.support.net.client.adapter;

import org.n52.security.support.net.client.HTTPClient;
import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentRequest;
import org.n52.security.support.net.client.HTTPMethod;

public class HTTPClientAdapter implements HTTPClient {

	/**
	 * Fixed for the client's life; every request builder gets the same values.
	 */
	private final String m_endpoint;
	private final HTTPConnectionParameter m_connectionParameter;
	private final ContentTransformerResolver m_contentTransformerResolver;
	private final HTTPProcessor m_processor;

	public HTTPClientAdapter(final String endpoint,
			final HTTPConnectionParameter connectionParameter,
			final ContentTransformerResolver contentTransformerResolver,
			final HTTPProcessor processor) {
		m_endpoint = endpoint;
		m_connectionParameter = connectionParameter;
		m_contentTransformerResolver = contentTransformerResolver;
		m_processor = processor;
	}

	@Override
	public HTTPContentRequest get() {
		return request(HTTPMethod.GET);
	}

	@Override
	public HTTPContentRequest post() {
		return request(HTTPMethod.POST);
	}

	@Override
	public HTTPContentRequest put() {
		return request(HTTPMethod.PUT);
	}

	@Override
	public HTTPContentRequest delete() {
		return request(HTTPMethod.DELETE);
	}

	/**
	 * All four public methods end here; only the HTTP method differs between the builders they
	 * return.
	 */
	private HTTPContentRequest request(final HTTPMethod method) {
		return new HTTPRequestAdapter(method, m_endpoint, m_connectionParameter,
				m_contentTransformerResolver, m_processor);
	}

}
