/*
 * Handles String bodies: the writer encodes the text in the request's charset, and reading is left
 * to StringHTTPContentReader.
 */
package org.n52.security.support.net.client.content;

import java.io.IOException;
import java.io.OutputStream;

import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.adapter.ContentType;

public class StringContentProvider implements ContentProvider {

	@Override
	public Class<?> getContentClass() {
		return String.class;
	}

	@Override
	public String getDefaultContentType() {
		return "text/plain;charset=UTF-8";
	}

	@Override
	public HTTPContentWriter createWriter(final Object content, final ContentType contentType) {
		return new HTTPContentWriter() {

			@Override
			public void write(final OutputStream out) throws IOException {
				// With Content-Type text/plain;charset=ISO-8859-1 the text is written as
				// ISO-8859-1 bytes; with no charset it is written as UTF-8.
				out.write(((String) content).getBytes(StringHTTPContentReader.charsetOf(contentType)));
			}

			@Override
			public void dispose() {
				// holds nothing to free
			}

		};
	}

	@Override
	public HTTPContentReader<?> createReader() {
		return new StringHTTPContentReader();
	}

}
