/*
 * Carries the answer the processor builds: endpoint, status and headers are fixed at construction,
 * while content and error are set afterwards, once the body has been read. Header lookups go
 * through KvPCollection, so names match whatever their case and an absent header gives "".
 */
package org.n52.security.support.net.client.adapter;

import org.n52.security.support.net.client.HTTPCode;
import org.n52.security.support.net.client.HTTPHeader;
import org.n52.security.support.net.client.HTTPResponse;

public class HTTPResponseAdapter<T> implements HTTPResponse<T> {

	private final String m_endpoint;
	private final HTTPCode m_status;
	private final KvPCollection m_headers;
	private T m_content;
	private Throwable m_error;

	/**
	 * Starts with no headers, so every header lookup answers "".
	 */
	public HTTPResponseAdapter(final String endpoint, final HTTPCode status) {
		this(endpoint, status, new KvPCollection());
	}

	public HTTPResponseAdapter(final String endpoint, final HTTPCode status,
			final KvPCollection headers) {
		m_endpoint = endpoint;
		m_status = status;
		m_headers = headers;
	}

	@Override
	public String getEndpoint() {
		return m_endpoint;
	}

	@Override
	public HTTPCode getStatus() {
		return m_status;
	}

	@Override
	public String getContentType() {
		return getHeaderValue(HTTPHeader.CONTENT_TYPE.getName());
	}

	@Override
	public String getHeaderValue(final String name) {
		return m_headers.getValue(name);
	}

	@Override
	public T getContent() {
		return m_content;
	}

	public void setContent(final T content) {
		m_content = content;
	}

	/**
	 * @return <code>true</code> for an error status or once an error is set
	 */
	@Override
	public boolean isError() {
		// A 200 response whose body failed to read counts as an error here once setError has run.
		return m_status.isError() || m_error != null;
	}

	@Override
	public Throwable getError() {
		return m_error;
	}

	public void setError(final Throwable error) {
		m_error = error;
	}

}
