/*
 * Performs one request over HttpURLConnection in a fixed order: open the connection through an
 * optional proxy, apply timeouts, redirects and TLS settings, set the method and headers, write
 * the body when there is a writer, then read the status and headers into a response adapter and
 * pass the matching body stream to readResponseContent. createResponseAdapter and
 * readResponseContent come from the base class.
 */
package org.n52.security.support.net.client.adapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

import org.n52.security.support.net.client.ContentEncodingStreamFactory;
import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPHeader;
import org.n52.security.support.net.client.HTTPMethod;

/**
 * Sends requests over {@link HttpURLConnection}, applying every setting of the
 * {@link HTTPConnectionParameter} it is given.
 */
public class URLConnectionHTTPProcessor extends AbstractHTTPProcessor {

	public URLConnectionHTTPProcessor(final ExecutorService executorService) {
		super(executorService);
	}

	@Override
	protected <T> HTTPResponseAdapter<T> process(final HTTPMethod method, final String endpoint,
			final KvPCollection header, final HTTPContentWriter contentWriter,
			final HTTPContentReader<T> contentReader,
			final HTTPConnectionParameter connectionParameter) throws Exception {

		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint)
				.openConnection(createProxy(connectionParameter.getProxy()));
		// The settings are in seconds while HttpURLConnection takes milliseconds, so 30 becomes
		// 30000; 0 means no timeout to HttpURLConnection.
		connection.setConnectTimeout(connectionParameter.getConnectTimeoutInSec() * 1000);
		connection.setReadTimeout(connectionParameter.getReadTimeoutInSec() * 1000);
		connection.setInstanceFollowRedirects(connectionParameter.isFollowRedirects());
		// TLS settings apply only to https connections, and each only when it is set; otherwise
		// the connection keeps the JDK defaults.
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) connection;
			if (connectionParameter.getSSLContext() != null) {
				https.setSSLSocketFactory(connectionParameter.getSSLContext().getSocketFactory());
			}
			if (connectionParameter.getSSLHostnameVerifier() != null) {
				https.setHostnameVerifier(connectionParameter.getSSLHostnameVerifier());
			}
		}

		// Method and headers must be set before the output stream is opened or the response code
		// is read, because HttpURLConnection connects then and rejects later request properties.
		connection.setRequestMethod(method.name());
		for (String name : header.keys()) {
			connection.setRequestProperty(name, header.getValue(name));
		}
		// These are set after the caller's headers, so they replace any Accept-Encoding or
		// Accept-Language the caller gave.
		if (connectionParameter.isUseContentEncoding()) {
			connection.setRequestProperty(HTTPHeader.ACCEPT_ENCODING.getName(), "gzip");
			connection.setRequestProperty(HTTPHeader.ACCEPT_LANGUAGE.getName(), "*");
		}

		if (contentWriter != null) {
			connection.setDoOutput(true);
			if (connectionParameter.isAllowChunkedRequestContent()) {
				// A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the
				// body streams without a Content-Length.
				connection.setChunkedStreamingMode(0);
			}
			// Closing the stream ends the body before the response is read.
			try (OutputStream out = connection.getOutputStream()) {
				contentWriter.write(out);
			}
		}

		// Reading the code sends the request if writing a body has not already done so, and blocks
		// until the status line arrives.
		int code = connection.getResponseCode();
		KvPCollection headers = new KvPCollection();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// the status line comes under the name null
			if (field.getKey() != null) {
				// Repeated header fields are joined with commas into one value.
				headers.set(field.getKey(), String.join(",", field.getValue()));
			}
		}
		HTTPResponseAdapter<T> response = createResponseAdapter(endpoint, code, headers);

		InputStream in;
		// The status decides which stream holds the body, because HttpURLConnection serves the
		// body of an error status only through getErrorStream.
		if (response.isError()) {
			// An error body is left encoded: logResponseContent decodes it itself.
			in = connection.getErrorStream();
			// getErrorStream gives null when the server sent no body; an empty stream is used
			// then, so the reader still gets a stream.
			if (in == null) {
				in = InputStream.nullInputStream();
			}
		}
		else {
			in = connection.getInputStream();
			// The body is decoded only when content encoding was requested: a Content-Encoding of
			// gzip, x-gzip or deflate wraps the stream, and any other value leaves it raw.
			if (connectionParameter.isUseContentEncoding()) {
				in = new ContentEncodingStreamFactory().createFor(in,
						response.getHeaderValue(HTTPHeader.CONTENT_ENCODING.getName()));
			}
		}
		readResponseContent(in, response, contentReader);
		return response;
	}

	/**
	 * @param proxy "host:port", port 80 when none; "" for no proxy
	 */
	private Proxy createProxy(final String proxy) {
		if (proxy.isEmpty()) {
			return Proxy.NO_PROXY;
		}
		// Example: "host:3128" gives port 3128, "host" alone gives port 80, and a non-numeric port
		// makes Integer.parseInt throw NumberFormatException.
		int colon = proxy.indexOf(':');
		String host = colon < 0 ? proxy : proxy.substring(0, colon);
		int port = colon < 0 ? 80 : Integer.parseInt(proxy.substring(colon + 1));
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}

}
