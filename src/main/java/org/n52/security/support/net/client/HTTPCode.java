package org.n52.security.support.net.client;

/**
 * The status code of a response.
 */
public final class HTTPCode {

	/**
	 * no HTTP status: the request never got one
	 */
	public static final HTTPCode REQUEST_FAILED = new HTTPCode(-1);

	private final int m_code;

	private HTTPCode(final int code) {
		m_code = code;
	}

	public static HTTPCode createByCode(final int code) {
		// Every negative code maps to the shared REQUEST_FAILED, so the identity check in isError
		// holds. For example, -5 reads back as -1.
		return code < 0 ? REQUEST_FAILED : new HTTPCode(code);
	}

	public int getCode() {
		return m_code;
	}

	/**
	 * @return <code>true</code> for a code of 400 and up, and for REQUEST_FAILED
	 */
	public boolean isError() {
		// Redirect codes in the 3xx range are not errors.
		return this == REQUEST_FAILED || m_code >= 400;
	}

}
