/*
 * Collects one HTTP request fluently: headers, query parameters, cookies, basic auth and at most
 * one content writer are gathered here, and as, asString, asXml, asStream or readBy freeze them
 * into an HTTPPreparedRequestAdapter with cloned header and parameter collections. Typed content
 * and typed results go through the ContentTransformerResolver; writers are chosen by the request's
 * Content-Type, while readers are chosen later by the response's Content-Type. For POST and PUT
 * without explicit content, form-urlencoded parameters are moved into the body.
 */
package org.n52.security.support.net.client.adapter;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;

import org.n52.security.common.util.StringUtils;
import org.n52.security.common.util.URLUtils;
import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentRequest;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPHeader;
import org.n52.security.support.net.client.HTTPMethod;
import org.n52.security.support.net.client.HTTPPreparedRequest;
import org.n52.security.support.net.client.HTTPResponse;
import org.w3c.dom.Document;

public class HTTPRequestAdapter implements HTTPContentRequest {

	private final HTTPMethod m_method;
	private final HTTPProcessor m_processor;
	private final String m_endpoint;
	private final HTTPConnectionParameter m_connectionParameter;
	private final ContentTransformerResolver m_contentTransformerResolver;
	private final KvPCollection m_header = new KvPCollection();
	private final KvPCollection m_parameter = new KvPCollection();
	/**
	 * Set at most once through content(...); while null, prepare may build a form writer from the
	 * parameters.
	 */
	private HTTPContentWriter m_contentWriter;


	protected HTTPRequestAdapter(final HTTPMethod method,
			final String endpoint, final HTTPConnectionParameter connectionParameter,
			final ContentTransformerResolver contentTransformerResolver,
			final HTTPProcessor processor) {
		super();
		this.m_method = method;
		this.m_endpoint = endpoint;
		this.m_connectionParameter = connectionParameter;
		this.m_contentTransformerResolver = contentTransformerResolver;
		this.m_processor = processor;
	}

	@Override
	public String getEndpoint() {
		return m_endpoint;
	}

	@Override
	public HTTPContentRequest contentType(final String contentType) {
		contentType(contentType, null);
		return this;
	}

	@Override
	public HTTPContentRequest contentType(final String contentType, final String contentCharset) {

		if (contentType == null || contentType.isEmpty()) {
			throw new IllegalArgumentException("'contentType' must not be null or empty!");
		}

		setHeader(HTTPHeader.CONTENT_TYPE.getName(), appendCharsetToContentType(contentType, contentCharset));

		return this;
	}

	private void setHeader(final String name, final String value) {
		m_header.set(name, value);
	}

	private String appendCharsetToContentType(final String contentType,
			final String contentCharset) {

		// Without a charset the type is stored unchanged; with one, such as 'text/xml' plus
		// 'UTF-8', ContentType adds the charset parameter.
		if (contentCharset == null || contentCharset.isEmpty()) {
			return contentType;
		}

		return new ContentType(contentType).setCharset(contentCharset).getContentType();

	}

	@Override
	public HTTPContentRequest basicAuth(final String username, final char[] password) {

		// A null or empty username adds no Authorization header.
		if (username == null || username.isEmpty()) {
			return this;
		}

		// Basic scheme: Base64 of 'username:password'.
		setHeader(HTTPHeader.AUTHORIZATION.getName(), "Basic " + StringUtils.encodeBase64(username + ":" +  new String(password)));

		return this;
	}

	@Override
	public HTTPContentRequest cookie(final String name, final String value) {
		return cookie(name, value, false);
	}

	@Override
	public HTTPContentRequest cookie(String name, String value, final boolean urlEncode) {

		// Encoding is optional; by default name and value are sent exactly as given.
		if (urlEncode) {
			name = URLUtils.encodeForURL(name);
			value = URLUtils.encodeForURL(value);
		}

		String values = m_header.getValue(HTTPHeader.COOKIE.getName());

		// The existing Cookie header is extended: with 'a=1' present, cookie b=2 gives 'a=1;b=2;',
		// the missing ';' being added first.
		if (!values.isEmpty() && !values.endsWith(";")) {
			values +=";";
		}

		values += name + "=" + value + ";";

		setHeader(HTTPHeader.COOKIE.getName(), values);

		return this;
	}

