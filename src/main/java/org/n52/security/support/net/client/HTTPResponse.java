package org.n52.security.support.net.client;

public interface HTTPResponse<T> {

	String getEndpoint();

	HTTPCode getStatus();

	/**
	 * @return the Content-Type header, "" when none
	 */
	String getContentType();

	/**
	 * @return the header's value, "" when none
	 */
	String getHeaderValue(String name);

	T getContent();

	/**
	 * HTTPResponseAdapter gives true for an error status even when getError is null.
	 */
	boolean isError();

	Throwable getError();

}
