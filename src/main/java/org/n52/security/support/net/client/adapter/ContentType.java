package org.n52.security.support.net.client.adapter;

/**
 * A Content-Type value: the media type and its parameters.
 */
public class ContentType {

	private static final String CHARSET = "charset";

	private final String m_mediaType;
	private final KvPCollection m_parameters = new KvPCollection();

	/**
	 * @param contentType <code>null</code> or "" give an empty type
	 */
	public ContentType(final String contentType) {
		// Example: "text/xml; charset=UTF-8" gives media type "text/xml" and charset "UTF-8".
		String[] parts = contentType == null ? new String[] { "" } : contentType.split(";");
		m_mediaType = parts[0].trim();
		for (int i = 1; i < parts.length; i++) {
			int equals = parts[i].indexOf('=');
			// A part with no "=" or no name before it is dropped.
			if (equals > 0) {
				m_parameters.set(parts[i].substring(0, equals).trim(), parts[i].substring(equals + 1).trim());
			}
		}
	}

	/**
	 * @return the charset without quotes, <code>null</code> when none
	 */
	public String getCharset() {
		// getValue gives "" when the parameter is absent, so no null check is needed.
		String charset = m_parameters.getValue(CHARSET).replace("\"", "");
		return charset.isEmpty() ? null : charset;
	}

	public ContentType setCharset(final String charset) {
		m_parameters.set(CHARSET, charset);
		return this;
	}

	/**
	 * @return the full value, with every parameter
	 */
	public String getContentType() {
		StringBuilder value = new StringBuilder(m_mediaType);
		for (String name : m_parameters.keys()) {
			// Parameters are rebuilt without spaces, so "a; b=c" comes back as "a;b=c".
			value.append(';').append(name).append('=').append(m_parameters.getValue(name));
		}
		return value.toString();
	}

}