	@Override
	public HTTPContentRequest accept(final String acceptContentType) {
		setHeader(HTTPHeader.ACCEPT.getName(), acceptContentType);
		return this;
	}

	@Override
	public HTTPContentRequest header(final String... kvps) {
		return header(Arrays.asList(kvps));
	}

	@Override
	public HTTPContentRequest header(final Map<String, ? extends Object> kvps) {
		m_header.addAll(kvps);
		return this;
	}

	@Override
	public HTTPContentRequest header(final Iterable<String> kvps) {
		m_header.addAll(kvps);
		return this;
	}

	@Override
	public HTTPContentRequest parameter(final String... kvps) {
		return parameter(Arrays.asList(kvps));
	}

	@Override
	public HTTPContentRequest parameter(final Map<String, String> kvps) {
		m_parameter.addAll(kvps);
		return this;
	}

	@Override
	public HTTPContentRequest parameter(final Iterable<String> kvps) {
		m_parameter.addAll(kvps);
		return this;
	}

	@Override
	public <T> HTTPContentRequest content(final T content) {
		// The runtime class of the content is used as both class and generic type.
		return content(content, (Class<T>)content.getClass());
	}

	@Override
	public <T> HTTPContentRequest content(final T content, final Class<T> contentClass) {
		return content(content, contentClass, contentClass);
	}

	@Override
	public <T> HTTPContentRequest content(final T content,
			final Class<T> contentClass, final Type genericType) {

		// Null content resolves to no writer, so the request stays without content and a later
		// content call is still allowed.
		return content(resolveContentWriter(content, contentClass, genericType));

	}

	@Override
	public HTTPContentRequest content(final HTTPContentWriter contentWriter) {

		// Only one content writer per request; a second non-null registration throws.
		if (m_contentWriter != null) {
			throw new IllegalStateException("<contentWriter> allready registered!");
		}

		m_contentWriter = contentWriter;

		return this;

	}

	@Override
	public <T> HTTPPreparedRequest<T> as(final Class<T> resultType) {
		return as(resultType, resultType);
	}

	@Override
	public <T> HTTPPreparedRequest<T> as(final Class<T> resultType,
			final Type genericType) {

		// The reader is a deferred wrapper, because the right converter depends on the response's
		// Content-Type.
		return readBy(createResolvingContentReader(resultType, genericType));

	}

	@Override
	public HTTPPreparedRequest<String> asString() {
		return as(String.class);
	}

	@Override
	public HTTPPreparedRequest<Document> asXml() {
		return as(Document.class);
	}

	@Override
	public HTTPPreparedRequest<InputStream> asStream() {
		return as(InputStream.class);
	}

	@Override
	public <T> HTTPPreparedRequest<T> readBy(final HTTPContentReader<T> contentReader) {
		// All result shortcuts end here, passing the registered writer or null.
		return prepare(m_contentWriter, contentReader);
	}

	private <T> HTTPPreparedRequest<T> prepare(HTTPContentWriter contentWriter,
			final HTTPContentReader<T> contentReader) {

		if (contentReader == null) {
			throw new IllegalArgumentException("'contentReader' must not null!");
		}

		// check content
		String contentType = m_header.getValue(HTTPHeader.CONTENT_TYPE.getName());

		// POST and PUT without a Content-Type default to form-urlencoded UTF-8; this runs before
		// checkKvPContent so its form check matches.
		if (isContentRequest() && contentType.isEmpty()) {
			contentType("application/x-www-form-urlencoded", "UTF-8");
		}

		if (contentWriter == null) {
			// Without explicit content, form parameters may become the body.
			contentWriter = checkKvPContent();
		}

		// Header and parameters are cloned so later changes on this builder do not alter the
		// prepared request; the connection parameter is passed as the same object.
		return new HTTPPreparedRequestAdapter<T>(
				m_method,
				m_endpoint,
				m_header.clone(),
				m_parameter.clone(),
				contentWriter,
				contentReader,
				m_connectionParameter,
				m_processor);

	}

