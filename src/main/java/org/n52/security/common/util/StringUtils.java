package org.n52.security.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return the Base64 of the string's UTF-8 bytes
	 */
	public static String encodeBase64(final String value) {
		// Example: "ab" gives "YWI=". A null value throws.
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

}
