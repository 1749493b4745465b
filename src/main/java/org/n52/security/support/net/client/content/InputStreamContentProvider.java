/*
 * Passes raw byte streams through in both directions: the writer copies the caller's stream into
 * the request body, and the reader returns the response stream itself instead of reading it.
 */
package org.n52.security.support.net.client.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPContentWriter;
import org.n52.security.support.net.client.HTTPResponse;
import org.n52.security.support.net.client.adapter.ContentType;

public class InputStreamContentProvider implements ContentProvider {

	@Override
	public Class<?> getContentClass() {
		return InputStream.class;
	}

	@Override
	public String getDefaultContentType() {
		return "application/octet-stream";
	}

	/**
	 * copies the caller's stream into the request and closes it on dispose
	 */
	@Override
	public HTTPContentWriter createWriter(final Object content, final ContentType contentType) {
		return new HTTPContentWriter() {

			// transferTo reads to the end, so the caller's stream is used up after one write, and
			// writing it again adds nothing.
			@Override
			public void write(final OutputStream out) throws IOException {
				((InputStream) content).transferTo(out);
			}

			@Override
			public void dispose() {
				// A failure to close is dropped, since dispose has no way to report it.
				try {
					((InputStream) content).close();
				}
				catch (IOException e) {
					// nothing left to free
				}
			}

		};
	}

	/**
	 * hands the response stream itself to the caller, who closes it
	 */
	@Override
	public HTTPContentReader<?> createReader() {
		return new HTTPContentReader<InputStream>() {

			@Override
			public InputStream readRawResponse(final HTTPResponse<?> response,
					final InputStream rawStream) {
				return rawStream;
			}

			@Override
			public boolean isDisposingResponseStream() {
				// True tells the caller the stream is theirs to close, as it is returned unread.
				return true;
			}

		};
	}

}