	private boolean isContentRequest() {

		return m_method == HTTPMethod.POST || m_method == HTTPMethod.PUT;

	}

	private HTTPContentWriter checkKvPContent() {

		String contentType = m_header.getValue(HTTPHeader.CONTENT_TYPE.getName());

		// Only POST or PUT with a form content type move the parameters into the body; otherwise
		// null is returned and the parameters stay in the query string.
		if (isContentRequest() && contentType.startsWith("application/x-www-form-urlencoded")) {

			// Cloned before clearing, so the writer keeps the pairs while the prepared request
			// carries none in its query.
			KvPCollection params = m_parameter.clone();
			m_parameter.clear();

			// The body uses the same space-character option as the query string built in
			// AbstractHTTPProcessor.
			boolean spaceCharacterAsPercent = m_connectionParameter.isEncodeSpaceCharacterAsPercent();
			URLUtils.EncodingOptions encodingOptions =URLUtils.EncodingOptions.defaultOptions();
			if (spaceCharacterAsPercent) {
				encodingOptions =encodingOptions.spaceAsPercent();
			}

			return new KvPHTTPContentWriter(params.asMap(), encodingOptions);

		}

		return null;

	}

	private <T> HTTPContentWriter resolveContentWriter(final T content,
			final Class<T> targetClass, final Type genericType) {

		if (content == null) {
			return null;
		}
		else if (content instanceof HTTPContentWriter) {
			// A writer passed as content is used directly, without a type lookup.
			return (HTTPContentWriter) content;
		}


		String contentType = m_header.getValue(HTTPHeader.CONTENT_TYPE.getName());

		// A missing Content-Type is filled in and stored in the header, first from the resolver's
		// guess for the class, else form-urlencoded UTF-8, so the request announces what the
		// chosen writer produces.
		if (contentType.isEmpty()) {

			contentType = this.m_contentTransformerResolver.guessDefaultContentType(targetClass, genericType);

			if (contentType.isEmpty()) {
				contentType = "application/x-www-form-urlencoded;charset=UTF-8";
			}

			contentType(contentType);

		}

		HTTPContentWriter writer = this.m_contentTransformerResolver.resolveWriter(
				content, targetClass, genericType, new ContentType(contentType));

		// A missing writer fails while the request is being built, not when it is sent.
		if (writer == null) {
			throw new IllegalStateException("no writer registered for mimetype <" + contentType + "> and targetClass <"+ targetClass + "> and genericType <" + genericType + ">");
		}

		return writer;

	}

	private <T> HTTPContentReader<T> createResolvingContentReader(final Class<T> targetClass,
			final Type genericType) {


		return new HTTPContentReader<T>() {

			// Set by readRawResponse; holds the reader chosen for the last response.
			private HTTPContentReader<T> m_realReader;

			@Override
			public T readRawResponse(final HTTPResponse<?> response,
					final InputStream rawStream) throws Exception {

				final String contentType = response.getContentType();

				// Looked up per response, since the Content-Type is only known then.
				this.m_realReader = HTTPRequestAdapter.this.m_contentTransformerResolver.resolveReader(targetClass, genericType, new ContentType(contentType));

				if (this.m_realReader == null) {
					throw new IllegalStateException("no reader registered for mimetype <" + contentType + "> and targetClass <"+ targetClass + "> and genericType <" + genericType + ">");
				}

				return this.m_realReader.readRawResponse(response, rawStream);

			} 

			@Override
			public boolean isDisposingResponseStream() {
				// False until a response has been read; readResponseContent asks only after
				// reading, so it gets the chosen reader's answer.
				return m_realReader == null ? false : m_realReader.isDisposingResponseStream();
			}


		};
	}



}
