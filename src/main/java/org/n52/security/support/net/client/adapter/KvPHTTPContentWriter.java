/*
 * Turns name/value pairs into a form body and writes it as UTF-8 bytes; the encoding options
 * decide whether a space becomes "+" or "%20".
 */
package org.n52.security.support.net.client.adapter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.n52.security.common.util.URLUtils;
import org.n52.security.support.net.client.HTTPContentWriter;

/**
 * Writes a form body: name=value&amp;name=value, each side URL-encoded.
 */
public class KvPHTTPContentWriter implements HTTPContentWriter {

	private final Map<String, String> m_kvps;
	private final URLUtils.EncodingOptions m_encodingOptions;

	public KvPHTTPContentWriter(final Map<String, String> kvps,
			final URLUtils.EncodingOptions encodingOptions) {
		m_kvps = kvps;
		m_encodingOptions = encodingOptions;
	}

	@Override
	public void write(final OutputStream out) throws IOException {
		StringBuilder body = new StringBuilder();
		// Map order sets pair order, and an empty map writes zero bytes. Example: {q: "a b", n:
		// "1"} with default options writes q=a+b&n=1.
		for (Map.Entry<String, String> kvp : m_kvps.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLUtils.encodeForURL(kvp.getKey(), m_encodingOptions)).append('=')
					.append(URLUtils.encodeForURL(kvp.getValue(), m_encodingOptions));
		}
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void dispose() {
		// holds nothing to free
	}

}
