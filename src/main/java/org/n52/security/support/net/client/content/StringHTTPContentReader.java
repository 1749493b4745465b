/*
 * Reads the whole body into memory before decoding it, and shares its charset lookup with the
 * String and Document writers.
 */
package org.n52.security.support.net.client.content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.n52.security.support.net.client.HTTPContentReader;
import org.n52.security.support.net.client.HTTPResponse;
import org.n52.security.support.net.client.adapter.ContentType;

/**
 * Reads the body as text in the charset of the response's Content-Type, UTF-8 when it names none.
 */
public class StringHTTPContentReader implements HTTPContentReader<String> {

	@Override
	public String readRawResponse(final HTTPResponse<?> response, final InputStream rawStream)
			throws IOException {
		return new String(rawStream.readAllBytes(), charsetOf(new ContentType(response.getContentType())));
	}

	@Override
	public boolean isDisposingResponseStream() {
		return false;
	}

	/**
	 * ContentType strips quotes, so charset="UTF-8" works; an unknown name makes Charset.forName
	 * throw.
	 */
	static Charset charsetOf(final ContentType contentType) {
		String charset = contentType.getCharset();
		return charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
	}

}
