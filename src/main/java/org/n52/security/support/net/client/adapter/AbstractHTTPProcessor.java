/*
 * Runs HTTP requests for subclasses that implement the transport-level process overload. The
 * public process builds the final URL by encoding the parameters into the query string, delegates,
 * and turns any Throwable into a response carrying the error instead of throwing. processAsync
 * runs the same path on the injected executor. Subclasses use createResponseAdapter and
 * readResponseContent to build the response and fill its content; error statuses turn the buffered
 * body into an HTTPException, and failures log the start of the body.
 */
package org.n52.security.support.net.client.adapter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.n52.security.common.util.URLUtils;
import org.n52.security.support.net.client.ContentEncodingStreamFactory;
import org.n52.security.support.net.client.HTTPCode;
import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPException;
import org.n52.security.support.net.client.HTTPHeader;
import org.n52.security.support.net.client.HTTPMethod;
import org.n52.security.support.net.client.HTTPResponse;
import org.n52.security.support.net.client.content.StringHTTPContentReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHTTPProcessor implements HTTPProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractHTTPProcessor.class);

	private final ExecutorService m_executorService;


	public AbstractHTTPProcessor(final ExecutorService executorService) {
		m_executorService = executorService;
	}

	@Override
	public <T> HTTPResponse<T> process(final HTTPMethod method,
			final String endpoint, final KvPCollection header,
			final KvPCollection parameter, final HTTPContentWriter contentWriter,
			final HTTPContentReader<T> contentReader,
			final HTTPConnectionParameter connectionParameter) {

		// Declared outside the try so the catch can attach the error to a response the subclass
		// already produced, or create a REQUEST_FAILED one.
		HTTPResponseAdapter<T> response = null;
		try {
			
			URLUtils.EncodingOptions encodingOptions = URLUtils.EncodingOptions.defaultOptions();
			if (connectionParameter.isEncodeSpaceCharacterAsPercent()) {
				encodingOptions = encodingOptions.spaceAsPercent();
			}

			String url = addQueryToEndpoint(endpoint, parameter, encodingOptions);
			response = process(method, url, header, contentWriter, contentReader, connectionParameter);
			return response;

		}
		catch (Throwable e) {
			// Because Throwable is caught, callers always get a response object and read failures
			// from its error, not from an exception.
			if (response == null) {
				response = new HTTPResponseAdapter<>(endpoint, HTTPCode.REQUEST_FAILED);
			}
			response.setError(e);
			return response;
		}
		finally {
			// The writer is disposed after every attempt, successful or failing, and also when the
			// call runs through processAsync.
			if (contentWriter != null) {
				contentWriter.dispose();
			}
		}

	}

	protected abstract <T> HTTPResponseAdapter<T> process(final HTTPMethod method,
			final String endpoint, final KvPCollection header,
			final HTTPContentWriter contentWriter, final HTTPContentReader<T> contentReader,
			final HTTPConnectionParameter connectionParameter) throws Exception;

	@Override
	public <T> Future<HTTPResponse<T>> processAsync(final HTTPMethod method,
			final String endpoint, final KvPCollection header, final KvPCollection parameter,
			final HTTPContentWriter contentWriter, final HTTPContentReader<T> contentReader,
			final HTTPConnectionParameter connectionParameter) {

		// The synchronous process already turns failures into error responses, so the future
		// normally completes with a response rather than an ExecutionException.
		return m_executorService.submit(new Callable<HTTPResponse<T>>() {

			@Override
			public HTTPResponse<T> call() throws Exception {
				return process(method, endpoint, header, parameter, contentWriter, contentReader, connectionParameter);
			}

		});

	}

	private String addQueryToEndpoint(final String endpoint, final KvPCollection parameter, final URLUtils.EncodingOptions encodingOptions) {
		
		// No parameters leave the endpoint unchanged.
		if (parameter.isEmpty()) {
			return endpoint;
		}

		StringBuilder urlWithQuery = new StringBuilder(512);
		urlWithQuery.append(endpoint);
		
		
		int questionMarkIndex = endpoint.indexOf("?");

		if (questionMarkIndex < 0) {
			urlWithQuery.append("?");
		}
		else if (endpoint.length()-1 != questionMarkIndex) {
			urlWithQuery.append("&");
		}

		urlWithQuery = encodeAsQueryString(urlWithQuery, parameter, encodingOptions);

		return urlWithQuery.toString();

	}

	private StringBuilder encodeAsQueryString(final StringBuilder target,
			final KvPCollection parameter, final URLUtils.EncodingOptions encodingOptions) {

		if (parameter.isEmpty()) {
			return target;
		}

		for (final String name : parameter.keys()) {
			String value = parameter.getValue(name);
			// Names and values are encoded with the same options, and each pair is followed by
			// '&'.
			target.append(this.makeURLSafe(name,encodingOptions)).append("=").append(makeURLSafe(value,encodingOptions)).append("&");
		}

		// Drops the final '&', so parameters a=1 and b=2 end as 'a=1&b=2'.
		if (target.length() > 0) {
			target.deleteCharAt(target.length()-1);
		}

		return target;

	}

	private String makeURLSafe(final String name,
			final URLUtils.EncodingOptions encodingOptions) {

		return URLUtils.encodeForURL(name, encodingOptions);

	}
	
	/**
	 * reads the "Content-Type" header and returns the charset if set within header<br/>
	 * returns <code>null</code> if either no Content-Type was provided in header or the Content-Type does not contain a charset definition
	 * @param header
	 * @return
	 */
	protected String getCharsetFromContentTypeHeader(final KvPCollection header) {
		return new ContentType(header.getValue(HTTPHeader.CONTENT_TYPE.getName())).getCharset();
	}

	protected <T> HTTPResponseAdapter<T> createResponseAdapter(final String endpoint,
			final int code, final KvPCollection headers) throws IOException {

		return new HTTPResponseAdapter<T>(endpoint, HTTPCode.createByCode(code), headers);

	}

	protected <T> void readResponseContent(final InputStream in, final HTTPResponseAdapter<T> response, final HTTPContentReader<T> contentReader) throws Exception {

		// The 1024-byte buffer and mark let logResponseContent rewind to the body start; if more
		// than 1024 bytes were read since the mark, the reset fails and the logged body is empty.
		InputStream input = new BufferedInputStream(in, 1024);
		input.mark(1024);

		try {
			// Error statuses skip the content reader: the body is read as text, logged, wrapped in
			// an HTTPException on the response, and the stream is closed here.
			if (response.isError()) {
			
				final String body = logResponseContent(response, input);
				response.setError(new HTTPException(response.getStatus(), body));

				try {input.close();} catch(Exception ex) {};
				return;

			}

			T content = contentReader.readRawResponse(response, input);
			response.setContent(content);

			// A reader that disposes the stream itself gets it left open; otherwise it is closed
			// as soon as the content is read.
			if (!contentReader.isDisposingResponseStream()) {
				try {input.close();} catch(Exception ex) {};
			}
		}
		catch (Exception e) {

			// IOExceptions skip the logging attempt; other failures log what can still be re-read
			// of the body, and every failure closes the stream and is rethrown.
			if (!(e instanceof IOException)) {
				logResponseContent(response, input);
			}

			try {input.close();} catch(Exception ex) {};
			throw e;
		}

	}

	private <T> String logResponseContent(final HTTPResponseAdapter<T> response,
			InputStream input) {

		try {
			
			// Rewinds to the mark at the body start, then wraps the stream according to the
			// response's Content-Encoding so encoded bodies are logged as text.
			input.reset();
			input = new ContentEncodingStreamFactory().createFor(input, response.getHeaderValue(HTTPHeader.CONTENT_ENCODING.getName()));
			StringHTTPContentReader cr = new StringHTTPContentReader();
			
			String body = cr.readRawResponse(response, input);
			// Status -1 is logged when the response carries no status.
			LOG.warn("error [{}] during reading http content of url ({}): <{}>", response.getStatus() != null ? response.getStatus().getCode() : -1, response.getEndpoint(), body );
			
			return body;

		}
		catch (Exception ex) {
			// Any failure here, including an invalid mark, yields an empty body so the original
			// error is still the one reported.
			return "";
		}
		
	}

}
