package org.n52.security.support.net.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Decodes a body by its Content-Encoding.
 */
public class ContentEncodingStreamFactory {

	/**
	 * @return a decoding stream for gzip, x-gzip and deflate, else <code>in</code> itself
	 */
	public InputStream createFor(final InputStream in, final String contentEncoding) throws IOException {

		// Trimming and lower-casing let " GZip " match. Null, "" and unknown or listed encodings
		// like "gzip, br" come back undecoded.
		String encoding = contentEncoding == null ? "" : contentEncoding.trim().toLowerCase();

		if (encoding.equals("gzip") || encoding.equals("x-gzip")) {
			// GZIPInputStream reads the gzip header at once, so a body that is not gzip throws
			// here.
			return new GZIPInputStream(in);
		}
		if (encoding.equals("deflate")) {
			return new InflaterInputStream(in);
		}
		return in;
	}

}
