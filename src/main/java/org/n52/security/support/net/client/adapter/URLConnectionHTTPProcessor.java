package org.n52.security.support.net.client.adapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.n52.security.support.net.client.HTTPConnectionParameter;
import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPMethod;

/**
 * Sends requests over {@link HttpURLConnection}.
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

		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
		connection.setRequestMethod(method.name());
		for (String name : header.keys()) {
			connection.setRequestProperty(name, header.getValue(name));
		}

		if (contentWriter != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				contentWriter.write(out);
			}
		}

		int code = connection.getResponseCode();
		KvPCollection headers = new KvPCollection();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// the status line comes under the name null
			if (field.getKey() != null) {
				headers.set(field.getKey(), String.join(",", field.getValue()));
			}
		}
		HTTPResponseAdapter<T> response = createResponseAdapter(endpoint, code, headers);

		InputStream in = response.isError() ? connection.getErrorStream() : connection.getInputStream();
		readResponseContent(in == null ? InputStream.nullInputStream() : in, response, contentReader);
		return response;
	}

}
