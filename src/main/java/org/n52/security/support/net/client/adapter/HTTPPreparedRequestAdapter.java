/*
 * Holds a finished request (method, endpoint, header and parameter pairs, body writer and response
 * reader) and forwards them unchanged to the HTTPProcessor on execute or executeAsync. It keeps no
 * result, so each call hands the same fields to the processor again.
 */
package org.n52.security.support.net.client.adapter;

import java.util.concurrent.Future;

import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPMethod;
import org.n52.security.support.net.client.HTTPPreparedRequest;
import org.n52.security.support.net.client.HTTPResponse;

/**
 * A built request; executing it hands everything to the processor.
 */
public class HTTPPreparedRequestAdapter<T> implements HTTPPreparedRequest<T> {

	private final HTTPMethod m_method;
	private final String m_endpoint;
	/**
	 * The pair collections are kept by reference, not copied, so changes their owner makes before
	 * execute show up in what the processor gets.
	 */
	private final KvPCollection m_header;
	private final KvPCollection m_parameter;
	/**
	 * May be null for a request without a body; the URLConnection processor writes a body only
	 * when its writer is non-null.
	 */
	private final HTTPContentWriter m_contentWriter;
	private final HTTPContentReader<T> m_contentReader;
	private final HTTPConnectionParameter m_connectionParameter;
	private final HTTPProcessor m_processor;

	public HTTPPreparedRequestAdapter(final HTTPMethod method, final String endpoint,
			final KvPCollection header, final KvPCollection parameter,
			final HTTPContentWriter contentWriter, final HTTPContentReader<T> contentReader,
			final HTTPConnectionParameter connectionParameter, final HTTPProcessor processor) {
		m_method = method;
		m_endpoint = endpoint;
		m_header = header;
		m_parameter = parameter;
		m_contentWriter = contentWriter;
		m_contentReader = contentReader;
		m_connectionParameter = connectionParameter;
		m_processor = processor;
	}

	@Override
	public HTTPResponse<T> execute() {
		return m_processor.process(m_method, m_endpoint, m_header, m_parameter, m_contentWriter,
				m_contentReader, m_connectionParameter);
	}

	/**
	 * Same arguments as execute; the thread that runs it comes from the processor.
	 */
	@Override
	public Future<HTTPResponse<T>> executeAsync() {
		return m_processor.processAsync(m_method, m_endpoint, m_header, m_parameter,
				m_contentWriter, m_contentReader, m_connectionParameter);
	}

}
