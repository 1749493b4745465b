package org.n52.security.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class URLUtils {

	private URLUtils() {
	}

	/**
	 * UTF-8 percent-encoding as in a form: a space becomes "+".
	 */
	public static String encodeForURL(final String value) {
		return encodeForURL(value, EncodingOptions.defaultOptions());
	}

	/**
	 * Example: "a b" gives "a+b", or "a%20b" with spaceAsPercent. The bytes are always UTF-8.
	 */
	public static String encodeForURL(final String value, final EncodingOptions options) {
		// URLEncoder writes a literal "+" as "%2B", so every "+" left stands for a space.
		String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8);
		return options.m_spaceAsPercent ? encoded.replace("+", "%20") : encoded;
	}

	public static final class EncodingOptions {

		private final boolean m_spaceAsPercent;

		private EncodingOptions(final boolean spaceAsPercent) {
			m_spaceAsPercent = spaceAsPercent;
		}

		public static EncodingOptions defaultOptions() {
			return new EncodingOptions(false);
		}

		/**
		 * @return options that encode a space as "%20"
		 */
		public EncodingOptions spaceAsPercent() {
			// This ignores the current options and returns a new instance, so options are never
			// changed in place.
			return new EncodingOptions(true);
		}

	}

}
